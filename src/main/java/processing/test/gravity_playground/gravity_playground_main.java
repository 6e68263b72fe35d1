package processing.test.gravity_playground;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.InterstitialAd;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.GamesClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;
import java.util.EnumSet;

import ketai.sensors.KetaiSensor;

import processing.core.PApplet;
import processing.core.PImage;
import processing.core.PVector;

public class gravity_playground_main extends PApplet implements PurchasesUpdatedListener {

    // a saved screen region that is painted back at (x, y)
    class Repaint {
        PImage square;
        int x;
        int y;

        Repaint(PImage square, int x, int y) {
            this.square = square;
            this.x = x;
            this.y = y;
        }
    }

    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String admobKey = "YOUR_ADMOB_AD_UNIT_ID";
    private static final String amazonAdsKey = "YOUR_AMAZON_APP_KEY";

    private static boolean avoidAmazon = false;
    static boolean tryingRestore;
    static boolean buying = false;
    static boolean unlocked = false;
    private static int maxMass;
    private static int biggestMass;
    private static float maxVisualWeight;
    private static int limit;
    private static MediaPlayer playerError;
    private static MediaPlayer playerMerge;

    private static final int GALLERY_PHOTO = 10;

    private static double earthForce = 0.1;
    private static boolean repaintMessageFlag = false;
    private static int initialMass = 4;
    private static int shadow = 2;
    private static int lineWeight = 1;
    private static int font2Colour;
    private static int fontColour;
    private static int backgroundColour;
    static KetaiSensor sensor;

    private static Asteroid potentialAsteroid;
    private static PImage preloadImage;

    private static AmazonGamesClient agsClient;
    // request code for signing in
    private static final int RC_SIGN_IN = 9001;
    // Google's Achievement UI code
    private static final int RC_ACHIEVEMENT_UI = 1985;
    private static final int GAME = 2;
    private static final int MAIN_MENU = 3;
    private static final int NOT_READY = 0;

    private static boolean exiting;
    private static boolean loadMenu;
    private static boolean repaint = false;

    private static int timeMessage = 0;


    private static boolean deleteFrames = false;

    private static boolean muted = false;

    private static int startTime;


    private static MediaPlayer playerAchievement;
    private static MediaPlayer playerClick;
    private static MediaPlayer playerCollision;
    private static MediaPlayer playerWall;

    private static boolean finishedPreloading = false;
    private static boolean amazon;
    private static boolean slideme;


    AchievementsClient acClient;
    private GamesClient gamesClient;

    private FirebaseAnalytics mFirebaseAnalytics;
    private GoogleSignInClient mGoogleSignInClient;
    private BillingClient mBillingClient;
    private static boolean permissionChecked = true;

    private final static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 0;
    private static boolean everUsedMenu = false;
    private static Display mDisplay;
    private static boolean billingSup;
    private static MediaPlayer playerNeew;
    private static MediaPlayer playerPhoto;
    private static MediaPlayer playerWhoosh;
    private static Repaint repaintMessage;
    private static Repaint repaintObject;
    private static int rWidth;
    private static int rHeight;
    private static int rTotalWidth;
    private static int rTotalHeight;
    private static int r0x;
    private static int r0y;

    //Screen saver

    private static int saverKind;
    private static int saverIdle;
    private static final int LOADING = 1;

    private static double noEquations;

    private static final double friction = 0.70;

    private static boolean admobReceived;

    private boolean mSignInClicked = false;
    private long timerGameCircle = millis();
    private static int attemptsGC = 1;
    private static boolean gameCircleReady;
    private Activity trick = this;

    private static boolean amazonReceived;

    private static final int jumpStart = 2500;

    private static int photoTime;

    private static boolean skipLoading = false;

    private static boolean skipAmazon = false;

    private static boolean skipAdmob = false;

    private static int googleAsteroids = 0;


    private static World remW;

    private static InterstitialAd interstitialAma;
    private static boolean prepareAd = false;
    /**
     * Starting 5 s in the past still leaves the first interstitial six minutes after construction.
     */
    private int lastAd = millis() - 5000;

    private com.google.android.gms.ads.InterstitialAd interstitial;

    private static boolean achievedStar;

    //----------------------------------------------------------------------------------------
    // MENUS
    private static final int VISUALS_MENU = 8;
    private static final int FORCES_MENU = 7;
    private static final int SCREEN_SAVER = 6;
    private static final int SHARE_PHOTO = 5;
    private static final int INFO = 4;


    ////////////////////////////////////////////////////////////////////////////////////////////



    private static final int ELEMENTS_MENU = 12;
    private static final int SAVE_PHOTO = 11;
    private static ScreenManager sm;
    private static int savedCurrent = 0;
    private static final int PHOTO_MENU = 9;
    private static final int LOCK_TO_ONE = 13;
    private static final int DELETE_ONE = 14;
    private static final int LOAD_WORLDS = 15;
    private static final int DELETE_WORLD = 16;
    private static final int INFO_FIRST_TIME = 17;
    private static final int LOCK_TO = 18;
    private static final int LOAD_RANDOM_WORLD = 19;
    private static ArrayList<String> savedFilenames = new ArrayList<String>();
    private static String savedFilename = "";
    private static World w;
    private static PImage frame;
    static int asteroidCount;
    private static boolean eraseHack;

    public static final boolean bb = System.getProperty("os.name").equals("qnx");

    private static MediaPlayer[] sounds = new MediaPlayer[]{playerPhoto, playerNeew, playerClick, playerCollision, playerError, playerWall,
            playerAchievement, playerWhoosh, playerMerge};



    static String saveFile = "config.cfg";
    // index:
    // 0 - 5, 12 - 20 - menu functions used
    // 6 - achievement game functions
    // 7 - accumulated asteroids in game
    // 9 - "notFirstTimeAch" marker
    // 10 - in app purchase unlocked
    // 11 - sounds muted
    static String[] data = new String[21];



    // ketai sensor
    float accelerometerX, accelerometerY, accelerometerZ;
    // touch
    TouchProcessor touch;
    ArrayList touchPoints;
    static int gesture = 0;
    private static boolean frameForPause = false;

    private static boolean photoDone = false;

    private static int messageDuration = 1255;
    private static boolean saverOffOff = false;
    float bx, by;

    private static String message = "";

    float pinchingDist = 0;
    float startingPinchingDist = 0;
    float r;
    private static PVector previous = new PVector(0, 0);
    private static boolean transformations = false;

    private static boolean doDeleteOffLimits = false;
    private static String menuHelp = "";

    private static boolean firstTime = true;

    private static PVector vectorToLock, vectorToLockSpeed;
    private static boolean startLockToSmart = false;
    private static boolean exitLockElement = false;
    private static boolean hardExitLockElement = false;

    boolean DOUBLE_TAP;
    boolean DRAG;
    boolean FLICK;
    boolean MULTI_DRAG;
    boolean PINCH;
    boolean ROTATE;
    boolean TAP;

    float z = 1;

    AmazonGamesCallback callback = new AmazonGamesCallback() {

        public void onServiceNotReady(AmazonGamesStatus status) {
            gameCircleReady = false;
            timerGameCircle = millis();
            // A higher count lengthens the wait before draw retries initGameCircle.
            attemptsGC++;
            sendAnalyticsEvent("achievements failed", "gamecircle");
        }

        public void onServiceReady(AmazonGamesClient amazonGamesClient) {

            agsClient = amazonGamesClient;
            //Enable the popup banner on the top of screen
            agsClient.setPopUpLocation(PopUpLocation.TOP_CENTER);

            //The service is ready and the player is signed in
            //Get the Achievements client so we can submit achievements
            gameCircleReady = true;
            // Achievements can be submitted only after this assignment. gameCircleReady is set
            // first, so draw stops retrying.
            acClient = agsClient.getAchievementsClient();
            sendAnalyticsEvent("achievements success", "gamecircle");
        }
    };
    EnumSet<AmazonGamesFeature> myGameFeatures = EnumSet
            .of(AmazonGamesFeature.Achievements);

    @SuppressLint("MissingPermission")
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Create the Google sign-in client with access to the Play Games services
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // This must be set before onCreateAds runs below, which skips Amazon ad registration when
        // the flag is true.
        if (Build.VERSION.SDK_INT < 11) {
            avoidAmazon = true;
        }

        onCreateAds();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only when the world has asteroids, a frame was captured, and the current screen is the
        // game or the screen saver.
        if (w != null && w.a.size() > 0 && (isCurrent(GAME) || isCurrent(SCREEN_SAVER)) && frame != null) {
            if (!w.backgroundOn) secureImageFrame();

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void loadSounds() {
        playerPhoto = MediaPlayer.create(trick, R.raw.photo);
        playerNeew = MediaPlayer.create(trick, R.raw.neew);
        playerClick = MediaPlayer.create(trick, R.raw.click);

        playerMerge = MediaPlayer.create(this, R.raw.merge);
        playerCollision = MediaPlayer.create(this, R.raw.collision);
        playerError = MediaPlayer.create(this, R.raw.error);
        playerWall = MediaPlayer.create(this, R.raw.wall);
        playerNeew = MediaPlayer.create(this, R.raw.neew);
        playerAchievement = MediaPlayer.create(this, R.raw.achievement);
        playerWhoosh = MediaPlayer.create(this, R.raw.whoosh);


        // MediaPlayer.create returns null when a clip cannot be loaded. The first failure here
        // skips the remaining setVolume calls, so later players keep the default volume.
        try {
            playerClick.setVolume(0.1f, 0.1f);
            playerNeew.setVolume(0.1f, 0.1f);
            playerPhoto.setVolume(0.5f, 0.5f);
            playerNeew.setVolume(0.1f, 0.1f);
            playerCollision.setVolume(0.1f, 0.1f);
            playerError.setVolume(0.3f, 0.3f);
            playerWall.setVolume(0.2f, 0.2f);
            playerAchievement.setVolume(0.3f, 0.3f);
            playerMerge.setVolume(0.1f, 0.1f);
            playerWhoosh.setVolume(0.1f, 0.1f);
        } catch (IllegalStateException e) {
            Crashlytics.logException(e);
        } catch (NullPointerException e) {
            Crashlytics.logException(e);
        }


    }

    // ----------------------------------------------------------------------------
    //   SETUP
    // ----------------------------------------------------------------------------
    public void setup() {

        orientation(LANDSCAPE);

        //----------------------------------
        // General parameters for the sketch
        smooth();
        colorMode(HSB);
        backgroundColour = color(20, 10, 235);
        fontColour = color(255 - brightness(backgroundColour));
        font2Colour = color(255 - 0.5f * brightness(backgroundColour));
        //----------------------------------

        drawIntro();

        startTime = millis();

        analyticsLevel("blank");


    }

    private void secondFrame() {

        screenOn();

        try {
            String installer = getPackageManager().getInstallerPackageName(getPackageName());
            // getInstallerPackageName returns null when the installer is unknown. In that case,
            // and for the Google stores, neither store flag is set.
            if (installer != null) switch (installer) {
                case "com.google.android.feedback":
                    break;
                case "com.android.vending":
                    break;
                case "com.amazon.venezia":
                    amazon = true;
                    break;
                case "com.slideme.sam.manager":
                    slideme = true;
                    break;
            }
        } catch (NullPointerException e) {
            Crashlytics.logException(e);
        }

        loadSounds();

        sensor = new KetaiSensor(this);
        touch = new TouchProcessor();

        mDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        // Integer division of the pixel count. For example, 1920x1080 gives 2073600 / 2000 = 1036.
        limit = displayWidth * displayHeight / 2000;

        // For 1920x1080, sqrt(2073600) = 1440, and 1440 / 4.5 gives 320.
        maxMass = (int) (sqrt((float) displayWidth * displayHeight) / 4.5f);
        biggestMass = maxMass;
        // For 1920x1080, this is 2073600 / 4.3, about 482233.
        maxVisualWeight = (float) displayWidth * (float) displayHeight / 4.3f;

        // ----------------------------------
        // Graphics.
        // ----------------------------------

        initialMass = getResources().getDisplayMetrics().densityDpi / 120 + 3;
        shadow = getResources().getDisplayMetrics().densityDpi / 120 + 1;

        // we start the world
        w = new World();

        unlockElement(true, true, true);

        createUI();

        // This scales the current value rather than the 0.1 default, so every run of this line
        // multiplies it again. For 1920x1080 it is 0.1 * 1440 / 280, about 0.514.
        earthForce = earthForce * (sqrt((float) displayWidth * displayHeight) / 280);

        // we adjust the weight of lines
        lineWeight = getResources().getDisplayMetrics().densityDpi / 250 + 1;


        // ----------------------------------
        // Now we get all saved data
        // ----------------------------------

        if (loadStrings(saveFile) != null) {

            firstTime = false;
            String[] savedData = loadStrings(saveFile);

            // A short or malformed file throws here and is only logged. Loading then goes on with
            // whatever was parsed.
            try {
                // achievements
                asteroidCount = Integer.parseInt(savedData[7]);
                // Read before replaceMenu so the main menu is built with the saved unlock state.
                unlocked = savedData[10].equals("true");
                sm.replaceMenu(prepareMainMenu());
                muted = savedData[11].equals("true");

                if (savedData[9].equals("notFirstTimeAch")) {
                }

                // fill in entries missing from older save files
                if (savedData.length < 13) {
                    data[12] = "false";
                    savedData[6] = "false";
                    asteroidCount = 0;
                    savedData[8] = "false";
                } else if (savedData.length < 20) {
                    data[13] = "false";
                    data[14] = "false";
                    data[15] = "false";
                    data[16] = "false";
                    data[17] = "false";
                    data[18] = "false";
                    data[19] = "false";
                } else if (savedData.length < 21) {
                    data[10] = "false";
                }
            } catch (Throwable e) {
                Crashlytics.logException(e);
            }


            // Saved entries are copied over data, so the defaults written above survive only at
            // indices at or beyond the file's length. For example, a 12-line file keeps data[12] =
            // "false" and brings in its edited savedData[6] and savedData[8].
            System.arraycopy(savedData, 0, data, 0, savedData.length);

            // Writes the merged array back, so the file now carries the marker at index 9 and the
            // current count and mute state.
            saveStats();

        } else {
            if (!launchGC()) isTestDevice();

            // A fresh install starts with every flag "false". The asteroid count is then stored as
            // text at index 7.
            for (int i = 0; i < data.length; i++) data[i] = "false";

            asteroidCount = 0;
            data[7] = str(asteroidCount);

        }

        connectBilling();

        vectorToLock = new PVector(width / 2.0f, height / 2.0f);
        vectorToLockSpeed = new PVector(0, 0);

        deleteOldPhotos();

        drawIntro();

    }

    private void onCreateAds() {


        if (!avoidAmazon) {
            AdRegistration.setAppKey(amazonAdsKey);
            interstitialAma = new InterstitialAd(this);
            preloadAdAma();
        }

        createAds();

    }

    @Override
// ----------------------------------------------------------------------------
//   PROGRAM LOOP
// ----------------------------------------------------------------------------
    public void draw() {

        // setup only draws the intro. While sm is null, each frame runs secondFrame instead of the
        // game, so the heavy initialisation happens after the intro is on screen.
        if (sm == null) {

            secondFrame();

        } else {
            // A saved region narrower than 2 px or taller than it is wide makes the frame reset
            // and repaint the background. Running out of memory is only logged so the frame still
            // draws.
            if (rWidth < 2 || rHeight < 2 || rWidth < rHeight) {

                scaleFactor(w.scaleFactor);

                try {
                    resetFrame();
                } catch (OutOfMemoryError e) {
                    Crashlytics.logException(e);
                }

                if (!w.volume) background(backgroundColour);
                else background(0);
            }

            // we delete stuff when changing a mode
            if (doDeleteOffLimits && isCurrent(GAME)) {

                doDeleteOffLimits = false;

                // With walls mode 1 or 2, any lock is released before off-limit elements are
                // deleted.
                if (w.walls == 1 || w.walls == 2) {
                    if (w.lockToElement || w.lockToSmart) unlockElement(false, true, true);

                    deleteOffLimits();
                } else if (w.earth && (w.lockToElement || w.lockToSmart))
                    unlockElement(false, true, true);
            }

            // UI code only raises these flags. They are consumed here at the start of a frame and
            // cleared before acting, so each request runs once.
            if (exitLockElement) {

                exitLockElement = false;

                if (w.lockToElement || w.lockToSmart) unlockElement(false, true, true);

            }

            if (hardExitLockElement) {

                hardExitLockElement = false;

                if (w.lockToElement || w.lockToSmart) {

                    hardUnlock();

                    reDraw();
                }

            }

            if (startLockToSmart) {

                startLockToSmart = false;

                // An existing lock is cleared before smart locking is switched on and its target
                // vector and speed are set.
                unlockElement(false, false, false);

                w.lockToSmart = true;

                setVectorAndSpeedLock();

                reDraw();
            }

            if (!w.equations) noEquations = 0.001;
            else noEquations = 1;

            // Game logic, ads, the screen saver and GameCircle retries run only in landscape or on
            // a square surface. Portrait frames skip all of them.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || width == height) {

                // if we have not signed in and the timer greater, and this.width>=this.height

                if (!gameCircleReady && millis() > timerGameCircle + attemptsGC * 5000) {
                    timerGameCircle = millis();
                    initGameCircle();
                }

                if (millis() - saverIdle > 7000 && w.a.size() == 0 && isCurrent(GAME) && !saverOffOff)
                    saverOn();

                if (isCurrent(new int[]{GAME, SCREEN_SAVER})) saverIdle = millis();

                sm.draw();

                // onPause only sets saverOffOff. The screen saver is actually left here, after the
                // next sm.draw, and the request is then cleared.
                if (saverOffOff) {
                    saverOff();
                    saverOffOff = false;
                }

                // The ad is shown only once no gesture is active. lastAd is reset even when
                // unlocked, which restarts the six-minute interval.
                if (prepareAd && gesture == 0) {
                    prepareAd = false;
                    if (!unlocked) preDisplayinterstitial();
                    lastAd = millis();
                }

                // 360000 ms is six minutes between interstitials. No ad is requested while a
                // gesture is in progress or after the unlock purchase.
                if (millis() > lastAd + 360000 && (isCurrent(GAME) || isCurrent(SCREEN_SAVER)) && (amazonReceived || admobReceived) && gesture == 0 && !unlocked) {
                    if (isCurrent(SCREEN_SAVER)) {
                        saverIdle = millis();
                        saverOff();
                    }
                    prepareAd = true;
                    completeAchievement2(asteroidCount);
                }


            }

            // frameForPause is set by onPause. The frame is captured again on the next draw before
            // switching to the main menu.
            if (frameForPause) {
                frameForPause = false;
                frameAndPause();
                display(MAIN_MENU);
            }

        }
    }

    // keeps the current frame and goes back to the main menu
    private void common() {
        // Runs when the menu was requested or when an ad is pending with no gesture active.
        // loadMenu is cleared so this happens once per request.
        if (loadMenu || (prepareAd && gesture == 0)) {
            loadMenu = false;

            try {
                // Pixels are captured only in GAME. Any failure is logged and leaves the previous
                // frame in place.
                if (isCurrent(GAME)) {
                    loadPixels();
                    frame = get();
                }
            } catch (Throwable e) {
                Crashlytics.logException(e);
            }

            // Pastes the saved region back over the captured frame, so a message drawn on screen
            // does not end up in the kept frame.
            if (repaintMessageFlag && frame != null) {
                try {
                    frame.set(repaintMessage.x, repaintMessage.y, repaintMessage.square);
                } catch (NullPointerException e) {
                    Crashlytics.logException(e);
                }
            }


            display(MAIN_MENU);

            screenOff();
        }
    }

// ----------------------------------------------------------------------------
//  Function checkModes:
//   This function checks whether every menu function has been used
//    and then completes the "functions" achievement
// ----------------------------------------------------------------------------

    private void checkModes() {

        try {

            // Index 6 is set to "true" only after the achievement is reported, so it is completed
            // at most once.
            if (data.length > 6 && !data[6].equals("true")) {

                boolean okdata = true;

                try {
                    for (int i = 0; i < 6; i++) {
                        if (!data[i].equals("true")) {
                            okdata = false;
                        }
                    }

                    // let's check that menu functions are true
                    for (int i = 12; i < 21; i++) {
                        if (!data[i].equals("true")) {
                            okdata = false;
                        }
                    }


                } catch (Throwable e) {
                    Crashlytics.logException(e);
                }


                if (okdata) {
                    completeAchievement("functions");
                    try {
                        analyticsAchievement("functions");
                        data[6] = "true";
                    } catch (Throwable e) {
                        Crashlytics.logException(e);
                    }

                }
            }

            saveStats();
        } catch (Throwable e) {
            Crashlytics.logException(e);
        }

    }


    private void saveStats() {

        // The whole array is written on every call, so the count, the marker and the mute flag
        // must be refreshed first.
        data[7] = str(asteroidCount);

        data[9] = "notFirstTimeAch";

        if (muted) data[11] = "true";
        else data[11] = "false";

        saveStrings(saveFile, data);

    }


    public void onDestroy() {

        for (MediaPlayer player : sounds) {
            if (player != null) player.release();
        }

        try {
            if (launchGC()) AmazonGamesClient.shutdown();
        } catch (NullPointerException e) {
            Crashlytics.logException(e);
        }

        super.onDestroy();
    }

    public void stop() {
        super.stop();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////EVENTS//////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////


    // ----------------------------------------------------------------------------
    // ON PAUSE, RESUME, ...
    // ----------------------------------------------------------------------------

    public void onPause() {

        if (isCurrent(GAME) || isCurrent(SCREEN_SAVER)) {
            // Leaving the screen saver is deferred to the next draw, and its idle timer restarts
            // from now.
            if (isCurrent(SCREEN_SAVER)) {
                saverIdle = millis();
                saverOffOff = true;
            }
            // The frame is captured only when there are asteroids and no background is shown, and
            // this happens before super.onPause.
            if (w.a.size() > 0 && !w.backgroundOn) {
                frameForPause = true;
                frameAndPause();
            }

            screenOff();

        }
        super.onPause();

        if (agsClient != null) {
            AmazonGamesClient.release();
            AmazonGamesClient.release();
        }

    }

    public void onResume() {

        try {
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, new Bundle());
        } catch (OutOfMemoryError e) {
            Crashlytics.logException(e);
        }


        // Restarting the idle timer keeps the screen saver from starting as soon as the app
        // returns.
        saverIdle = millis();

        super.onResume();

        // A fresh processor with every gesture flag cleared drops any touch that was in progress
        // when the app was paused.
        touch = new TouchProcessor();
        gesture = 0;
        PINCH = false;
        MULTI_DRAG = false;
        DRAG = false;
        ROTATE = false;
        DOUBLE_TAP = false;
        TAP = false;
        FLICK = false;
        touch.analyse();
        touch.sendEvents();

        touchPoints = touch.getPoints();

        initGameCircle();

        signInSilently();

        restoreUnlock();

        completeAchievement2(asteroidCount);


    }


}
