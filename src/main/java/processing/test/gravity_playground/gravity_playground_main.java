/*
 * Runs a gravity sandbox as a Processing sketch: touches add bodies to the shared World w, and
 * each game frame advances them through timeMag steps of pairwise attraction, bouncing or merging,
 * edge handling and painting, with a demo taking over when idle. The first draw call runs
 * secondFrame, whose createUI builds the ScreenManager. Later frames go to the current Screen,
 * whose menus and buttons name their behaviour by string and get it from runnableAction and the
 * callable lookups. Static state such as w, frame, vectorToLock and data is shared with the nested
 * classes, and saveStats persists data to config.cfg.
 */
package processing.test.gravity_playground;

import android.annotation.SuppressLint;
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
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import java.util.Collections;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import java.io.File;
import java.util.List;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.DefaultAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import android.Manifest;
import android.annotation.TargetApi;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Iterator;
import processing.data.TableRow;
import android.text.TextUtils;
import android.util.Base64;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.concurrent.Callable;
import android.provider.Settings;
import processing.data.Table;
import android.os.Handler;
import com.android.billingclient.api.BillingClientStateListener;

/**
 * Extends PApplet, so Processing calls setup once and then draw for every frame. It implements
 * PurchasesUpdatedListener because runnableConnectBilling registers this activity as the billing
 * client's purchase listener. Nested classes such as World, Asteroid and Menu are inner classes
 * and read the activity's fields directly.
 */
public class gravity_playground_main extends PApplet implements PurchasesUpdatedListener {
    // a saved screen region that is painted back at (x, y)
    class Repaint {
        /**
         * Pixels copied with get() before something temporary is drawn over them. Painting this
         * image back at (x, y) with image() erases that overlay, which matters when trails are
         * kept (w.backgroundOn false) and the screen is not cleared between steps.
         */
        PImage square;
        int x;
        int y;

        Repaint(PImage square, int x, int y) {
            this.square = square;
            this.x = x;
            this.y = y;
        }
    }

    // ##################### PRIVATE VARIABLES #####################
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String admobKey = "YOUR_ADMOB_AD_UNIT_ID";
    private static final String amazonAdsKey = "YOUR_AMAZON_APP_KEY";

    /**
     * Set in onCreate for SDK levels below 11. While true the Amazon interstitial is never
     * created, and preDisplayinterstitial always takes the AdMob branch.
     */
    private static boolean avoidAmazon = false;
    /**
     * True while restoreUnlock's purchase query is outstanding. unlock reads it to report a
     * restore instead of a new sale, and releasePayButtons clears it on every purchase update.
     */
    static boolean tryingRestore;
    //records if premium features are unlocked & if a purchase is running
    static boolean buying = false;
    /**
     * Restored from data[10] in secondFrame and set by unlock. While true, preloadAd requests
     * nothing, draw schedules no interstitial, and the main menu's purchase entry reads DONATE
     * instead of REMOVE_ADS.
     */
    static boolean unlocked = false;
    /**
     * Largest size a new body can get from a pinch, set in secondFrame to sqrt(displayWidth *
     * displayHeight) / 4.5; on 1920x1080 that is 1440 / 4.5 = 320. Bodies above twice this value
     * are painted as stars and trigger the star achievement.
     */
    private static int maxMass;
    /**
     * Starts at maxMass and is raised by Asteroid.merge whenever a merged body grows past it.
     */
    private static int biggestMass;
    /**
     * Area budget for walled or wrapping worlds: displayWidth * displayHeight / 4.3, about 482,233
     * on 1920x1080. A new body is refused when w.visualWeight plus its size squared would exceed
     * this value times weightMulti().
     */
    private static float maxVisualWeight;
    /**
     * Cap on the number of bodies, displayWidth * displayHeight / 2000, which is 1036 on
     * 1920x1080; createAsteroid only adds while the list holds fewer than limit - 1.
     */
    private static int limit;
    private static MediaPlayer playerError;
    private static MediaPlayer playerMerge;

    private static final int GALLERY_PHOTO = 10;

    /**
     * Per-step pull from the accelerometer in earth worlds. secondFrame multiplies this start
     * value by sqrt(displayWidth * displayHeight) / 280, giving 0.1 * 1440 / 280, about 0.51, on
     * 1920x1080, so the pull scales with the screen.
     */
    private static double earthForce = 0.1;
    /**
     * Set by displayMessage after it copies the pixels behind the message into repaintMessage. The
     * next step that does not clear the screen pastes them back, so the fading text is not kept in
     * the trails.
     */
    private static boolean repaintMessageFlag = false;
    /**
     * Size of a body made by a single touch and the lower bound of a pinch. secondFrame overwrites
     * it with densityDpi / 120 + 3 using integer division, so a 480 dpi screen gets 7 and a 160
     * dpi screen 4.
     */
    private static int initialMass = 4;
    /**
     * Drop-shadow offset in pixels, densityDpi / 120 + 1 after secondFrame (5 at 480 dpi). The
     * collision test subtracts it twice from the centre distance, so bodies count as touching
     * while their edges are still up to 2 * shadow apart.
     */
    private static int shadow = 2;
    /**
     * Stroke weight of touch guides and slider lines, densityDpi / 250 + 1 with integer division,
     * so 2 at 480 dpi and 1 at 160 dpi.
     */
    private static int lineWeight = 1;
    /**
     * The three colours are set once in setup under HSB mode. fontColour and font2Colour are greys
     * derived from the background's brightness, so text always contrasts with it.
     */
    private static int font2Colour;
    private static int fontColour;
    private static int backgroundColour;
    /**
     * Accelerometer source. It is started for earth worlds and stopped otherwise by World,
     * loadWorld, saverOff and the force options; onAccelerometerEvent receives its readings.
     */
    static KetaiSensor sensor;

    /**
     * The body being shaped by the current touch: made on a press or while dragging or pinching,
     * drawn as a preview, then handed to createAsteroid when the gesture ends. loadSaver and
     * assignAsteroidRows reuse it as scratch; createAsteroid stores a copy, so no list entry
     * shares this object.
     */
    private static Asteroid potentialAsteroid;
    /**
     * Thumbnail PNG of the world selected on the load screens. loadWorld adopts it as frame, and
     * display(GAME) drops it through deleteFrames.
     */
    private static PImage preloadImage;

    /**
     * Amazon Games client handed over in callback.onServiceReady; onPause releases it when
     * present.
     */
    private static AmazonGamesClient agsClient;
    // request code for signing in
    private static final int RC_SIGN_IN = 9001;
    // Google's Achievement UI code
    private static final int RC_ACHIEVEMENT_UI = 1985;
    /**
     * Screen ids index the Screen array built in createUI. NOT_READY (0) is what display() returns
     * before sm exists, and slot 0 of that array is null.
     */
    private static final int GAME = 2;
    private static final int MAIN_MENU = 3;
    private static final int NOT_READY = 0;

    /**
     * The first BACK on the main menu sets this, shows a hint and, if not unlocked, an
     * interstitial; a second BACK while it is set moves the task to the back. Ad close handlers
     * also finish the exit when it is set, and display() clears it on leaving the main menu.
     */
    private static boolean exiting;
    /**
     * Raised by the menu corner, BACK or MENU in the game. The next common() call snapshots the
     * game into frame before switching to the main menu, so the menu shows the scene behind it.
     */
    private static boolean loadMenu;
    /**
     * True while repaintObject holds the pixels under the pinch preview; the next non-clearing
     * step pastes them back to erase the preview.
     */
    private static boolean repaint = false;

    /**
     * millis() when message() was last called. A message is drawn while messageDuration -
     * (millis() - timeMessage) is positive, and that remainder, clamped to 0..255, is also its
     * alpha.
     */
    private static int timeMessage = 0;


    /**
     * Set by display(GAME); the next simulation step drops frame and preloadImage, so the menu
     * snapshot and thumbnail are not held while playing.
     */
    private static boolean deleteFrames = false;

    //determines if the sounds played in the game should be muted
    private static boolean muted = false;

    /**
     * millis() at setup. drawIntro measures jumpStart (tap-to-skip and the one-time sign-in) and
     * the 5 s auto-start from it.
     */
    private static int startTime;


    // Media player
    private static MediaPlayer playerAchievement;
    private static MediaPlayer playerClick;
    private static MediaPlayer playerCollision;
    private static MediaPlayer playerWall;

    /**
     * Makes the sign-in block in drawIntro run only on the first intro frame after jumpStart.
     */
    private static boolean finishedPreloading = false;
    /**
     * Set in secondFrame when the installer package name is the Amazon store's. rate() then uses
     * the Amazon scheme, and launchGC() selects the Amazon achievements path.
     */
    private static boolean amazon;
    // SlideME.org store.
    private static boolean slideme;


    /**
     * Achievements client from the Amazon service, used only while gameCircleReady is true.
     */
    AchievementsClient acClient;
    /**
     * Play Games client created lazily by runnableAch on first use, only to set the view for
     * achievement pop-ups.
     */
    private GamesClient gamesClient;

    private FirebaseAnalytics mFirebaseAnalytics;
    private GoogleSignInClient mGoogleSignInClient;
    private BillingClient mBillingClient;
    /**
     * False only between requesting the storage permission and onRequestPermissionsResult; photo()
     * and deleteOldPhotos do nothing while it is false.
     */
    private static boolean permissionChecked = true;

    private final static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 0;
    // First time user does anything
    private static boolean everUsedMenu = false;
    /**
     * Default display, read by onAccelerometerEvent to rotate accelerometer axes into screen axes.
     */
    private static Display mDisplay;
    /**
     * True only after the SKU query in connectedBilling returned code 0 with a list. It gates the
     * main menu's purchase entry, restoreUnlock and executeServiceRequest, and is cleared on a
     * setup failure or a disconnect.
     */
    private static boolean billingSup;
    private static MediaPlayer playerNeew;
    private static MediaPlayer playerPhoto;
    private static MediaPlayer playerWhoosh;
    /**
     * Screen patch behind the last drawn message, filled by displayMessage and pasted back by
     * gameAndSaver, common and frameAndPause.
     */
    private static Repaint repaintMessage;
    /**
     * Screen patch under the pinch preview, filled in gameAndSaver when trails are kept.
     */
    private static Repaint repaintObject;
    /**
     * Visible simulation area at the current zoom, computed by setRescaleSizes: r0x..rWidth by
     * r0y..rHeight, with rTotalWidth and rTotalHeight the full visible size. Walls clamp bodies to
     * these bounds and wrapping shifts them by the totals.
     */
    private static int rWidth;
    private static int rHeight;
    private static int rTotalWidth;
    private static int rTotalHeight;
    private static int r0x;
    private static int r0y;

    //Screen saver

    private static int saverKind;
    /**
     * millis() of the last user activity on the game or saver screens; draw starts the saver 7000
     * ms after it when the world is empty. While the saver runs, loadSaver also times its restarts
     * from it, since saverOn resets it.
     */
    private static int saverIdle;
    /**
     * Start screen given to the ScreenManager; its draw handler is drawIntro.
     */
    private static final int LOADING = 1;

    /**
     * G handed to getForceToUse: 1 with the inverse-square law and 0.001 with the pattern law, so
     * pattern forces are scaled down a thousand times.
     */
    private static double noEquations;

    /**
     * Share of both speed components kept each time a body wraps across an edge; paint divides by
     * it to restore the trail length for that frame.
     */
    private static final double friction = 0.70;

    /**
     * Set when an AdMob interstitial has loaded; draw schedules an ad only while this or
     * amazonReceived is true.
     */
    private static boolean admobReceived;

    /**
     * Set when the user asks for achievements while not signed in, and cleared when the sign-in
     * activity result arrives.
     */
    private boolean mSignInClicked = false;
    /**
     * Time of the last Amazon service start attempt. draw retries once millis() passes
     * timerGameCircle + attemptsGC * 5000, and every failure increments attemptsGC, so the wait
     * starts at 5 s and grows by 5 s per failure.
     */
    private long timerGameCircle = millis();
    private static int attemptsGC = 1;
    /**
     * True between onServiceReady and the next onServiceNotReady; every use of acClient checks it
     * first.
     */
    private static boolean gameCircleReady;

    private static boolean amazonReceived;

    /**
     * Milliseconds of intro after which a tap may skip it and the one-time sign-in block in
     * drawIntro runs.
     */
    private static final int jumpStart = 2500;

    /**
     * millis() when a photo button was pressed; once the photo is done, photo() leaves photo mode
     * on the first call more than 500 ms after it.
     */
    private static int photoTime;

    /**
     * Set by a tap on the intro after jumpStart; drawIntro then starts the game at once, even on a
     * first run.
     */
    private static boolean skipLoading = false;

    /**
     * Set when the Amazon interstitial fails to load and cleared on a load. While set,
     * preDisplayinterstitial falls back to AdMob and asks Amazon for a new ad.
     */
    private static boolean skipAmazon = false;

    /**
     * Set when the AdMob interstitial fails to load and cleared on a load. While set, no AdMob ad
     * is shown and a reload is requested.
     */
    private static boolean skipAdmob = false;

    /**
     * Bodies created in the game since the last Play Games report; reportElementCount adds it to
     * the incremental achievements and resets it to 0.
     */
    private static int googleAsteroids = 0;


    /**
     * The user's world, parked while the saver shows its own; saverOff puts it back into w.
     */
    private static World remW;

    private static InterstitialAd interstitialAma;
    /**
     * Raised by draw when an ad is due. On the next frame common() takes the game to the main
     * menu, and once no gesture is active draw shows the interstitial and resets lastAd.
     */
    private static boolean prepareAd = false;
    /**
     * Time of the last ad. Starting 5000 ms in the past makes the first one due 355 s after
     * construction rather than 360 s.
     */
    private int lastAd = millis() - 5000;

    private com.google.android.gms.ads.InterstitialAd interstitial;

    /**
     * Session flag so the star achievement is sent once per process; data[8] separately records
     * the first star in the save file.
     */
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
    // Button menu
    private static ScreenManager sm;
    /**
     * Index into savedFilenames of the world shown on the load screens; previous and next wrap it
     * around the list.
     */
    private static int savedCurrent = 0;
    private static final int PHOTO_MENU = 9;
    private static final int LOCK_TO_ONE = 13;
    private static final int DELETE_ONE = 14;
    private static final int LOAD_WORLDS = 15;
    private static final int DELETE_WORLD = 16;
    private static final int INFO_FIRST_TIME = 17;
    private static final int LOCK_TO = 18;
    private static final int LOAD_RANDOM_WORLD = 19;
    //stores the filenames for the saved worlds
    private static ArrayList<String> savedFilenames = new ArrayList<String>();
    /**
     * CSV file name of the selected saved world, or empty when no world is saved.
     */
    private static String savedFilename = "";
    // World being used
    private static World w;
    /**
     * Last full-screen snapshot. Menus paint it as their backdrop, secureImageFrame paints it back
     * to restore trails, and saveWorld stores it as the world's thumbnail.
     */
    private static PImage frame;
    /**
     * Bodies the user has created in the game over all sessions; persisted in data[7] and compared
     * with the 500, 3000 and 10000 thresholds.
     */
    static int asteroidCount;
    private static boolean eraseHack;

    // Flag to indicate whether we are running on BlackBerry (QNX)
    public static final boolean blackBerry = System.getProperty("os.name").equals("qnx");

    // Filled by loadSounds once the players exist, so onDestroy releases them.
    private static MediaPlayer[] sounds = new MediaPlayer[0];



    /**
     * Settings file read by loadStrings and written by saveStrings, one data entry per line.
     */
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
    /**
     * Copy of the active touch points taken once per frame, so the simulation loop sees a stable
     * list while touch events keep arriving.
     */
    ArrayList touchPoints;
    /**
     * Touch state of the game: 0 idle, 1 dragging a single new body, 2 sizing a body with two
     * fingers, and 100 after a pinch was released to one finger, when nothing new is made until
     * two fingers or none are down again.
     */
    static int gesture = 0;
    /**
     * Set by onPause after it snapshots the scene; the next draw snapshots again and opens the
     * main menu, so play does not resume straight away.
     */
    private static boolean frameForPause = false;

    /**
     * True once photo() has saved and dispatched the current photo; later calls only wait to leave
     * photo mode.
     */
    private static boolean photoDone = false;

    //in ms
    private static int messageDuration = 1255;
    // When set, the saver is not started.
    private static boolean saverOffPending = false;
    float bx, by;

    /**
     * Text shown by displayMessage; message() sets it together with its timer.
     */
    private static String message = "";

    /**
     * Current two-finger distance in simulation units. startingPinchingDist is that distance when
     * the pinch began, and half their difference becomes the new body's size.
     */
    float pinchingDist = 0;
    float startingPinchingDist = 0;
    float r;
    /**
     * Last touch position in simulation coordinates. Its difference to the new position each frame
     * becomes the new body's speed; createAsteroid resets it to the origin.
     */
    private static PVector previous = new PVector(0, 0);
    // Whether a view matrix is currently pushed
    private static boolean transformations = false;

    /**
     * Set by the zoom, wall and earth options. The next game draw drops any lock and, with walls
     * or wrapping, pulls every body into the new bounds.
     */
    private static boolean doDeleteOffLimits = false;
    /**
     * Hint line drawn under the menus; set by actions and cleared by every press, key or screen
     * change.
     */
    private static String menuHelp = "";

    /**
     * True until a settings file is found; on a first run drawIntro opens the first-time help
     * screen instead of starting the game.
     */
    private static boolean firstTime = true;

    /**
     * vectorToLock is the simulation point drawn at the screen centre and vectorToLockSpeed its
     * per-step velocity. They follow a locked body or the centre of mass, and otherwise stay at
     * the screen centre with zero speed.
     */
    private static PVector vectorToLock, vectorToLockSpeed;
    /**
     * Lock requests from menu actions, carried out at the start of the next draw: follow the
     * centre of mass, soft unlock (recentre keeping the view), or hard unlock (restore the
     * original coordinates).
     */
    private static boolean startLockToSmart = false;
    private static boolean exitLockElement = false;
    private static boolean hardExitLockElement = false;

    /**
     * Gesture flags set by the TouchProcessor callbacks; display, onResume and each game frame
     * clear them before analysing touches.
     */
    boolean DOUBLE_TAP;
    boolean DRAG;
    boolean FLICK;
    boolean MULTI_DRAG;
    boolean PINCH;
    boolean ROTATE;
    boolean TAP;

    /**
     * Zoom accumulated from pinch events by onPinch.
     */
    float z = 1;

    /**
     * Amazon Games callbacks. Readiness is mirrored in gameCircleReady, and a failure restarts the
     * retry timer with a longer wait.
     */
    AmazonGamesCallback callback = new AmazonGamesCallback() {

        public void onServiceNotReady(AmazonGamesStatus status) {
            gameCircleReady = false;
            timerGameCircle = millis();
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
            acClient = agsClient.getAchievementsClient();
            sendAnalyticsEvent("achievements success", "gamecircle");
        }
    };
    /**
     * Only the achievements feature is requested from the Amazon service.
     */
    EnumSet<AmazonGamesFeature> myGameFeatures = EnumSet
            .of(AmazonGamesFeature.Achievements);

    /**
     * Creates the sign-in and analytics clients and the ad objects. The sketch itself is not set
     * up here; Processing's setup and the first draw call do that.
     */
    @SuppressLint("MissingPermission")
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Create the Google sign-in client with access to the Play Games services
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Below API 11 the Amazon ad SDK is skipped entirely by onCreateAds.
        if (Build.VERSION.SDK_INT < 11) {
            avoidAmazon = true;
        }

        onCreateAds();

    }

    /**
     * Returning to a game or saver screen with bodies and kept trails repaints the stored frame,
     * so the trails show again.
     */
    @Override
    protected void onStart() {
        super.onStart();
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

    /**
     * Creates one player per sound and lists them all in sounds so onDestroy can release them.
     * MediaPlayer.create returns null when a player cannot be made, and the catch below then ends
     * the volume settings at that player.
     */
    private void loadSounds() {
        playerPhoto = MediaPlayer.create(this, R.raw.photo);
        playerNeew = MediaPlayer.create(this, R.raw.neew);
        playerClick = MediaPlayer.create(this, R.raw.click);

        playerMerge = MediaPlayer.create(this, R.raw.merge);
        playerCollision = MediaPlayer.create(this, R.raw.collision);
        playerError = MediaPlayer.create(this, R.raw.error);
        playerWall = MediaPlayer.create(this, R.raw.wall);
        playerAchievement = MediaPlayer.create(this, R.raw.achievement);
        playerWhoosh = MediaPlayer.create(this, R.raw.whoosh);
        sounds = new MediaPlayer[]{playerPhoto, playerNeew, playerClick, playerCollision, playerError, playerWall,
            playerAchievement, playerWhoosh, playerMerge};


        try {
            playerClick.setVolume(0.1f, 0.1f);
            playerNeew.setVolume(0.1f, 0.1f);
            playerPhoto.setVolume(0.5f, 0.5f);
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

        // Only the intro is drawn here; the heavier setup waits for the first draw call, where
        // secondFrame runs.
        orientation(LANDSCAPE);

        //----------------------------------
        // General parameters for the sketch
        smooth();
        // From here colour arguments are hue, saturation and brightness on 0..255. The background
        // has brightness 235, so fontColour is grey 20 and font2Colour grey 137.5.
        colorMode(HSB);
        backgroundColour = color(20, 10, 235);
        fontColour = color(255 - brightness(backgroundColour));
        font2Colour = color(255 - 0.5f * brightness(backgroundColour));
        //----------------------------------

        drawIntro();

        startTime = millis();

        analyticsLevel("blank");


    }

    /**
     * One-time setup, run from draw while sm is null. Order matters: w must exist before
     * unlockElement and createUI, and createUI must set sm before the saved-data branch calls
     * sm.replaceMenu. Because createUI sets the static sm, this runs once per process.
     */
    private void secondFrame() {

        screenOn();

        // The installer package picks the store. Play installs keep both flags false; an Amazon
        // install sets amazon, which changes rate() and launchGC(), and slideme changes only
        // rate().
        try {
            String installer = getPackageManager().getInstallerPackageName(getPackageName());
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

        // Gesture handling starts with a fresh TouchProcessor, analysed once per game frame.
        sensor = new KetaiSensor(this);
        touch = new TouchProcessor();

        mDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        limit = displayWidth * displayHeight / 2000;

        maxMass = (int) (sqrt((float) displayWidth * displayHeight) / 4.5f);
        biggestMass = maxMass;
        maxVisualWeight = (float) displayWidth * (float) displayHeight / 4.3f;

        // ----------------------------------
        // Graphics.
        // ----------------------------------

        initialMass = getResources().getDisplayMetrics().densityDpi / 120 + 3;
        // Sizes scale with density in 120 dpi steps using integer division: 480 dpi gives
        // initialMass 7 and shadow 5, 160 dpi gives 4 and 2.
        shadow = getResources().getDisplayMetrics().densityDpi / 120 + 1;

        // we start the world
        w = new World();

        // Centres the view on the fresh world with no lock and draws it, which also fills frame.
        unlockElement(true, true, true);

        // Builds all menus and sets sm, so draw stops calling secondFrame from the next frame on.
        createUI();

        // Scaled once here from its static start value; see the comment on earthForce for a worked
        // figure.
        earthForce = earthForce * (sqrt((float) displayWidth * displayHeight) / 280);

        // we adjust the weight of lines
        lineWeight = getResources().getDisplayMetrics().densityDpi / 250 + 1;


        // ----------------------------------
        // Now we get all saved data
        // ----------------------------------

        if (loadStrings(saveFile) != null) {

            // A settings file exists, so this is not a first run. Shorter files get defaults for
            // the indexes they lack, and a parse failure is logged without stopping the rest of
            // the load.
            firstTime = false;
            String[] savedData = loadStrings(saveFile);

            try {
                // achievements
                asteroidCount = Integer.parseInt(savedData[7]);
                // The purchase flag rebuilds the main menu at once so its purchase entry shows the
                // right label.
                unlocked = savedData[10].equals("true");
                sm.replaceMenu(prepareMainMenu());
                muted = savedData[11].equals("true");

                if (savedData[9].equals("notFirstTimeAch")) {
                }

                // fill in entries missing from older save files
                if (savedData.length < 13) {
                    // Defaults for the indexes a short file lacks are written into data; the
                    // arraycopy below copies only savedData.length entries, so these later indexes
                    // survive it, while values set in savedData are copied across.
                    data[12] = "false";
                    savedData[6] = "false";
                    asteroidCount = 0;
                    savedData[8] = "false";
                }
                if (savedData.length < 20) {
                    data[13] = "false";
                    data[14] = "false";
                    data[15] = "false";
                    data[16] = "false";
                    data[17] = "false";
                    data[18] = "false";
                    data[19] = "false";
                }
                if (savedData.length < 21) {
                    data[20] = "false";
                }
            } catch (Throwable e) {
                Crashlytics.logException(e);
            }


            // Overlays the file's entries onto data; indexes beyond the file keep the defaults set
            // above.
            System.arraycopy(savedData, 0, data, 0, savedData.length);

            // Writes the merged array back, so the file now holds all 21 entries.
            saveStats();

        } else {
            if (!launchGC()) isTestDevice();

            // First run: every flag starts as "false" and the body counter at 0.
            for (int i = 0; i < data.length; i++) data[i] = "false";

            asteroidCount = 0;
            data[7] = str(asteroidCount);

        }

        // Asynchronous: the purchase entry appears in the main menu only after the SKU query
        // succeeds.
        connectBilling();

        // Centre lock point and zero lock speed until a lock is chosen.
        vectorToLock = new PVector(width / 2.0f, height / 2.0f);
        vectorToLockSpeed = new PVector(0, 0);

        // Tidies exported photos left in the files folder; skipped while a permission request is
        // pending.
        deleteOldPhotos();

        // Repaints the intro now that sizes and fonts are known.
        drawIntro();

    }

    /**
     * Amazon ads are registered and preloaded only when not avoided; the AdMob interstitial is
     * always created.
     */
    private void onCreateAds() {


        if (!avoidAmazon) {
            AdRegistration.setAppKey(amazonAdsKey);
            interstitialAma = new InterstitialAd(this);
            preloadAdAma();
        }

        createAds();

    }

    /**
     * Per-frame entry point. The first call does the setup in secondFrame; later calls apply lock
     * and boundary requests queued by the menus, hand the frame to the current screen through
     * sm.draw, start or stop the saver, schedule ads, and finish a pause.
     */
    @Override
// ----------------------------------------------------------------------------
//   PROGRAM LOOP
// ----------------------------------------------------------------------------
    public void draw() {

        if (sm == null) {

            secondFrame();

        } else {
            // While the bounds are unset (below 2) or taller than wide, they are recomputed from
            // the world's zoom and frame is replaced with a blank one before the background is
            // cleared to the look's colour.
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

                // Requests from menu actions are applied here in draw, before the current screen
                // steps the world.
                doDeleteOffLimits = false;

                // Locks only work in infinite worlds without earth gravity, so switching to walls,
                // wrapping or earth drops them; with walls or wrapping every body is then moved
                // into the new bounds.
                if (w.walls == 1 || w.walls == 2) {
                    if (w.lockToElement || w.lockToSmart) unlockElement(false, true, true);

                    deleteOffLimits();
                } else if (w.earth && (w.lockToElement || w.lockToSmart))
                    unlockElement(false, true, true);
            }

            // Soft unlock: recentres on the locked point and subtracts its speed from every body,
            // so the scene stays where it was on screen and keeps its relative motion.
            if (exitLockElement) {

                exitLockElement = false;

                if (w.lockToElement || w.lockToSmart) unlockElement(false, true, true);

            }

            // Hard unlock: drops the lock without recentring and adds back the shifts stored in
            // lockOffset, returning bodies to their original coordinates, then redraws.
            if (hardExitLockElement) {

                hardExitLockElement = false;

                if (w.lockToElement || w.lockToSmart) {

                    hardUnlock();

                    reDraw();
                }

            }

            // Starts following the centre of mass: clears any element lock without recentring,
            // points the lock at w.addedPositions and redraws.
            if (startLockToSmart) {

                startLockToSmart = false;

                unlockElement(false, false, false);

                w.lockToSmart = true;

                setVectorAndSpeedLock();

                reDraw();
            }

            if (!w.equations) noEquations = 0.001;
            else noEquations = 1;

            // Everything below runs only in landscape or on a square surface.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || width == height) {

                // if we have not signed in and the timer greater, and this.width>=this.height

                if (!gameCircleReady && millis() > timerGameCircle + attemptsGC * 5000) {
                    timerGameCircle = millis();
                    initGameCircle();
                }

                // The saver starts after 7 s idle on an empty game screen; a pending saver exit
                // blocks it.
                if (millis() - saverIdle > 7000 && w.a.size() == 0 && isCurrent(GAME) && !saverOffPending)
                    saverOn();

                // Outside the game and saver the idle timer is held at now, so idle time only
                // counts on those screens.
                if (isNotCurrent(new int[]{GAME, SCREEN_SAVER})) saverIdle = millis();

                sm.draw();

                // onPause only sets saverOffPending. The screen saver is actually left here, after the
                // next sm.draw, and the request is then cleared.
                if (saverOffPending) {
                    saverOff();
                    saverOffPending = false;
                }

                // The ad is shown only between gestures. lastAd is reset even when the user has
                // unlocked, which postpones the next check.
                if (prepareAd && gesture == 0) {
                    prepareAd = false;
                    if (!unlocked) preDisplayinterstitial();
                    lastAd = millis();
                }

                // An ad falls due 360000 ms (6 min) after the last one, only in the game or saver,
                // with some ad loaded, no gesture and no unlock. A running saver is stopped first,
                // and the element count is reported before the break.
                if (millis() > lastAd + 360000 && (isCurrent(GAME) || isCurrent(SCREEN_SAVER)) && (amazonReceived || admobReceived) && gesture == 0 && !unlocked) {
                    if (isCurrent(SCREEN_SAVER)) {
                        saverIdle = millis();
                        saverOff();
                    }
                    prepareAd = true;
                    reportElementCount(asteroidCount);
                }


            }

            // Completes a pause: takes a fresh snapshot of the resumed scene and opens the main
            // menu.
            if (frameForPause) {
                frameForPause = false;
                frameAndPause();
                display(MAIN_MENU);
            }

        }
    }

    // keeps the current frame and goes back to the main menu
    private void common() {
        // Runs on each frame of screens that draw the scene. When the menu was requested, or an ad
        // is due and no gesture is active, it snapshots the game (game screen only), opens the
        // main menu and lets the screen sleep again.
        if (loadMenu || (prepareAd && gesture == 0)) {
            loadMenu = false;

            try {
                if (isCurrent(GAME)) {
                    loadPixels();
                    frame = get();
                }
            } catch (Throwable e) {
                Crashlytics.logException(e);
            }

            // While a message is on screen its captured background is pasted into the snapshot, so
            // the menu backdrop shows no fading text.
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

            // The functions achievement needs entries 0-5 and 12-20 all "true": 0 centre-of-mass
            // lock, 1 realistic look, 2 overlap, 3 world loading, 4 trails, 5 earth, 12 gallery,
            // 13 inverted, 14 magnitude, 15 colour, 16 zoom, 17 gallery photo, 18 rate, 19 more
            // games, 20 lock to one element. Entry 6 marks it sent.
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

            // Runs on every call, so checkModes also persists the flags its callers have just set.
            saveStats();
        } catch (Throwable e) {
            Crashlytics.logException(e);
        }

    }


    /**
     * Refreshes the derived entries (counter, marker and mute) before writing all 21 lines to
     * config.cfg.
     */
    private void saveStats() {

        data[7] = str(asteroidCount);

        data[9] = "notFirstTimeAch";

        if (muted) data[11] = "true";
        else data[11] = "false";

        saveStrings(saveFile, data);

    }


    public void onDestroy() {

        // Frees every player created by loadSounds; entries whose creation failed are null and
        // skipped.
        for (MediaPlayer player : sounds) {
            if (player != null) player.release();
        }

        try {
            // The Amazon client is shut down only when it is the achievements path in use.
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

        // Leaving during the game or saver: a running saver is only flagged to stop, as draw ends
        // it after the next sm.draw; a trails scene is snapshotted so it can be restored, and the
        // keep-awake flag is dropped.
        if (isCurrent(GAME) || isCurrent(SCREEN_SAVER)) {
            if (isCurrent(SCREEN_SAVER)) {
                saverIdle = millis();
                saverOffPending = true;
            }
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

        // Resume restarts state that may be stale: it logs an app open, restarts the idle timer,
        // replaces the touch processor and gesture flags, then retries the Amazon service, signs
        // in to Play Games silently, restores any purchase and reports the element count.
        try {
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, new Bundle());
        } catch (OutOfMemoryError e) {
            Crashlytics.logException(e);
        }


        saverIdle = millis();

        super.onResume();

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

        reportElementCount(asteroidCount);


    }

	/**
	 * Opens the store page matching where the app came from: a store-specific URI scheme first,
	 * then the store's web page when no app handles it. On qnx the scheme stays the Play one and
	 * only the fallback page differs.
	 */
	private void rate() {
		// Open the app's store page, falling back to the store web site.
		String intentScheme = "market://details?id=";
		String siteURL = "http://play.google.com/store/apps/details?id=" + "processing.test.gravity_playground";
		if (blackBerry) {
			siteURL = "http://appworld.blackberry.com/webstore/content/32949892";
		} else if (amazon) {
			intentScheme = "amzn://apps/android?p=";
			siteURL = "http://www.amazon.com/gp/mas/dl/android?p=" + "processing.test.gravity_playground";
		} else if (slideme) {
			intentScheme = "sam://details?id=";
			siteURL = "http://slideme.org/applications/gravity-playground";
		}
		try {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(intentScheme + "processing.test.gravity_playground")));
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(siteURL)));
		}
		analyticsSocial("rate");
	}


	/**
	 * Replaces w with a preset for the given saver kind. World arguments are steps per frame,
	 * earth, acceleration, collisions, walls, backgroundOn, volume, equations, magnitude, colour
	 * bias, zoom, inverted and centre-of-mass lock. Kinds 3 and 4 have no mutual gravity, 4 adds
	 * earth gravity, 6 runs 16 steps at 1/8 zoom, 7 is inverted and 8 follows the centre of mass.
	 */
	private void initialiseSavers(int saverKind, boolean init) {
		// The acceleration argument is read from the world being replaced; its base value depends
		// only on the screen size, so it is the same in any world.
		if (saverKind == 1) {
			w = new World(1, false, w.accelerationBase, 2, 2, true, false, true, 1, 100, 1, false, false);
		} else if (saverKind == 2) {
			// Kind 2 merges bodies when used as a live saver and lets them overlap when built as a
			// random world.
			int splitA = (init) ? 0 : 2;
			w = new World(1, false, w.accelerationBase, splitA, 0, true, true, true, 1, 100, 0.5f, false, false);
		} else if (saverKind == 3) {
			w = new World(1, false, 0, 1, 1, false, false, false, 1, 0, 1, false, false);
		} else if (saverKind == 4) {
			w = new World(1, true, 0, 0, 1, false, false, true, 1, 0, 1, false, false);
		} else if (saverKind == 5) {
			w = new World(1, false, w.accelerationBase, 0, 2, false, false, true, 1, 0, 1, false, false);
		} else if (saverKind == 6) {
			w = new World(16, false, w.accelerationBase, 0, 0, false, false, false, 2, 140, 0.125f, false, false);
		} else if (saverKind == 7) {
			w = new World(1, false, w.accelerationBase, 0, 2, false, false, true, 1, 200, 0.5f, true, false);
		} else if (saverKind == 8) {
			w = new World(1, false, w.accelerationBase, 0, 0, true, true, false, 1, 40, 0.5f, false, true);
		}
		// Random worlds also get a random colour bias, and each of the two looks is flipped with
		// even odds.
		if (init) {
			// ceil(random(12)) is 1..12 except for an exact 0 draw, so the bias lands on a
			// multiple of 20 up to 240.
			w.colourBias = (int)ceil(random(12))*20;
			if (random(2) > 1) w.volume = !w.volume;
			if (random(2) > 1) w.backgroundOn = !w.backgroundOn;
		}
		// Clears to the new look's background so no pixels from the previous world remain.
		if (w.volume) {
			background(0);
		} else {
			background(backgroundColour);
		}
	}


	/**
	 * Draws kinds until the result differs from the current one, so two savers in a row always
	 * differ; floor(random(1, 9)) yields 1..8.
	 */
	private void chooseSaver() {
		int prevSaver = saverKind;
		while (saverKind == prevSaver) {
			saverKind = floor(random(1, 9));
		}
	}


	// Starts the demo screen saver.
	private void saverOn() {
		// Returns while a saver exit is pending, so a restart requested inside loadSaver leaves
		// the game screen in place for that exit.
		if (saverOffPending) return;

		display(SCREEN_SAVER);
		screenOn();
		// Parks the user's world; initialiseSavers below replaces w.
		remW = w;
		chooseSaver();
		saverIdle = millis() - 500;

		initialiseSavers(saverKind, false);

		message(getString(R.string.Demo));

		analyticsLevel("demo");
	}




    /**
     * One frame of the game or saver. After reading the touches once, it runs w.timeMag steps;
     * each step clears or restores the screen, applies pairwise forces, bounces and merges, moves
     * every body, recomputes the centre of mass and repaints from the lock point. The last step
     * also turns touches into a preview body or a new one.
     */
    private void gameAndSaver(){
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

        // Each frame runs w.timeMag simulation steps. Clearing happens only on the first step, and
        // touch handling and preview drawing only on the last (see the check on step
        // further down).
        for (int step = 0; step < w.timeMag; step++) {
            // With an opaque background only the first step clears the screen, and the captured
            // patches are dropped because the clear has made them useless.
            if (w.backgroundOn && step == 0) {
                /*opaque background: clear the frame on the first pass*/
                if (w.volume) {
                    background(0);
                } else {
                    background(backgroundColour);
                }
                repaintMessageFlag = false;
                repaintMessage = null;
                repaintObject = null;
            } else {
                /*no clearing on this pass: restore captured areas*/
                if (eraseHack){
                    secureImageFrame();
                    eraseHack = false;
                }
                // With kept trails the message area is restored before new drawing, erasing the
                // previous step's text; displayMessage captures and draws it again later in this
                // step.
                if (repaintMessageFlag && !w.backgroundOn) {
                    image(repaintMessage.square, repaintMessage.x, repaintMessage.y);
                    repaintMessageFlag = false;
                }
                repaintMessage = null;
                // The pinch preview from the previous frame is erased the same way; the reference
                // is dropped either way, so a stale patch is never pasted.
                if (repaint) {
                    try {
                        image(repaintObject.square, repaintObject.x, repaintObject.y);
                        repaint = false;
                        repaintObject = null;
                    } catch (NullPointerException e) {
                        Crashlytics.logException(e);
                    }
                } else {
                    repaintObject = null;
                }
            }
            if (deleteFrames) {
                frame = null;
                preloadImage = null;
                deleteFrames = false;
            }
            // The interaction phase draws contact marks in simulation coordinates, so a view
            // transform is pushed if none is.
            if (!transformations) {
                setVectorAndSpeedLock();
                transform();
            }

            /*Interactions*/
            if (w.acceleration > 0 || w.collisions != 0) {
                // Pairwise work is skipped when there is neither attraction nor collision
                // handling; earth worlds set acceleration to 0, so they only get here with
                // collisions on.
                double xAcc;
                double yAcc;
                Asteroid a1;
                Asteroid a2;
                // Bodies absorbed by a merge in this step. They are skipped for the rest of the
                // pass and removed after it, so indexes stay valid during the loops.
                ArrayList<Asteroid> del = new ArrayList<>();
                for (int i = 0; i < w.a.size(); i++) {
                    a1 = w.a.get(i);
                    if (!del.contains(a1)) {
                        // Every ordered pair is visited, so each body of a pair gets its own pass
                        // and only a1's speed changes in each.
                        for (int j = 0; j < w.a.size(); j++) {
                            a2 = w.a.get(j);
                            if (a1 != a2 && !del.contains(a2)) {
                                try {
                                    /*decide how to move asteroid*/
                                    float dx = (float) (a2.xPos - a1.xPos);
                                    float dy = (float) (a2.yPos - a1.yPos);
                                    PVector v = new PVector(dx, dy);
                                    v.normalize();
                                    // Centre distance plus 1, so coincident bodies never divide by
                                    // zero. dr is the same distance one step back, found by
                                    // subtracting each speed from its position.
                                    double r = dist(((float) a1.xPos), ((float) a1.yPos), ((float) a2.xPos), ((float) a2.yPos)) + 1;
                                    double dr = dist((float) (a1.xPos - a1.xSpeed), (float) (a1.yPos - a1.ySpeed), (float) (a2.xPos - a2.xSpeed), (float) (a2.yPos - a2.ySpeed)) + 1;
                                    // Sizes are diameters, so bodies meet when the centre distance
                                    // reaches the mean of the two; subtracting twice the shadow
                                    // makes them count as touching up to 2 * shadow further out.
                                    // Sizes 10 and 20 with shadow 3 touch once r is 21 or less.
                                    double precision = r - 2 * shadow;
                                    boolean collision = precision <= (a1.mass + a2.mass) / 2;

                                    if (collision) {
                                        // Merge mode: a1 absorbs a2 and a2 is queued for removal.
                                        // If a2 was the locked body, the lock moves to a1 first so
                                        // the view keeps following the merged body.
                                        if (w.collisions == 2) {
                                            //merge
                                            if (w.elementToLock != null) {
                                                if (w.elementToLock == a2) {
                                                    lockToElement(i);
                                                }
                                            }
                                            a1.merge(a2);
                                            del.add(a2);
                                        } else if (w.collisions == 1 && dr >= r) {
                                            // Bounces only while the pair is approaching (the
                                            // distance a step ago was not smaller), so separating
                                            // bodies are not reflected again. The sound and
                                            // contact mark are made once per pair, by the lower
                                            // index.
                                            if (i < j) {
                                                /*print tangent point*/
                                                runSound(playerCollision);
                                                try {
                                                    float x1 = (float) (a1.xPos + v.x * (a1.mass / 2 + shadow));
                                                    float y1 = (float) (a1.yPos + v.y * (a1.mass / 2 + shadow));
                                                    PVector pos = new PVector(x1, y1);
                                                    if (w.backgroundOn) {
                                                        stroke(255, a1.mass, 255);
                                                        strokeWeight(8);
                                                        point(pos.x, pos.y);
                                                    }
                                                } catch (NullPointerException e) {
                                                    Crashlytics.logException(e);
                                                }
                                            }
                                            /*bounce*/
                                            double angle = Math.atan2(a2.yPos - a1.yPos, a2.xPos - a1.xPos);
                                            // The angle points from a1 to a2. collision only adds
                                            // to a1's pending speed change; a2 gets its own when
                                            // the loop reaches it as a1.
                                            a1.collision(a2, angle);
                                        }
                                    }
                                    // Touching bodies with normal, non-inverted gravity and no
                                    // earth: with collisions on, attraction is skipped so bodies
                                    // in contact are not pulled into each other; with overlap, the
                                    // force is taken at the touching distance, capping it as the
                                    // centres close in.
                                    if (collision && !w.inverted && !w.earth) {
                                        /*touching asteroids get no pull while collisions are on*/
                                        if (w.collisions != 0) {
                                            continue;
                                        }
                                        double touchingDistance = (a1.mass + a2.mass) / 2f;
                                        double[] gravity = getForceToUse(touchingDistance, v, noEquations, a1, a2, true);
                                        xAcc = gravity[0];
                                        yAcc = gravity[1];
                                    } else {
                                        double[] gravity = getForceToUse(r, v, noEquations, a1, a2, collision);
                                        xAcc = gravity[0];
                                        yAcc = gravity[1];
                                    }
                                    // The force carries both true masses, so dividing by a1's
                                    // leaves an acceleration proportional to a2's mass.
                                    a1.xSpeed += xAcc / a1.trueMass;
                                    a1.ySpeed += yAcc / a1.trueMass;
                                } catch (NullPointerException e) {
                                    Crashlytics.logException(e);
                                }
                            }
                        }
                    }
                }
                // Merges change sizes, so the list is sorted by mass again; createAsteroid's
                // insertion and drawAllParticles rely on ascending order.
                if (del.size() > 0) {
                    Collections.sort(w.a);
                }
                for (Asteroid anDel : del) {
                    w.a.remove(anDel);
                }
            }

            /*Visualise*/
            /*get added positions*/
            float prevX = w.addedPositions.x;
            float prevY = w.addedPositions.y;
            // The previous centre of mass is kept so its displacement in this step becomes
            // w.addedSpeeds, the lock speed when following the centre of mass.
            PVector oldCentre = new PVector(prevX, prevY);

            // An empty world puts the centre of mass at the screen centre; otherwise it is the
            // volume-weighted mean position after every body has moved.
            w.addedPositions = new PVector(((float) (width)) / 2, ((float) (height)) / 2);
            if (w.a.size() > 0) {
                /*get CoM*/
                w.addedPositions = new PVector(0, 0);
                float totalWeight = 0;
                for (int i = 0; i < w.a.size(); i++) {
                    Asteroid asteroid = w.a.get(i);
                    try {
                        asteroid.update();
                    } catch (NullPointerException e) {
                        Crashlytics.logException(e);
                    }
                    /*volume*/
                    float weight = (float) (Math.pow(asteroid.mass, 3.0) * PI * 4.0 / 3.0);
                    w.addedPositions.x += asteroid.xPos * weight;
                    w.addedPositions.y += asteroid.yPos * weight;
                    totalWeight += weight;
                }
                // Weights are sphere volumes 4/3 * PI * size^3, so a body of size 20 counts 8
                // times as much as one of size 10.
                w.addedPositions.div(totalWeight);
            }
            w.addedSpeeds = PVector.sub(w.addedPositions, oldCentre);

            /*redraw and display*/
            if (transformations) {
                unTransform();
            }
            // The view is pushed again with the lock point as moved by this step, so painting
            // follows a locked body or the centre of mass without lag.
            setVectorAndSpeedLock();
            transform();

            drawAllParticles();

            // Touch handling and the preview run once per frame, on the last step.
            if (step == w.timeMag - 1) {
                if (touchPoints.size() > 0) {
                    saverIdle = millis();
                    strokeWeight(lineWeight);
                    // Two fingers: the body sits at their midpoint and its size is half the growth
                    // of their distance since the pinch began, clamped to initialMass..maxMass.
                    // Fingers that start 100 apart and are now 180 apart give size 40.
                    if (touchPoints.size() == 2) {
                        TouchPoint p1 = (TouchPoint) touchPoints.get(0);
                        TouchPoint p2 = (TouchPoint) touchPoints.get(1);
                        PVector pos1 = new PVector(p1.x, p1.y);
                        PVector pos2 = new PVector(p2.x, p2.y);
                        screenToSim(pos1);
                        screenToSim(pos2);

                        stroke(0, 0, 255);
                        float joinX = pos1.x + (pos2.x - pos1.x) / 2;
                        float joinY = pos1.y + (pos2.y - pos1.y) / 2;

                        pinchingDist = dist(pos1.x, pos1.y, pos2.x, pos2.y);

                        // A new pinch, whether from idle, a drag or a released pinch, records the
                        // starting distance and midpoint.
                        if (gesture == 0 || gesture == 1 || gesture == 100) {
                            gesture = 2;
                            startingPinchingDist = pinchingDist;
                            previous = new PVector(joinX, joinY);
                        }

                        float newMass = constrain((pinchingDist - startingPinchingDist) / 2, initialMass, maxMass);

                        // Midpoint motion since the last frame becomes the body's speed, divided
                        // by timeMag because the body moves that many steps per frame.
                        float changeSpeedX = joinX - previous.x;
                        float changeSpeedY = joinY - previous.y;
                        PVector speed = new PVector(changeSpeedX, changeSpeedY);
                        speed.div(w.timeMag);
                        if (PVector.sub(speed, vectorToLockSpeed).mag() < 1 / w.timeMag) {
                            speed = vectorToLockSpeed;
                        }
                        potentialAsteroid = new Asteroid((int) newMass, joinX, joinY, speed.x, speed.y);

                        previous = new PVector(joinX, joinY);
                        strokeWeight(newMass);


                        // Colour shows whether the body could be created: hue 255 at full
                        // saturation (red) when the count limit or, with edges, the area budget
                        // would be exceeded, or when the spot overlaps a body; white when it is
                        // free.
                        boolean newAreaAvailable = true;
                        if (w.a.size() >= limit - 1) {
                            stroke(255, 255, 255);
                            newAreaAvailable = false;
                        } else if (w.walls != 0) {
                            double massSquared = w.visualWeight + newMass * newMass;

                            if (!(massSquared <= maxVisualWeight * weightMulti())) {
                                stroke(255, 255, 255);
                                newAreaAvailable = false;
                            }
                        }
                        if (newAreaAvailable) {
                            if (spaceFree(potentialAsteroid)) {
                                stroke(255);
                            } else {
                                stroke(255, 255, 255);
                            }
                        }


                        // With kept trails the pixels under the preview are copied first so the
                        // next step can erase it. The simulation point is converted to screen
                        // pixels, the forward form of screenToSim, and a square of size * zoom + 4
                        // around it is captured.
                        if (!w.backgroundOn) {
                            try {
                                repaint = true;
                                /*capture area*/
                                loadPixels();
                                double x = (double) joinX - (vectorToLock.x - width / 2f);
                                double y = (double) joinY - (vectorToLock.y - height / 2f);
                                double xPart = x * w.scaleFactor + width * (1 - w.scaleFactor) / 2f;
                                double yPart = y * w.scaleFactor + height * (1 - w.scaleFactor) / 2f;
                                double rad = (double) newMass * w.scaleFactor;
                                int x2 = (int) (xPart - rad / 2 - 2);
                                double top = yPart - rad / 2;
                                int y2 = (int) (top - 2);
                                int side = (int) (rad + 4);

                                PImage square = get(x2, y2, side, side);
                                repaintObject = new Repaint(square, x2, (int) top - 2);
                            } catch (Throwable t) {
                                Crashlytics.logException(t);
                            }
                        }

                        point((float) potentialAsteroid.xPos, (float) potentialAsteroid.yPos);
                    } else if (touchPoints.size() == 1) {
                        // One finger after a pinch commits the pinched body and enters state 100.
                        // During a drag the preview is rebuilt at the finger with its movement as
                        // speed, and with an opaque background a guide line is drawn from the last
                        // position moved by one frame of lock motion.
                        TouchPoint p = (TouchPoint) touchPoints.get(0);
                        PVector pos = new PVector(p.x, p.y);
                        screenToSim(pos);
                        if (gesture == 2) {
                            gesture = 100;
                            addSpeedAndCreateAst();
                        } else {
                            boolean newAreaAvailable = true;
                            if (gesture == 1) {
                                if (w.a.size() >= limit - 1) {
                                    stroke(255, 255, 255);
                                    newAreaAvailable = false;
                                } else if (w.walls != 0) {
                                    if (!(w.visualWeight + initialMass * initialMass <= maxVisualWeight * weightMulti())) {
                                        stroke(255, 255, 255);
                                        newAreaAvailable = false;
                                    }
                                }
                                if (newAreaAvailable) {
                                    float changeSpeedX = pos.x - previous.x;
                                    float changeSpeedY = pos.y - previous.y;


                                    PVector speed = new PVector(changeSpeedX, changeSpeedY);
                                    speed.div(w.timeMag);

                                    potentialAsteroid = new Asteroid(initialMass, pos.x, pos.y, speed.x, speed.y);
                                    if (spaceFree(potentialAsteroid)) {
                                        stroke(255);
                                    } else {
                                        stroke(255, 255, 255);
                                    }
                                }
                                if (w.backgroundOn) {
                                    line(previous.x + vectorToLockSpeed.x * w.timeMag, previous.y + vectorToLockSpeed.y * w.timeMag, pos.x, pos.y);
                                }
                                previous = new PVector(pos.x, pos.y);
                            }
                        }
                    }
                } else {
                    // No fingers: a pending drag or pinch body is created, and the touch state
                    // returns to idle.
                    repaint = false;
                    if (gesture == 2 || gesture == 1) {
                        addSpeedAndCreateAst();
                        potentialAsteroid = null;
                    }
                    gesture = 0;
                }
            }
            if (transformations) {
                unTransform();
            }
            // Messages are redrawn each step until their duration has passed.
            if ((messageDuration - (millis() - timeMessage)) > 0) {
                displayMessage();
            }
        }
        // Once the lock point is more than 1,000,000 units from the origin, bodies are shifted
        // back around the centre and the shift is added to lockOffset, which a hard unlock undoes.
        if (vectorToLock.mag() > 1000000) {
            reCentre(false, true);
        }
    }
	
	/**
	 * Moves the pending body by one frame of lock motion (speed times timeMag), so it appears
	 * under the finger in the moving view, then creates it.
	 */
	private void addSpeedAndCreateAst()
	{
		potentialAsteroid.xPos += vectorToLockSpeed.x * w.timeMag;
		potentialAsteroid.yPos += vectorToLockSpeed.y * w.timeMag;
		createAsteroid(potentialAsteroid, false);
	}
	
	/**
	 * Converts screen pixels to simulation coordinates in place and returns the same vector: undo
	 * the zoom around the screen centre, then shift by the lock point. With width 1000, zoom 0.5
	 * and no lock, screen x 0 becomes (0 - 250) / 0.5 = -500 and x 500 stays 500.
	 */
	private PVector screenToSim(PVector b)
	{
		b.x = b.x - width * (1 - w.scaleFactor) / 2;
		b.y = b.y - height * (1 - w.scaleFactor) / 2;

		b.x = b.x / w.scaleFactor;
		b.y = b.y / w.scaleFactor;

		b.x = b.x + (vectorToLock.x - width / 2.0f);
		b.y = b.y + (vectorToLock.y - height / 2.0f);

		return b;
	}
	
	/**
	 * True when the candidate overlaps no body, that is, every centre distance minus 2 exceeds the
	 * mean of the two sizes; an exception on one body is logged and that body ignored.
	 */
	public boolean spaceFree(Asteroid candidate)
	{
		boolean notRepeated = true;
		float distAll;
		Asteroid candidate2;
		for (int i = 0; i < w.a.size(); i++)
		{
			candidate2 = w.a.get(i);
			try {
				distAll = dist((float) candidate.xPos,
						(float) candidate.yPos, (float) candidate2.xPos,
						(float) candidate2.yPos);
				if (distAll - 2 <= (candidate.mass + candidate2.mass) / 2)
				{
					notRepeated = false;
					break;
				}
			} catch (Throwable t)
			{
				Crashlytics.logException(t);
			}
		}
		return notRepeated;
	}
	
	/*
	 * *****************************************************************************
	 * HH Asteroid Methods
	 * ***********************
	 * ******************************************************
	 */

	/**
	 * Writes given data to new asteroid object
	 */
	private void createAsteroid(Asteroid candidate, boolean autoGenerate)
	{
		// autoGenerate, used for world loading and saver setup, skips the area and overlap checks
		// but not the count limit or the wall clamp. Refusals play the error sound except on the
		// saver.
		if (w.a.size() < limit - 1)
		{
			boolean create = true;
			// Stops asteroid creation if visual weight gets too high, or
			// asteroids would be overlapping.
			if (w.walls != 0)
			{
				if (!(w.visualWeight
						+ (candidate.mass * candidate.mass) <= maxVisualWeight
						* weightMulti())
						&& !autoGenerate)
				{
					create = false;

					if (!isCurrent(SCREEN_SAVER))
						runSound(playerError);
				}

			}

			// Walled worlds push the candidate inside the visible bounds rather than refusing it.
			if (create && w.walls == 1)
			{
				if (candidate.xPos + candidate.mass / 2 > rWidth)
				{
					candidate.xPos = rWidth - candidate.mass / 2f;
				} else if (candidate.xPos - candidate.mass / 2 < r0x)
				{
					candidate.xPos = r0x + candidate.mass / 2f;
				}

				if (candidate.yPos + candidate.mass / 2 > rHeight)
				{
					candidate.yPos = rHeight - candidate.mass / 2f;
				} else if (candidate.yPos - candidate.mass / 2 < r0y)
				{
					candidate.yPos = r0y + candidate.mass / 2f;
				}
			}

			if (create && !this.spaceFree(candidate) && !autoGenerate)
			{
				create = false;
				if (!isCurrent(SCREEN_SAVER))
					runSound(playerError);
			}

			if (create)
			{
				// Inserted after all bodies of equal or smaller size, keeping the list sorted
				// ascending. A copy is stored, so callers may reuse the candidate object.
				int insertionIndex = 0;

				// Finds insertion index that maintains ascending sort.
				for (int mi = 0; mi < w.a.size()
						&& w.a.get(mi).mass <= candidate.mass; mi++)
					insertionIndex++;

				w.a.add(insertionIndex, new Asteroid(candidate.mass,
						candidate.xPos, candidate.yPos,
						candidate.xSpeed, candidate.ySpeed));

				// visualWeight is the running sum of size squared, which the area budget compares
				// with maxVisualWeight.
				w.visualWeight += (candidate.mass * candidate.mass);

				// Only bodies made on the game screen count toward achievements; saver,
				// random-world and loaded bodies are made on other screens.
				if (isCurrent(GAME))
				{
					asteroidCount++;
					googleAsteroids++;
				}

				// The creation sound plays everywhere except the worlds and elements screens.
				if (isNotCurrent(new int[]{LOAD_WORLDS, LOAD_RANDOM_WORLD, ELEMENTS_MENU}))
					runSound(playerNeew);

				// Only the highest threshold reached is unlocked on each creation; the count grows
				// by one at a time in the game, so lower thresholds were unlocked while the count
				// lay between them.
				if (asteroidCount >= 10000 && isCurrent(GAME))
				{
					reportElementCount(asteroidCount);
					completeAchievement("c10000");
				} else if (asteroidCount >= 3000 && isCurrent(GAME))
				{
					reportElementCount(asteroidCount);
					completeAchievement("c3000");
				} else if (asteroidCount >= 500 && isCurrent(GAME))
				{
					reportElementCount(asteroidCount);
					completeAchievement("c500");
				}
			} 
		} else
		{
			if (!isCurrent(SCREEN_SAVER))
				runSound(playerError);
		}

		// Resets cursor to pick up from where it was left
		previous = new PVector(0, 0);
	}
	
	// Sound Methods
	/**
	 * Plays the given sound on a new thread, unless sound is muted.
	 *
	 * @param player sound to be played
	 */
	private void runSound(MediaPlayer player)
	{
		// Each sound starts on its own thread, and muted is read when that thread runs. seekTo(0)
		// rewinds a player that is still playing, so rapid repeats restart it, except on qnx.
		try
		{
			class runnableSound implements Runnable
			{
				
				public void run()
				{
					try
					{
						if(!muted)
						{
							if(!blackBerry)
								player.seekTo(0);
							player.start();
						}
					}catch (NullPointerException e)
					{
						Crashlytics.logException(e);
					}catch(IllegalStateException e)
					{
						Crashlytics.logException(e);
					}
				}
			}
			runnableSound m = new runnableSound();
			Thread t = new Thread(m);
			t.start();
		}catch(OutOfMemoryError e)
		{
			Crashlytics.logException(e);
		}
	}
	
	/*
	 * *****************************************************************************
	 * HH Menu Methods
	 * ***********************
	 * ******************************************************
	 */

	private void saverOff()
	{
		// Leaves the saver: clears its message, returns to the game screen, drops any lock on the
		// saver world, restores the parked world with matching sensor state and bounds, and paints
		// a blank frame before forgetting it.
		repaintMessageFlag = false;
		message = "";
		this.display(GAME);
		unlockElement(true, true, true);
		screenOn();
		w = remW;

		if (w.earth)
			sensor.start();
		else
			sensor.stop();
		
		this.scaleFactor(w.scaleFactor);
		try
		{
			resetFrame();
			secureImageFrame();
			frame = null;
		} catch (OutOfMemoryError e)
		{
			Crashlytics.logException(e);
		}
	}

	
	private boolean unlockTabPresent()
	{
		return billingSup;
	}
	
	/**
	 * @return {@code boolean} true if the current screen is the given one,
	 * false otherwise
	 */
	private boolean isCurrent(int id)
	{
		return (this.display() == id);
	}

	/**
	 * @return {@code boolean} true if the current screen is none of the given
	 * ones, false otherwise
	 */
	private boolean isNotCurrent(int[] ids)
	{
		return !isIn(this.display(), ids);		
	}

	/**
	 * Linear search that stops at the first match; false for an empty array.
	 */
	private static boolean isIn(int what, int[] where)
	{
		boolean found = false;

		for (int i = 0; i < where.length && !found; i++)
		{
			found = (what == where[i]);
		}

		return found;

	}

	/**
	 * Switches screen and resets input: the hint and button presses are cleared and a fresh
	 * TouchProcessor starts with all gesture flags off. Entering the game drops menu snapshots and
	 * keeps the screen awake; entering the main menu marks the menu as used, and leaving it
	 * cancels a pending exit.
	 */
	private void display(int id)
	{
		menuHelp = "";
		
		if (sm != null) 
		{
			sm.setCurrent(id);
			sm.unPress();
		}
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

		if (isCurrent(GAME)) 
		{
			deleteFrames = true;
			screenOn();
		}

		if (isCurrent(MAIN_MENU))
			everUsedMenu = true;

		if (!isCurrent(MAIN_MENU))
			exiting = false;
	}
	
	/**
	 * Current screen id, or NOT_READY (0) before createUI has run.
	 */
	private int display()
	{
		if (sm != null)
			return sm.getCurrent();
		else
			return 0;
	}
		
	/**
	 * Sets the zoom and recomputes the visible bounds; go through this rather than writing
	 * w.scaleFactor so the two stay in step.
	 */
	private void scaleFactor(float scale)
	{
		w.scaleFactor = scale;
		setRescaleSizes(w.scaleFactor);
	}
	
	/**
	 * Draws the hint and, on standard menus, a CONTINUE label at two thirds of the width, right of
	 * the button column. Each text is drawn twice, first offset by shadow - 1 in the contrasting
	 * colour as its shadow.
	 */
	private void menuHelp(boolean continueText)
	{
		int textS = inverseFontSize(30);
		textSize(textS);
		// Background text
		if (w.volume)
			fill(fontColour);
		else
			fill(backgroundColour);

		if (continueText)
		{
			text(menuHelp, 2 * width / 3.0f + shadow - 1, height - textS
					+ shadow - 1);
		}

		else
			text(menuHelp, width / 2.0f + shadow - 1, height - textS + shadow
					- 1);

		// Main text
		if (w.volume)
			fill(backgroundColour);
		else
			fill(fontColour);

		if (continueText)
		{
			text(menuHelp, 2 * width / 3.0f, height - textS);
		}

		else
			text(menuHelp, width / 2.0f, height - textS);
		textS = inverseFontSize(18);
		textSize(textS);
		if (w.volume)
			fill(fontColour);
		else
			fill(backgroundColour);

		if (continueText)
		{
			text(getString(R.string.CONTINUE),
					2 * width / 3.0f + shadow - 1, height / 2.0f + shadow - 1);

			if (w.volume)
				fill(backgroundColour);
			else
				fill(fontColour);

			text(getString(R.string.CONTINUE), 2 * width / 3.0f, height / 2.0f);
		}

	}

	/**
	 * Last-resort share with a file: URI. The VM policy is replaced by an empty one so the
	 * platform's file URI exposure check does not stop the intent.
	 */
	private void shareIntentFileUri(String file) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/png");
		shareIntent.putExtra(Intent.EXTRA_STREAM,
				Uri.parse("file:" + file));

		StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder().build();
		StrictMode.setVmPolicy(policy);
		this.startActivity(Intent.createChooser(shareIntent,
				getString(R.string.Share_image)));
	}
	
	/**
	 * Shares the photo through the FileProvider content URI from getFileUri.
	 */
	private void shareIntent(String file)
	{
		File place = new File(savePath(file));// path

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/png");

		shareIntent.putExtra(Intent.EXTRA_STREAM,
				getFileUri(place));

		this.startActivity(Intent.createChooser(shareIntent,
				getString(R.string.Share_image)));
	}

	private String instaString()
	{
		return getString(R.string.Optional) + " Instagram: @"
				+ System.getProperty("line.separator")
				+ System.getProperty("line.separator");
	}
	
	/**
	 * Opens a chooser of email apps with the photo attached and the subject and text filled in.
	 */
	private void galleryIntentChooser(String file)
	{
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("vnd.android.cursor.dir/email");
		shareIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "art@studio.example" });
		shareIntent.putExtra(Intent.EXTRA_STREAM,
				getFileUri(new File(savePath(file))));

		// text for the email
		shareIntent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.My_Orbit_Simulator_art) + ":");
		shareIntent.putExtra(Intent.EXTRA_TEXT, instaString());

		this.startActivity(Intent.createChooser(shareIntent,
				getString(R.string.Choose_email_client)));
	}

	
	/**
	 * Like galleryIntentChooser, but attaches a plain file: URI and relaxes the VM policy as
	 * shareIntentFileUri does.
	 */
	private void galleryIntentFileUri(String file) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("vnd.android.cursor.dir/email");
		shareIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "art@studio.example" });
		shareIntent.putExtra(Intent.EXTRA_STREAM,
				Uri.parse("file:" + file));

		shareIntent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.My_Orbit_Simulator_art) + ":");
		shareIntent.putExtra(Intent.EXTRA_TEXT, instaString());

		StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder().build();
		StrictMode.setVmPolicy(policy);
		this.startActivity(Intent.createChooser(shareIntent,
				getString(R.string.Choose_email_client)));
	}

	
	/**
	 * Sends the photo through the first app that handles a mailto address: the SENDTO intent only
	 * finds that app, then it is turned into ACTION_SEND aimed at that activity. With no such app
	 * it throws, which photo() catches to try the next method.
	 */
	private void galleryIntent(String file)
	{
		File place = new File(savePath(file));// path

		String packageName, activityName;
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
				"mailto", "art@studio.example", null));
		sendIntent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.My_Orbit_Simulator_art));
		sendIntent.putExtra(Intent.EXTRA_TEXT, instaString());
		sendIntent.putExtra(Intent.EXTRA_STREAM,
				getFileUri(place));
		Context context = getApplicationContext();

		// Get a list of all the email clients on the device.
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> resolveInfoList = packageManager
				.queryIntentActivities(sendIntent, 0);
		if (resolveInfoList.size() != 0)
		{
			// Found some, chose the first one
			packageName = resolveInfoList.get(0).activityInfo.packageName;
			activityName = resolveInfoList.get(0).activityInfo.name;
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent
					.setComponent(new ComponentName(packageName, activityName));

			context.startActivity(sendIntent);
		} else
		{
			throw new NullPointerException("No email app found");
		}
	}
	
	/**
	 * Content URI for the file; the authority is the package name plus ".fileprovider" and must
	 * match the provider declared for the app.
	 */
	private Parcelable getFileUri(File place)
	{
		Context c = getApplicationContext();
		String fileprov = "processing.test.gravity_playground";
		return FileProvider.getUriForFile(c, fileprov
				+ ".fileprovider", place);	
	}
	
	/**
	 * Called every frame while a photo screen is shown. The first call checks the storage
	 * permission, captions and saves the scene, then shares, mails or just saves it, with
	 * fallbacks to file: URIs and then a chooser. Later calls leave photo mode once 500 ms have
	 * passed since the button press.
	 */
	private void photo(String mode) 
	{
		common();

		if (!photoDone) {
			checkPermissionPhoto();

			// While a permission request is pending nothing is saved; onRequestPermissionsResult
			// either lets the next call proceed or returns to the game.
			if (permissionChecked) 
			{
				preparePhoto();
				String photoFile = createFilename();
				File place = new File(savePath(photoFile));

				try
				{
					// The numbered copy is saved first in every mode; sharing and mailing then
					// write a timestamped copy and send that one.
					saveFrame(photoFile);
					switch (mode)
					{
						case "share":
							photoFile = generateAltFilename();
							saveFrame(photoFile);
							place = new File(savePath(photoFile));
							shareIntent(photoFile);
							message(getString(R.string.Sharing));
							break;
						case "gallery":
							photoFile = generateAltFilename();
							saveFrame(photoFile);
							place = new File(savePath(photoFile));
							galleryIntent(photoFile);
							message(getString(R.string.Sending));
							break;
						case "save":
							message(getString(R.string.Saving));
							break;
						default:
							break;
					}
				} catch (Throwable t)
				{
					// Second attempt: a fresh numbered file sent by file: URI; plain saving has no
					// fallback here and throws on to the third attempt.
					try
					{
						photoFile = createFilename();
						saveFrame(photoFile);
						
						switch (mode)
						{
							case "share":							
								shareIntentFileUri(photoFile);
								message(getString(R.string.Sharing));
								break;
							case "gallery":
								galleryIntentFileUri(photoFile);
								message(getString(R.string.Sending));
								break;
							case "save":
								throw new IllegalArgumentException("Could not save");
							default:
								break;
						}

					} catch(Throwable e)
					{
						// Third attempt: a timestamped file mailed through a chooser; if this
						// fails too, only the Saving message and a log entry remain.
						try 
						{
							photoFile = generateAltFilename();	
							saveFrame(photoFile);
							switch (mode)
							{
								case "share":							
									throw new IllegalArgumentException("Could not share");
								
								case "gallery":
									galleryIntentChooser(photoFile);
									message(getString(R.string.Sending));
									break;
								case "save":
									throw new IllegalArgumentException("Could not save");
								default:
									break;
							}

						} catch (Throwable ex)
						{
							message(getString(R.string.Saving));
							Crashlytics.logException(ex);
						}
					}
				}
				// Makes the file visible to gallery apps.
				rescanMedia(place);

				// Marks the photo done and repaints the scene without the caption.
				confirmPhoto();
			}
		} else 
		{
			if (millis() > photoTime + 500)
			{
				exitPhotoMode();
			}
		}
		analyticsSocial(mode + "photo");
	}

	/**
	 * Repaints the whole scene from the bodies with the current view and stores it in frame. Any
	 * pushed view is popped first so transforms never nest.
	 */
	private void reDraw()
	{
		if (w.volume)
			background(0);
		else
			background(backgroundColour);

		if (transformations)
			unTransform();

		transform();
			
		drawAllParticles();

		unTransform();

		try
		{
			loadPixels();
			frame = get();	
		} catch (OutOfMemoryError e)
		{
			Crashlytics.logException(e);
		} catch (IllegalStateException e)
		{
			Crashlytics.logException(e);
		}

	}
	
	/**
	 * Sets string of message and resets the timer
	 * @param text: text of message
	 */
	private void message(String text)
	{
		message = text;
		timeMessage = millis();
	}
	
	/**
	 * Draws the current message centred, after copying the screen behind it, 20% larger on each
	 * side, into repaintMessage. Alpha is the remaining time clamped to 0..255, so with
	 * messageDuration 1255 the text stays solid for 1000 ms and fades over the last 255.
	 */
	private void displayMessage()
	{
		textAlign(CENTER, CENTER);
		int textS = inverseFontSize(12);
		textSize(textS);
		repaintMessageFlag = true;
		try
		{
			loadPixels();
		} catch (OutOfMemoryError e)
		{
			Crashlytics.logException(e);
		}catch (IllegalStateException e)
		{
			Crashlytics.logException(e);
		}
		PVector xy = (new PVector(width / 2.0f - textWidth(message) / 2.0f,
				height / 2.0f - textS));
		PVector widHei = (new PVector(textWidth(message), textS));
		PImage square = get((int) (xy.x - widHei.x * .2f),
				(int) (xy.y - widHei.y * .2f),
				(int) (widHei.x + widHei.x * .4f),
				(int) (widHei.y + widHei.y * .4f));
		repaintMessage = new Repaint(square, (int) (xy.x - widHei.x * .2f),
				(int) (xy.y - widHei.y * .2f));
		
		if (w.volume)
			fill(255, constrain(messageDuration - (millis() - timeMessage),
					0, 255));
		else
			fill(fontColour, constrain(
					messageDuration - (millis() - timeMessage), 0, 255));

		text(message, width / 2.0f, height / 2.0f - textS * .5f);

	}

	
	/**
	 * Help-box geometry by name: the window inside a border of a tenth of the screen, label
	 * centres leftT and rightT at one and two thirds of the width, and button boxes left and right
	 * 0.8 of a third wide around them. On a 1200-wide screen right spans 640..960. Unknown names
	 * give null.
	 */
	private int[] infoCorners(String id)
	{
		final int lh = (int) (inverseFontSize(25) * 1.2f); // line spacing
		
		final int hb = width / 10; // horizontal border
		final int vb = height / 10; // vertical border
		final int bx = width / 3; // box x;
		
		int[] window = new int[] {hb, vb, width - hb, height - vb};
		int[] leftT = new int[] {bx, (int) (vb * 9 - 1.25 * lh)};
		int[] middleT = new int[] {bx, (int) (vb * 9 - 0.5 * lh)};
		int[] rightT = new int[] {bx * 2, leftT[1]};
		
		double wM = .4 * bx; // width from the middle to a side -small
		
		int[] left = new int[] {(int) (leftT[0] - wM), vb * 9 - 2 * lh, (int) (leftT[0] + wM), middleT[1]};
		int[] right = new int[] {(int) (rightT[0] - wM), vb * 9 - 2 * lh, (int) (rightT[0] + wM), middleT[1]};
		
		int[] result = null;
		switch (id)
		{
			case "window":
				result = window;
				break;
			case "leftT":
				result = leftT;
				break;
			case "right":
				result = right;
				break;
			case "rightT":
				result = rightT;
				break;
			case "left":
				result = left;
				break;
		}
		
		return result;
	}
	
    

    
    
    
    
    
    
    
    /**
     * Keep-awake flag changes go through runOnUiThread because callers run in the sketch's drawing
     * and input code.
     */
    private void screenOn() {
      runOnUiThread(new runnableScreenOn());
    }
    
    private void screenOff() {
      runOnUiThread(new runnableScreenOff());
    }
    
    
    /**
     * On the intro a press after jumpStart skips it. In the game with no gesture, a press inside
     * the top-left 7% corner opens the menu on the next frame, and anywhere else starts a drag
     * with a preview body at the press point moving with the view. Other screens pass the press to
     * the ScreenManager; every press resets the idle timer.
     */
    @Override
    public void mousePressed() {
      menuHelp = "";
      if (isCurrent(LOADING) && millis()-startTime>jumpStart) {
        skipLoading = true; 
        runSound(playerClick);
      } else if (isCurrent(GAME)) {
        if (gesture == 0) {
          if (isInside(mouseX, mouseY, (int)(width*.07), (int)(height*.07))) {
            runSound(playerClick);
            reportElementCount(asteroidCount);
            loadMenu = true;
          } else {
            gesture = 1;
            previous = screenToSim(new PVector(mouseX, mouseY));
            potentialAsteroid = new Asteroid(initialMass, previous.x, previous.y, vectorToLockSpeed.x, vectorToLockSpeed.y); 
          }
        }   
      } else {
        if (sm != null)
          sm.mousePressed();
      }
      saverIdle = millis();
    }
    
    /**
     * BACK saves progress through checkModes, except on the intro, and runs the screen's back
     * action; MENU runs its menu action. Both keys are consumed, so the system does not handle
     * them.
     */
    @Override
    public boolean surfaceKeyDown(int keyCode, KeyEvent e) {
        menuHelp = "";
        if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (!isCurrent(LOADING)) {
                checkModes();
            }
            if (sm!=null)
                sm.back();
            return true;
        } else if (e.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            if (sm != null)
                sm.menu();
            return true;
        }
        return super.surfaceKeyDown(keyCode, e);
    }
    
    
    @Override
    public boolean surfaceKeyUp(int keyCode, KeyEvent e) {
      return super.surfaceKeyUp(keyCode, e);
    }
    
    @Override
    public boolean surfaceTouchEvent(MotionEvent event) {
      if (!isCurrent(NOT_READY)) {
        try {
          int action = event.getAction();
          int actionMasked = action & MotionEvent.ACTION_MASK;
          // index of the pointer that caused this event
          int pointerIndex = action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
          float x = event.getX(pointerIndex);
          float y = event.getY(pointerIndex);
          int id = event.getPointerId(pointerIndex);
          if (actionMasked == MotionEvent.ACTION_DOWN || actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
            try {
              touch.pointDown(x, y, id);
            } catch (NullPointerException npe) {
              Crashlytics.logException(npe);
            }
          } else if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_POINTER_UP) {
            touch.pointUp(event.getPointerId(pointerIndex));
          } else if (actionMasked == MotionEvent.ACTION_MOVE) {
            int numPointers = event.getPointerCount();
            for (int i = 0; i < numPointers; i++) {
              int movedId = event.getPointerId(i);
              float movedX = event.getX(i);
              float movedY = event.getY(i);
              touch.pointMoved(movedX, movedY, movedId);
            }
          }
        } catch (NullPointerException npe) {
          Crashlytics.logException(npe);
        }
        return super.surfaceTouchEvent(event);
      }
      return false;
    }
    
     private void deleteOffLimits() {
      for (int x = 0; x < w.a.size(); x++) {
        Asteroid asteroid = w.a.get(x);
        try {
          if (w.walls == 1) {
            if (asteroid.xPos+asteroid.mass/2 > rWidth)
              asteroid.xPos = rWidth-asteroid.mass/2.0f;
            else if (asteroid.xPos-asteroid.mass/2 < r0x)
              asteroid.xPos = r0x+asteroid.mass/2.0f;
            while (asteroid.yPos+asteroid.mass/2 > rHeight) 
              asteroid.yPos = rHeight-asteroid.mass/2.0f;
            while (asteroid.yPos-asteroid.mass/2 < r0y)
              asteroid.yPos = r0y+asteroid.mass/2.0f;
          } else if (w.walls == 2) {
            while (asteroid.xPos > rWidth)
              asteroid.xPos -= rTotalWidth;
            while (asteroid.xPos < r0x)
              asteroid.xPos += rTotalWidth;
            while (asteroid.yPos > rHeight)
              asteroid.yPos -= rTotalHeight;
            while (asteroid.yPos < r0y)
              asteroid.yPos += rTotalHeight;
          }
        } catch (NullPointerException npe) {
          Crashlytics.logException(npe);
        }
      }
    }
    
    public void onAccelerometerEvent(float x, float y, float z) {
      switch (mDisplay.getRotation()) {
        case 0:
          accelerometerY = -x;
          accelerometerX = y;
          break;
      
        case 1:
          accelerometerX = x;
          accelerometerY = y;
          break;
      
        case 2:
          accelerometerY = x;
          accelerometerX = -y;
          break;
      
        case 3:
          accelerometerX = -x;
          accelerometerY = -y;
          break;
        }
    }
    
    public void onTap(TapEvent event) {
      if (event.isSingleTap()) {
        TAP = true;
      }
      if (event.isDoubleTap()) {
        DOUBLE_TAP = true;
      }
    }
    
    public void onFlick() {
      FLICK = true;
    }
    
    public void onDrag(DragEvent event) {
      if (event.numberOfPoints == 1) {
        DRAG = true;
        bx += event.dx;
        by += event.dy;
      } else {
        MULTI_DRAG = true;
      }
    }
    
    public void onRotate(RotateEvent event) {
      ROTATE = true;
      r += event.angle;
    }
    
    public void onPinch(PinchEvent event) {
      PINCH = true;
      z += event.amount * 0.003f;
    }
    
    
    
    private void createAds() {
      interstitial = new com.google.android.gms.ads.InterstitialAd(this);
      interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
      interstitial.setAdListener(new AdListener() {
        
        @Override
        public void onAdLoaded() {
            skipAdmob = false;
            admobReceived = true;
        }
        
        @Override
        public void onAdClosed() {
          lastAd = millis();
          preloadAd();
          if (exiting) {
            standardExit();
          }
        }
          
        @Override
        public void onAdFailedToLoad(int v) {
          sendAnalyticsEvent("ad failed", "admob");
          skipAdmob = true;
        }
          
        @Override
        public void onAdOpened() {
          sendAnalyticsEvent("ad", "admob");
        }
          
        @Override
        public void onAdLeftApplication() {
          sendAnalyticsEvent("ad click", "admob");
        }
      });
      preloadAd();
    }
    
    @SuppressWarnings("SameParameterValue")
    private void completeAchievement(String ach) {
      runnableAch(ggString(ach), 0, false);
      if (gameCircleReady) {
        try {
          acClient.updateProgress(ach, 100f).setCallback(new AGResponseCallback<UpdateProgressResponse>() {
          @Override
            public void onComplete(UpdateProgressResponse result) {
            }
          });
        } catch (NullPointerException npe) {
           Crashlytics.logException(npe);
        }  
      }
    }
    
    
    private void standardExit() {
      exiting = false;
      display(MAIN_MENU);
      reportElementCount(asteroidCount);
      screenOff();
      try {
        moveTaskToBack(true);
      } catch (NullPointerException npe) { 
        Crashlytics.logException(npe);
      }
    }
    
    public class runnablePreloadAd implements Runnable {
      @Override
      public void run() {
        preloadAd();
      }
    }
    
    private void preloadAdOnUiThread() {
      runOnUiThread(new runnablePreloadAd());
    }
    
    private void preloadAd() {
      admobReceived = false;
      try {
          if (!unlocked) {
              try {
                  AdRequest adRequest = new AdRequest.Builder().build();
                  interstitial.loadAd(adRequest);
              } catch (OutOfMemoryError oome) {
                  Crashlytics.logException(oome);
              }
          }
      } catch (ArrayIndexOutOfBoundsException aiooe) {
        Crashlytics.logException(aiooe);
      }
    }
    
    public class displayInterstitial implements Runnable {
        public void run() {
            if (interstitial.isLoaded()) {
                interstitial.show();
            } else {
              sendAnalyticsEvent("ad failed", "admob");
              if (exiting) {
                standardExit();
              }
            }
        }
    }
    
    public class runnableScreenOn implements Runnable {
      public void run() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
    }
    
    public class runnableScreenOff implements Runnable {
      public void run() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
    }
    
    private void preDisplayinterstitial() {
      try {
        if (avoidAmazon || skipAmazon) {
          if (!skipAdmob) displayInterstitial();
        } else {
          sendAnalyticsEvent("ad", "amazon");
          interstitialAma.showAd();
        }
        if (skipAmazon && !avoidAmazon) {
          preloadAdAma();
        }
          if (skipAdmob) {
              preloadAdOnUiThread();
          }
      } catch (NullPointerException npe) {
        Crashlytics.logException(npe);
      }  
    }
    
    private void displayInterstitial() {
      runOnUiThread(new displayInterstitial());
    }
    
    
    
    private void restoreUnlock() {
      if (unlockTabPresent()) {
        if (!unlocked) {
          tryingRestore = true;
          queryPurchases();
        }   
      }
    }
    
    

    public static void releasePayButtons() {
      tryingRestore = false;
      buying = false;
    } 
    
    public void tryUnlock() {
        if (!buying) {
            buying = true;
            if (!unlocked) {
                tryUnlock2018();
                sendAnalyticsEvent("iap try", "unlockgravityplayground");
            } else {
                tryDonate2018();
                sendAnalyticsEvent("iap try", "donateorbsim");
            }
        }
    }
    
    public void unlock() {
        if (!unlocked) {
            if (tryingRestore) {
                sendAnalyticsEvent("iap restore", "unlockgravityplayground");
            } else {
                sendAnalyticsEvent("iap success", "unlockgravityplayground");
            }
        }
        unlocked = true;
        sm.replaceMenu(prepareMainMenu());
        data[10] = "true";
        saveStats();
    }
    
    public void donate() {
        sendAnalyticsEvent("iap success", "donateorbsim");
    }
    
    private void showGallery() {
      analyticsSocial("gallery");
      data[12] = "true"; checkModes();
      String galleryUrl = "http://www.instagram.com/_u/sampleprofile";
      try {
        // On qnx a plain web URL is used. Elsewhere the profile intent is tried. Any failure falls
        // back to viewing galleryUrl, which on qnx has already been replaced by the gallery URL.
        if (blackBerry) {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          galleryUrl = "https://gallery.example/";
          intent.setData(Uri.parse(galleryUrl));
          startActivity(intent);
        } else {
          startActivity( newInstagramProfileIntent(getApplicationContext().getPackageManager(), "sampleprofile"));
        }
      } catch (Throwable profileFail) {
        try {
          startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse(galleryUrl)) );
        } catch (Throwable urlFail) {
          Crashlytics.logException(urlFail);
        }
      }
    }
    
    private void preloadAdAma() {
      admobReceived = false;
      interstitialAma.setListener(new DefaultAdListener() {
        @Override
        public void onAdLoaded(Ad ad, AdProperties adProperties) {
          skipAmazon = false;
          amazonReceived = true;
        }
        @Override
        public void onAdFailedToLoad(Ad ad, AdError error) {
          sendAnalyticsEvent("ad failed", "amazon");
          skipAmazon = true;
        }
        @Override
        public void onAdDismissed(Ad ad) {
          lastAd = millis();
          if (exiting) {
            standardExit();
          }
            if (!avoidAmazon) {
                preloadAdAma();
          }
        }
      });
      try {
        interstitialAma.loadAd();
      } catch (OutOfMemoryError oome) {
        Crashlytics.logException(oome);
      }
    }
    
    private void initGameCircle() {
      if (launchGC()) {
        AmazonGamesClient.initialize(this, callback, myGameFeatures);
      }
    }
    
    private String ggString(String fieldName) {
      String result = "";
      switch(fieldName) {
        case "functions":               result = getString(R.string.achievement_use_all_functions); break;
        case "star":                    result = getString(R.string.achievement_create_a_star); break;
        case "c500":                    result = getString(R.string.achievement_create_500_elements); break;
        case "c3000":                   result = getString(R.string.achievement_create_3000_elements); break;
        case "c10000":                  result = getString(R.string.achievement_create_10000_elements); break;
      }
      return result;
    }

    private void runnableAch(final String s, final int incrementValue, final boolean increment) {
        if (ggIsSignedIn()) {
            if (gamesClient == null) {
                gamesClient = Games.getGamesClient(this, GoogleSignIn.getLastSignedInAccount(this));
                gamesClient.setViewForPopups(getWindow().getDecorView());
            }
            try {
                runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      if (increment) {
                                          Games.getAchievementsClient(gravity_playground_main.this, GoogleSignIn.getLastSignedInAccount(gravity_playground_main.this))
                                                  .increment(s, incrementValue);
                                      } else {
                                          Games.getAchievementsClient(gravity_playground_main.this, GoogleSignIn.getLastSignedInAccount(gravity_playground_main.this))
                                                  .unlock(s);
                                      }
                                  }
                              }
                );
            } catch (Throwable t) {
                Crashlytics.logException(t);
            }
        }
    }

    private void incrementElementAchievements(int asteroidNum) {
        final String a500 = getString(R.string.achievement_create_500_elements);
        final String a3000 = getString(R.string.achievement_create_3000_elements);
        final String a10000 = getString(R.string.achievement_create_10000_elements);
        runnableAch(a500, asteroidNum, true);
        runnableAch(a3000, asteroidNum, true);
        runnableAch(a10000, asteroidNum, true);
    }

    private void reportElementCount(float asteroidNum) {
        if (googleAsteroids >= 1 && ggIsSignedIn()) {
            incrementElementAchievements(googleAsteroids);
            googleAsteroids = 0;
        }
        if (gameCircleReady) {
            float x500 = asteroidNum / 500.0f * 100.0f;
            float x3000 = asteroidNum / 3000.0f * 100.0f;
            float x10000 = asteroidNum / 10000.0f * 100.0f;
            try {
                acClient.updateProgress("c500", x500); //update progress
                acClient.updateProgress("c5000", x3000); //update progress
                acClient.updateProgress("c50000", x10000); //update progress
            } catch (NullPointerException npe) {
                Crashlytics.logException(npe);
            }
        }
    }

    // Check whether Play Games is signed in
    private boolean ggIsSignedIn() {
        final GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        return account != null;
    }

    private void signInSilently() {
        Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();
        task.addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                task.isSuccessful();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            super.onActivityResult(requestCode, resultCode, intent);
            // RC_SIGN_IN is the request code launchAchievements uses. A failed sign-in is only
            // logged, and mSignInClicked is cleared either way.
            if (requestCode == RC_SIGN_IN) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
                try {
                    task.getResult(ApiException.class);
                } catch (ApiException apiException) {
                    Crashlytics.logException(apiException);
                }
                mSignInClicked = false;
            }
        } catch (Throwable t) {
            Crashlytics.logException(t);
        }
    }

    private boolean playServices() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS;
    }

    private void launchAchievements() {
        if (!launchGC()) {
            if (!ggIsSignedIn()) {
                mSignInClicked = true;
                try {
                    startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
                } catch (VerifyError ex) {
                    Crashlytics.logException(ex);
                }
            }
        } else if (!gameCircleReady) {
            timerGameCircle = millis();
            initGameCircle();
        }
        showAchievements();
    }


    //Check to see if the app has permission to write to the device's external storage.
    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissionPhoto() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (permissionChecked) {
                    permissionChecked = false;
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
            }
        }
    }

    private void transform() {
        pushMatrix();
        transformations = true;
        translate(width * (1 - w.scaleFactor) / 2.0f,
                height * (1 - w.scaleFactor) / 2.0f);
        scale(w.scaleFactor);
        translate(-(vectorToLock.x - width / 2.0f),
                -(vectorToLock.y - height / 2.0f));
    }

    private void unTransform() {
        transformations = false;
        try {
            popMatrix();
        } catch (Throwable t) {
            Crashlytics.logException(t);
        }
    }

    private void showAchievements() {
        if (gameCircleReady) {
            acClient.showAchievementsOverlay();
        }
        if (!launchGC()) {
            if (ggIsSignedIn()) {
                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .getAchievementsIntent()
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                            }
                        });
            }
        }
    }

    private boolean launchGC() {
        return (blackBerry || amazon || !playServices());
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    //If they approve or deny your permission request, they receive a call back method that includes a permission request code that was defined in your application,
    // a String[] that includes each of the permissions that were requested, and an int[] that lists the approval status for each of the permissions.
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                permissionChecked = true;
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    display(GAME);
                    screenOn();
                    secureImageFrame();
                    checkModes();
                    photoDone = false;
                }
                return;
        }
    }


    private void setRescaleSizes(float perc) {
        r0x = 0;
        float halfity = (1.0f - perc);
        r0x = (int) (r0x - width * halfity / 2.0f);
        r0x = (int) (r0x / perc);
        r0y = 0;
        r0y = (int) (r0y - height * halfity / 2.0f);
        r0y = (int) (r0y / perc);
        rWidth = width;
        rWidth = (int) (rWidth - width * halfity / 2.0f);
        rWidth = (int) (rWidth / perc);
        rHeight = height;
        rHeight = (int) (rHeight - height * halfity / 2.0f);
        rHeight = (int) (rHeight / perc);
        rTotalWidth = (int) (width / perc);
        rTotalHeight = (int) (height / perc);
    }

    private void unlockElement(boolean redraw, boolean recentre, boolean record) {
        w.lockToSmart = false;
        w.lockToElement = false;
        w.elementToLock = null;
        if (recentre) {
            reCentre(record, false);
        }
        vectorToLock = new PVector(width / 2.0f, height / 2.0f);
        vectorToLockSpeed = new PVector(0.0f, 0.0f);
        if (redraw) {
            reDraw();
        }
    }

    private void hardUnlock() {
        unlockElement(true, false, false);
        resetLockToSmart(true);
        undoOffset();
    }

    private void undoOffset() {
        for (int i = 0; i < w.a.size(); i++) {
            Asteroid asteroid = w.a.get(i);
            asteroid.xPos += w.lockOffset.x;
            asteroid.yPos += w.lockOffset.y;
        }
        w.lockOffset = new PVector(0.0f, 0.0f);
    }

    private void reCentre(boolean speedZero, boolean offset) {
        if (vectorToLock == null || vectorToLockSpeed == null) {
            return;
        }
        PVector vecToLockCopy = new PVector(vectorToLock.x, vectorToLock.y);
        PVector vecToLockSpd = new PVector(vectorToLockSpeed.x, vectorToLockSpeed.y);
        if (speedZero) {
            w.lockOffset = new PVector(0.0f, 0.0f);
        }
        if (offset) {
            w.lockOffset.add(vecToLockCopy);
            w.lockOffset.sub(new PVector(width / 2.0f, height / 2.0f));
        } else {
            w.lockOffset = new PVector(0.0f, 0.0f);
        }
        vecToLockCopy.sub(new PVector(width / 2.0f, height / 2.0f));
        for (int i = 0; i < w.a.size(); i++) {
            Asteroid asteroid = w.a.get(i);
            asteroid.xPos -= vecToLockCopy.x;
            asteroid.yPos -= vecToLockCopy.y;
            if (speedZero) {
                asteroid.xSpeed -= vecToLockSpd.x;
                asteroid.ySpeed -= vecToLockSpd.y;
            }
        }
        resetLockToSmart(speedZero);
    }

    private void resetLockToSmart(boolean speedZero) {
        w.addedPositions = new PVector(width / 2.0f, height / 2.0f);
        if (speedZero) {
            w.addedSpeeds = new PVector(0.0f, 0.0f);
        }
    }

    private void setVectorToLockElt() {
        vectorToLock = new PVector((float) w.elementToLock.xPos,
                (float) w.elementToLock.yPos);
        vectorToLockSpeed = new PVector((float) w.elementToLock.xSpeed,
                (float) w.elementToLock.ySpeed);
    }

    private void setVectorToLockSmart() {
        vectorToLock = w.addedPositions;
        vectorToLockSpeed = w.addedSpeeds;
    }

    private void lockToElement(int i) {
        try {
            w.lockToSmart = false;
            w.elementToLock = w.a.get(i);
            w.lockToElement = true;
            setVectorToLockElt();
        } catch (Throwable t) {
            Crashlytics.logException(t);
        }
    }

    private void secureLine(float x1, float y1, float x2, float y2) {
        PVector forlen = new PVector(x1 - x2, y1 - y2);
        strokeCap(ROUND);
        try {
            if (forlen.mag() < 0.00036245646) {
                point(x1, y1);
            } else {
                line(x1, y1, x2, y2);
            }
        } catch (Throwable t) {
            Crashlytics.logException(t);
        }
        strokeCap(SQUARE);
    }

    public Intent newInstagramProfileIntent(PackageManager pm, String url) {
        url = "http://www.instagram.com/_u/" + url;
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    private void assignAsteroidRows(Iterator<TableRow> rows, boolean csv) {
        TableRow row;
        while (rows.hasNext()) {
            row = rows.next();
            if (w.a.size() < limit - 1) {
                try {
                    if (csv) {
                        int mass = row.getInt(1);
                        double xPos = row.getDouble(2);
                        double yPos = row.getDouble(3);
                        double xSpeed = row.getDouble(4);
                        double ySpeed = row.getDouble(5);
                        potentialAsteroid = new Asteroid(mass, xPos, yPos, xSpeed, ySpeed);
                    } else {
                        int mass = row.getInt("Value");
                        double xPos = row.getDouble("xPos");
                        double yPos = row.getDouble("yPos");
                        double xSpeed = row.getDouble("xSpeed");
                        double ySpeed = row.getDouble("ySpeed");
                        potentialAsteroid = new Asteroid(mass, xPos, yPos, xSpeed, ySpeed);
                    }
                    createAsteroid(potentialAsteroid, true);
                } catch (ArrayIndexOutOfBoundsException aioobe) {
                    Crashlytics.logException(aioobe);
                }
            }
        }
    }

    /**
     * Paths are joined by plain concatenation, so inputPath and outputPath need a trailing
     * separator. The source is deleted only after the copy completes, and any failure is logged.
     * Both streams are closed on every path.
     */
    private void moveFile(String inputPath, String inputFile, String outputPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            //create output directory if it doesn't exist
            File dir = new File(outputPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            in = new FileInputStream(inputPath + inputFile);
            out = new FileOutputStream(outputPath + inputFile);
            //copy
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            // write the output file
            out.flush();
            out.close();
            // delete the original file
            new File(inputPath + inputFile).delete();
        } catch (FileNotFoundException fnfe) {
            Crashlytics.logException(fnfe);
        } catch (Exception e) {
            Crashlytics.logException(e);
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Names are lowercased before matching, so prefix and suffix must be given in lower case. Returns null
     * when the directory cannot be listed or an exception occurs, and callers check for null.
     */
    private String[] getFileList(final String prefix, final String suffix) {
        final PackageManager m = this.getPackageManager();
        String p = getPackageName();
        try {
            p = m.getPackageInfo(p, 0).applicationInfo.dataDir + "/files/";
            File dir = new File(dataPath(p));
            String[] saveFiles = dir.list(
                    new FilenameFilter() { // Anonymous inner class with that filter
                        public boolean accept(File dir, String name) {
                            return name.toLowerCase().startsWith(prefix) &&
                                    name.toLowerCase().endsWith(suffix);
                        }
                    }
            );
            return saveFiles;
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return null;
    }

    private void deleteOldPhotos() {
        if (permissionChecked) {
            // New
            final String[] newPhotos = getFileList("os_", ".png");
            final String path = getFilesDir().getAbsolutePath();
            if (newPhotos != null) {
                for (String photo : newPhotos) {
                    new File(path, photo).delete();
                }
            }
            // Old
            final String[] list = getFileList("os", ".png");
            final String finalPath = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "OrbitSimulator" + File.separator;
            if (list != null) {
                for (String name : list) {
                    File file = new File(name);
                    String filename = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(File.separator) + 1);
                    moveFile(path + File.separator, filename, finalPath);
                    rescanMedia(new File(finalPath + filename));
                }
            }
        }
    }

    private void preloadWorlds() {
        // Preloads the saved worlds (stored in */files) into an ArrayList to be used on the simulator
        savedFilenames = new ArrayList<String>();
        // Filter the filenames and sort them
        String[] list = getFileList("saved", ".csv");
        if (list != null) {
            Arrays.sort(list);
            for (String name : list) {
                if ((new File(savePath(name.substring(0, name.length() - 4) + ".png"))).exists()) {
                    savedFilenames.add(name);
                }
            }
        }
        if (savedFilenames.size() > 0) {
            try {
                savedCurrent = savedFilenames.size() - 1;
                setSavedFilenameAndImage();
            } catch (NullPointerException np) {
                Crashlytics.logException(np);
            }
        } else {
            savedFilename = "";
        }
    }

    private void startGame() {
        display(GAME);
        screenOn();
        message(getString(R.string.Start));
    }


    private void launchTutorial() {
        checkModes();
        Intent tutorialIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:pn6HvwvhSGE"));
        Intent tutorialIntentWeb = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=pn6HvwvhSGE"));
        try {
            if (blackBerry) {
                startActivity(tutorialIntentWeb);
            } else {
                this.getApplicationContext().startActivity(tutorialIntent);
            }
        } catch (ActivityNotFoundException e) {
            this.getApplicationContext().startActivity(tutorialIntentWeb);
        } catch (Exception e) {
            try {
                startActivity(tutorialIntent);
            } catch (ActivityNotFoundException e1) {
                try {
                    startActivity(tutorialIntentWeb);
                } catch (ActivityNotFoundException ee) {
                    Crashlytics.logException(ee);
                }
            }
        }
        try {
            mFirebaseAnalytics.logEvent("tutorial_begin", new Bundle());
        } catch (OutOfMemoryError oome) {
            Crashlytics.logException(oome);
        }
    }

    private void preparePhoto() {
        runSound(playerPhoto);
        secureImageFrame();
        fill(0, 100.0f);
        rectMode(CORNER);
        textSize(10);
        textAlign(CENTER, BOTTOM);
        noStroke();
        rect(0.0f, height - 10 - 3, width, 13);
        fill(255);
        text(getString(R.string.Orbit_Simulator_for_Android), width / 2.0f,
                height - 1);
    }

    private String createFilename() {
        String outPath = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "OrbitSimulator" + File.separator + "OS" + nf(1, 5) + ".png";
        boolean found = false;
        int b = 1;
        int digits = 5;
        while (!found) {
            outPath = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "OrbitSimulator" + File.separator + "OS" + nf(b, digits) + ".png";
            if (!new File(savePath(outPath)).exists()) {
                found = true;
            } else if (b > 99999) {
                digits++;
                b = 1;
            }
            b++;
        }
        return outPath;
    }

    private void rescanMedia(File file) {
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    private String generateAltFilename() {
        String filename = "OS_" + dateStringForFile() + ".png";
        try {
            openFileOutput(filename, Context.MODE_PRIVATE).close();
        } catch (Throwable t) {
            Crashlytics.logException(t);
        }
        return filename;
    }

    private void secureImageFrame() {
        try {
            image(frame, 0.0f, 0.0f);
        } catch (OutOfMemoryError oome) {
            Crashlytics.logException(oome);
        } catch (NullPointerException npe) {
            Crashlytics.logException(npe);
        }
    }


    private static void drawAllParticles() {
        if (w.collisions == 0) {
            for (int i = w.a.size() - 1; i >= 0; i--) {
                try {
                    w.a.get(i).paint();
                } catch (NullPointerException npe) {
                    Crashlytics.logException(npe);
                }
            }
        } else {
            if (w.volume) {
                // Heavy elements from the end of the list first, then the light ones from the start
                for (int i = w.a.size() - 1; i >= 0; i--) {
                    final Asteroid asteroid = w.a.get(i);
                    try {
                        if (asteroid.mass >= maxMass * 2) {
                            asteroid.paint();
                        } else
                            break;
                    } catch (NullPointerException npe) {
                        Crashlytics.logException(npe);
                    }
                }
                for (int i = 0; i < w.a.size(); i++) {
                    final Asteroid asteroid = w.a.get(i);
                    try {
                        if (asteroid.mass < maxMass * 2) {
                            asteroid.paint();
                        } else
                            break;
                    } catch (NullPointerException npe) {
                        Crashlytics.logException(npe);
                    }
                }
            } else {
                for (int i = 0; i < w.a.size(); i++) {
                    try {
                        w.a.get(i).paint();
                    } catch (NullPointerException npe) {
                        Crashlytics.logException(npe);
                    }
                }
            }
        }
    }
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	private int getClosestIndex() 
	{
		PVector temp = new PVector(mouseX, mouseY);
		temp = screenToSim(temp);
		previous = temp;
		int index = 0;
		float distance = dist(temp.x, temp.y, (float)w.a.get(0).xPos, (float)w.a.get(0).yPos);
		for (int c = 0; c < w.a.size(); c ++)
		{
			Asteroid a = w.a.get(c);
			float testDis = dist(temp.x, temp.y, (float)a.xPos, (float)a.yPos);
			if (testDis < distance)
			{
				index = c;
				distance = testDis;
			}
		}
		return index;
	}
	
	
	
	private void confirmPhoto()
	{
		photoDone = true;
		saveStats();
		secureImageFrame();
		displayMessage();
	}
	
	
	
	private void exitPhotoMode() //to the working interface
	{
		display(GAME);
		screenOn();
		secureImageFrame();
		displayMessage();
		checkModes();
		photoDone = false;
	}
	
	
	
	
	private double[] getForceToUse(double distance, PVector position, double G, 
			Asteroid a, Asteroid b, boolean belowThresh)
	{
		double[] toReturn = new double[2];
		
		if (w.equations)
		{
			distance *= distance;
		}
		
		int negation = -1;
		double acc = w.acceleration;
		if (w.earth && belowThresh && w.collisions == 1)
			acc = w.accelerationBase;
		else
			negation = (w.inverted ? -1 : 1);
		
		toReturn[0] = (position.x * w.magnitude) * G * acc * negation * (b.trueMass * a.trueMass / distance);
		
		toReturn[1] = (position.y * w.magnitude) * G * acc * negation * (b.trueMass * a.trueMass / distance);
		
		return toReturn;
	}
	
	
	
	
	
	private void resetFrame()
	{
		frame = createImage(width, height, 3);
		frame.loadPixels();

		int len = frame.pixels.length;
		for (int h = 0; h < len; h ++)
		{
			if (!w.volume)
				frame.pixels[h] = backgroundColour;
			else
				frame.pixels[h] = color(0);
		}
		frame.updatePixels();
	}
	
	
	
	private void drawBasic(double x, double y, float distX, float distY, int off)
	{
		if (!w.backgroundOn) //if the background is off, then use regular
		{
			secureLine((float)x + off, (float)y + off, (float)(x - distX) + off, (float)(y - distY) + off);
		}
		else
		{
			secureLine((float)x + off, (float)y + off, (float)( (x - (distX / 2.0f))) + off, 
					(float)((y - (float)(distY / 2.0f)) + off));
		}
	}
	
	
	
	
	
	private void exitInfo()
	{
		display(GAME);
		screenOn();
		checkModes();
		if (!w.backgroundOn) //can only do this if background is off!
			secureImageFrame();

	}
	
	
	
	
	private void setVectorAndSpeedLock()
	{
		if (w.lockToElement && w.elementToLock != null)
		{
			setVectorToLockElt();
		}
		else if (w.lockToSmart)
		{
			setVectorToLockSmart();
		}
		else
		{
			vectorToLock = new PVector(width / 2.0f, height / 2.0f);
			vectorToLockSpeed = new PVector(0,0);
		}
	}
	
	
	
	
	
	
	private void frameAndPause()
	{
		try 
		{
			loadPixels();
			frame = get();
		
			if (frame != null)
			{
				int currentMilli = millis();
				int timeElapsed = currentMilli - timeMessage;
				
				if (messageDuration - timeElapsed >= 0)
				{
					frame.set(repaintMessage.x, repaintMessage.y, repaintMessage.square);
				}
			}
		}
		catch (Throwable e)
		{
			Crashlytics.logException(e);
		}
		

		
	
	}
	
	
	
	private String dateStringForFile()
	{
		String savePre = nf(year(), 4);//gets the date
		savePre += nf(month(), 2);
		savePre += nf(day(), 2);
		savePre += nf(hour(), 2);
		savePre += nf(minute(), 2);
		savePre += nf(second(), 2);
		return savePre;
	}
	
	
	
	private boolean isInside(int x, int y, int[] coords)
	{
		return (x > coords[0] && y > coords[1] && x < coords[2] && y < coords[3]);
	}
	
	
	
	private int inverseFontSize(int baseScore)
	{
		float total = sqrt(width * height);
		return (int)(total / baseScore);
	}
	
	
	
	private void setSavedFilenameAndImage()
	{
		savedFilename = savedFilenames.get(savedCurrent);
		preloadImage = loadImage(
				savedFilename.substring(0, savedFilename.length() - 4) + ".png");
	}
	
	
	
	
	
	private double weightMulti()
	{
		return (1.0f - (float)((w.scaleFactor - 1.0f) * 
				(w.scaleFactor - 1.0f) * 
				(w.scaleFactor - 1.0f)) * 8.0f);
	}
	
	
	
	private void connectBilling()
	{
		runOnUiThread(new runnableConnectBilling());
	}
	
	
	
	private void connectedBilling()
	{

        List<String> skuList = new ArrayList<> ();
        skuList.add("unlockgravityplayground");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        
        
        SkuDetailsResponseListener mListener = new SkuDetailsResponseListener()
        {
			@Override
			public void onSkuDetailsResponse(int responseCode, List skuDetailsList) 
			{
				
				
				billingSup = (responseCode == 0 && skuDetailsList != null);
				
				
				sm.replaceMenu(prepareMainMenu());
				
				restoreUnlock();
			}
        };
        
        
        mBillingClient.querySkuDetailsAsync(params.build(), mListener);
        
   
	}
	
	
	private void tryUnlock2018()
	{
		initiatePurchaseFlow("unlockgravityplayground", BillingClient.SkuType.INAPP);
	}
	
	
	private void tryDonate2018()
	{
		initiatePurchaseFlow("donateorbsim", BillingClient.SkuType.INAPP);
	}
	

    public void initiatePurchaseFlow(final String skuId, final String billingType) 
    {
         List<String> skuList = new ArrayList<> ();
         skuList.add(skuId);
         SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(billingType).build();
         mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() 
         {
             @Override
             public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) 
             {
                 // nothing to buy when the query failed or returned no product
                 if (skuDetailsList == null || skuDetailsList.isEmpty())
                 {
                     return;
                 }
             	
                 BillingFlowParams purchaseParams = 
                		 BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();
                 
                 
                 mBillingClient.launchBillingFlow(gravity_playground_main.this, purchaseParams);
             }
         });
    }


    private void executeServiceRequest(Runnable runnable) {
        if (billingSup) 
        {
        	try
        	{
        		runnable.run();
        	}
        	
        	catch (Exception e)
        	{
        		Crashlytics.logException(e);
        	}
          
        }
   
    }


	@Override
	public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) 
	{
	    releasePayButtons();
        if (responseCode == BillingClient.BillingResponse.OK
                && purchases != null) 
        {
            for (int h = 0; h < purchases.size(); h++)
            {
                Purchase purchase = purchases.get(h);
                
                handlePurchase(purchase);
                
            }
        }
	}
	
	
	
	public void queryPurchases() 
	{
	    Runnable queryToExecute = new Runnable() {
	        @Override
	        public void run() 
	        {
	            Purchase.PurchasesResult purchasesResult = 
	            		mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
	            
	            if (purchasesResult.getResponseCode() == BillingClient.BillingResponse.OK)
	            {
	            	onQueryPurchasesFinished(purchasesResult);
	            }
	        }
	    };

	    executeServiceRequest(queryToExecute);
	}
	
	
	  
	private void onQueryPurchasesFinished(Purchase.PurchasesResult result) 
	{
	    // Have we been disposed of in the meantime? If so, or bad result code, then quit
	    if (mBillingClient == null || result.getResponseCode() != BillingClient.BillingResponse.OK) 
	    {
	        return;
	    }
	    
	    onPurchasesUpdated(BillingClient.BillingResponse.OK, result.getPurchasesList());
	    
	    return;
	}
	
	
	private void handlePurchase(Purchase purchase) 
	{
	    String initString = purchase.getOriginalJson();
	    String initSig = purchase.getSignature();
	    boolean signatureValid = verifyValidSignature(initString, initSig);

	    if (!signatureValid) 
	    {
	        return;
	    }
	    
	    
	    

	    if (purchase.getSku().equals("unlockgravityplayground"))
	    {
	    	 unlock();
	    }
	    else if (purchase.getSku().equals("donateorbsim"))
	    {
	    	 donate();
             
             ConsumeResponseListener listener = new ConsumeResponseListener()
             {
				@Override
				public void onConsumeResponse(int responseCode, String purchaseToken) 
				{
					
					
				}
             };
             
             
             mBillingClient.consumeAsync(purchase.getPurchaseToken(), listener);
	    }
	   
	}
	
	
	
	private boolean verifyValidSignature(String initString, String initSig)
	{
	    try 
	    {
	        return verifyPurchase("YOUR_BASE64_ENCODED_PUBLIC_KEY", 
	        		initString, initSig);
	    } 
	    catch (IOException e) 
	    {
	        Crashlytics.logException(e);
	        return false;
	    }
	}
	
	
	
	public static PublicKey generatePublicKey(String encodedPublicKey) throws IOException 
	{
	    try 
	    {
	        byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
	        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
	        return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
	    } 
	    catch (NoSuchAlgorithmException e)
	    {
	        throw new RuntimeException(e);
	    } 
	    catch (InvalidKeySpecException e) 
	    {
	        throw new IOException(e);
	    }
	}
	
	
	
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) 
			throws IOException 
	{
	    if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) 
	    {
	        return false;
	    }
	    PublicKey key = generatePublicKey(base64PublicKey);
	    return verify(key, signedData, signature);
	}
	
	
	
	public static boolean verify(PublicKey publicKey, String signedData, String signature) 
	{
	    try 
	    {
	        Signature sig = Signature.getInstance("SHA1withRSA");
	        sig.initVerify(publicKey);
	        sig.update(signedData.getBytes());
	        return sig.verify(Base64.decode(signature, Base64.DEFAULT));
	    } 
	    catch (NoSuchAlgorithmException e) 
	    {
	        Crashlytics.logException(e);
	    } 
	    catch (InvalidKeyException e) 
	    {
	        Crashlytics.logException(e);
	    } catch (SignatureException e) 
	    {
	        Crashlytics.logException(e);
	    }
	    return false;
	}

	
	
	private Runnable runnableAction(String action) {
		if (action == null) return null;
		class runnableAction implements Runnable { 
			public void run() {
		  			switch (action) {

					case "loadWorldButton":
						boolean loaded = w.loadWorld();
						display(ELEMENTS_MENU);
						menuHelp = loaded ? getString(R.string.World_loaded) : "";
						sm.draw();
						break;
					case "randomWorldButton":
						display(LOAD_RANDOM_WORLD);
						chooseSaver();
						frame = null;
						reDraw();
						initialiseSavers(saverKind, true);
						loadSaver(true);
						createUI();
						display(GAME);
						analyticsLevel("randomWorld");
						break;
					case "previousWorldButton":
						try {
							savedCurrent--;
							if (savedCurrent < 0)
								savedCurrent = savedCurrent
										+ savedFilenames.size();
							setSavedFilenameAndImage();
						} catch (NullPointerException npe) {
							Crashlytics.logException(npe);
						}
						break;
					case "nextWorldButton":
						try {
							savedCurrent++;
							if (savedCurrent >= savedFilenames.size())
								savedCurrent = savedCurrent
										- savedFilenames.size();
							setSavedFilenameAndImage();
						} catch (NullPointerException npe) {
							Crashlytics.logException(npe);
						}
						break;
					case "confirmDeleteWorldButton":
						String path = getFilesDir().getAbsolutePath();
						new File(path, savedFilename).delete();
						new File(path, savedFilename.substring(0,
								savedFilename.length() - 4)
								+ ".png").delete();
						int previousSaved = savedCurrent;
						preloadWorlds();
						if (savedFilenames.size() > 0) {
							try {
								savedCurrent = previousSaved - 1;
								if (savedCurrent < 0)
									savedCurrent = savedCurrent
											+ savedFilenames.size();
								setSavedFilenameAndImage();
								display(LOAD_WORLDS);
							} catch (NullPointerException npe) {
								Crashlytics.logException(npe);
								display(ELEMENTS_MENU);
							}
						} else {
							preloadWorlds();
							preloadImage = null;
							display(LOAD_WORLDS);
						}
						menuHelp = getString(R.string.World_deleted);
						break;
					case "invertedToggle":
						menuHelp = getString(R.string.Attract_or_repel);
						w.inverted = !w.inverted;
						data[13] = "true";
						checkModes();
						break;
					case "paperOption":
						menuHelp = getString(R.string.Flat_or_round_planets);
						w.volume = false;
						preButtonAction(-1, false);
						postButtonAction();
						break;
					case "realisticOption":
						menuHelp = getString(R.string.Flat_or_round_planets);
						w.volume = true;
						preButtonAction(1, false);
						postButtonAction();
						break;
					case "trailsToggle":
						w.backgroundOn = !w.backgroundOn;
						preButtonAction(-1, false);
						if (!w.backgroundOn) {
							data[4] = "true";
							menuHelp = getString(R.string.Patterns_are_visible);
						} else
							menuHelp = getString(R.string.Patterns_disappear);
						postButtonAction();
						break;
					case "lockToSmartButton":
						setVectorToLockSmart();
						preButtonAction(0, true);
						startLockToSmart = true;
						menuHelp = getString(R.string.Locked_to_average_position);
						postButtonAction();
						break;
					case "unlockFromButton":
						exitLockElement = true;
						menuHelp = getString(R.string.Unlocked_from_element);
						break;
					case "hardUnlockFromButton":
						hardExitLockElement = true;
						menuHelp = getString(R.string.Unlocked_from_element);
						break;
					case "lockToButton":
						if (w.walls == 0) {
							if (w.earth)
								menuHelp = getString(R.string.Remove_earth_gravity);
							else {
								display(LOCK_TO);
							}
						} else {
							menuHelp = getString(R.string.Set_edges_to_infinite_first);
						}
						break;
					case "locktoEltButton":
						if (w.a.size() < 1)
							menuHelp = getString(R.string.Theres_nothing_to_lock_to);
						else {
							preButtonAction(-1, false);
							display(LOCK_TO_ONE);
							menuHelp = getString(R.string.Choose_element);
							postButtonAction();
						}
						break;
					case "leftColour":
						preButtonAction(15, true);
						menuHelp = getString(R.string.Choose_your_favourite_hue);
						w.colourBias = constrain(w.colourBias - 20, 0, 240);
						postButtonAction();
						break;
					case "rightColour":
						preButtonAction(15, true);
						menuHelp = getString(R.string.Choose_your_favourite_hue);
						w.colourBias = constrain(w.colourBias + 20, 0, 240);
						postButtonAction();
						break;
					case "leftZoom":
						preButtonAction(16, true);
						menuHelp = getString(R.string.You_can_see_more_space);
						scaleFactor(constrain(w.scaleFactor / 2, 1f / 32, 1));
						doDeleteOffLimits = true;
						postButtonAction();
						break;
					case "rightZoom":
						preButtonAction(16, true);
						menuHelp = getString(R.string.You_can_see_more_space);
						scaleFactor(constrain(w.scaleFactor * 2, 1f / 32, 1));
						doDeleteOffLimits = true;
						postButtonAction();
						break;
					case "leftTime":
						menuHelp = getString(R.string.Can_affect_performance);
						w.timeMag = (int) constrain(w.timeMag / 2f, 1,
								pow(2, 6));
						break;
					case "rightTime":
						menuHelp = getString(R.string.Can_affect_performance);
						w.timeMag = (int) constrain(w.timeMag * 2, 1,
								pow(2, 6));
						break;
					case "leftMagnitude":
						menuHelp = getString(R.string.Less_force_is_more_accurate);
						w.magnitude = constrain(w.magnitude / 2,
								1f / (pow(2, 6)), pow(2, 8));
						data[14] = "true";
						checkModes();
						break;
					case "rightMagnitude":
						menuHelp = getString(R.string.Less_force_is_more_accurate);
						w.magnitude = constrain(w.magnitude * 2,
								1f / (pow(2, 6)), pow(2, 8));
						data[14] = "true";
						checkModes();
						break;
					case "infiniteOption":
						w.walls = 0;
						menuHelp = getString(R.string.Objects_can_escape_the_screen);
						break;

					case "wallsOption":
						w.walls = 1;
						doDeleteOffLimits = true;
						menuHelp = getString(R.string.Objects_stay_on_screen);
						break;
					case "repeatOption":
						w.walls = 2;
						menuHelp = getString(R.string.Things_appear_in_the_other_side);
						break;
					case "overlapOption":
						w.collisions = 0;
						data[2] = "true";
						checkModes();
						menuHelp = getString(R.string.Objects_dont_crash_less_accurate);
						break;
					case "mergeOption":
						w.collisions = 2;
						menuHelp = getString(R.string.Two_objects_become_one);
						break;
					case "collideOption":
						w.collisions = 1;
						menuHelp = getString(R.string.Objects_bounce_with_each_other);
						break;
					case "zerogOption":
						w.acceleration = 0;
						w.earth = false;
						sensor.stop();
						menuHelp = getString(R.string.No_gravity_force);
						break;
					case "earthOption":
						w.acceleration = 0;
						w.earth = true;
						doDeleteOffLimits = true;
						sensor.start();
						data[5] = "true";
						menuHelp = getString(R.string.Objects_fall_to_the_ground);
						break;
					case "gravitationOption":
						w.acceleration = w.accelerationBase;
						menuHelp = getString(R.string.Objects_attract_each_other);
						w.equations = true;
						break;
					case "patternsOption":
						w.equations = false;
						menuHelp = getString(R.string.Beautiful_fictional_patterns);
						break;
					case "audioToggle":
						if (!muted) {
							menuHelp = getString(R.string.App_muted);
						} else {
							menuHelp = getString(R.string.App_unmuted);
						}
						muted = !muted;
						break;
					case "drawIntro":
						drawIntro();
						break;
					case "menuBack":
						if (exiting) {
							exiting = false;
							moveTaskToBack(true);
						} else {
							exiting = true;
							menuHelp = getString(R.string.Press_BACK_again_to_exit);
							if (!unlocked)
								preDisplayinterstitial();
						}
						break;
					case "saverBack":
						saverOffPending = true;
						saverIdle = millis();
						break;
					case "menuMenuBut":
						display(GAME);
						screenOn();
						if (!w.backgroundOn)
							secureImageFrame();
						break;
					case "elementsButton":
						preloadWorlds();
						display(ELEMENTS_MENU);
						break;
					case "otherMenuBut":
						display(MAIN_MENU);
						reportElementCount(asteroidCount);
						screenOff();
						break;
					case "galleryButton":
						showGallery();

						break;
					case "achievementsButton":
						launchAchievements();
						screenOff();
						break;
					case "unlockButton":
						if (unlockTabPresent()) {
							tryUnlock();
						}
						break;
					case "rateButton":
						data[18] = "true";
						checkModes();
						rate();
						break;
					case "moreGamesButton":
						data[19] = "true";
						checkModes();
						analyticsSocial("moregames");
						try {
							if (blackBerry) {
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("https://appworld.blackberry.com/webstore/vendor/VENDOR_ID/")));
							}
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("market://dev?id=DEVELOPER_ID&referrer=utm_source%3DOrbitSimulator")));
						} catch (Throwable t) {
							try {
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID&referrer=utm_source%3DOrbitSimulator")));
							} catch (ActivityNotFoundException e) {
								Crashlytics.logException(e);
							}
						}
						break;
					case "exitAndLoadWorld":
						if (!savedFilename.equals(""))
							w.loadWorld();
						// And then exit screen
						exitInfo();
						break;
					case "saveWorldButton":
						w.saveWorld();
						menuHelp = getString(R.string.World_saved);
						break;
					case "galleryPhotoButton":
						data[17] = "true";
						checkModes();
						photoTime = millis();
						photoDone = false;
						display(GALLERY_PHOTO);
						screenOff();
						break;
					case "savePhotoButton":
						photoTime = millis();
						photoDone = false;
						display(SAVE_PHOTO);
						screenOff();
						break;
					case "sharePhotoButton":
						photoTime = millis();
						photoDone = false;
						display(SHARE_PHOTO);
						screenOff();
						break;
					case "lockToOneBack":
						display(VISUALS_MENU);
						break;
					case "deleteOneButton":
						display(DELETE_ONE);
						reDraw();
						menuHelp = getString(R.string.Delete_element_Back_for_none);
						break;
					case "deleteLastOneButton":
						Asteroid latest = w.a.get(0);
						for (int i = 0; i < w.a.size(); i++) {
							Asteroid element = w.a.get(i);
							if (element.creation > latest.creation)
								latest = element;
						}
						w.visualWeight -= latest.mass * latest.mass;
						if (w.elementToLock != null && latest == w.elementToLock
								&& w.lockToElement) {
							exitLockElement = true;
						}
						w.a.remove(latest);
						menuHelp = getString(R.string.Latest_element_deleted);
						postButtonAction();
						break;
					case "deleteAllButton":
						w.a = new ArrayList<Asteroid>();
						w.visualWeight = 0;
						try {
							resetFrame();
						} catch (OutOfMemoryError oome) {
							Crashlytics.logException(oome);
						}
						if (w.lockToElement)
							exitLockElement = true;
						resetLockToSmart(true);
						menuHelp = getString(R.string.All_elements_deleted);
						sm.draw();
						analyticsLevel("blank");
						break;
					case "infoBack":
						display(MAIN_MENU);
						screenOff();
						break;
					case "infoFirstTimeOut":
						startGame();

						break;
					case "exitInfoB":
						exitInfo();
						break;
					case "loadWorldsBack":
						preloadWorlds();
						display(ELEMENTS_MENU);
						break;
					case "gameMenuBut":
						reportElementCount(asteroidCount);
						loadMenu = true;
						break;
					case "gameBack":
						reportElementCount(asteroidCount);
						loadMenu = true;
						break;
					case "gameDraw":
						gameAndSaver();
						if (!everUsedMenu && !loadMenu) {
							textAlign(RIGHT, BOTTOM);
							textSize(inverseFontSize(38));
							fill(fontColour);
							text(getString(R.string.menu), (int) (0.07 * width),
									(int) (0.07 * height));
						}
						common();
						break;
					case "saverDraw":
						gameAndSaver();
						common();
						saverTypes();
						break;
					case "pickOneMenu":
						common();
						menuHelp(false);
						break;
					case "oneWorldMenu":
						common();
						try {
							if (preloadImage != null)
								image(preloadImage, 0, 0);
							else
								image(frame, 0, 0);
						} catch (OutOfMemoryError oome) {
						    Crashlytics.logException(oome);
						} catch (NullPointerException npe) {
						    Crashlytics.logException(npe);
						}
						break;
					case "commonMenu":
						common();
						break;
					case "savePhoto":
						photo("save");
						break;
					case "sharePhoto":
						photo("share");
						break;
					case "galleryPhoto":
						photo("gallery");
						break;
					case "infoFirstTimeMouse":
						if (isInside(mouseX, mouseY, infoCorners("right"))) {
							startGame();
						} else if (isInside(mouseX, mouseY, infoCorners("left"))) {
							launchTutorial();
						}
						break;
					case "infoMouse":
						if (isInside(mouseX, mouseY, infoCorners("right"))) {
							exitInfo();
							break;
						} else if (isInside(mouseX, mouseY, infoCorners("left"))) {
							launchTutorial();
							break;
						} else {
							if (!isInside(mouseX, mouseY, infoCorners("window")))
								exitInfo();
							break;
						}
					case "saverMouse":
						saverOff();
						break;
					case "lockToOneMouse":
						int lockIndex = getClosestIndex();
						data[20] = "true";
						checkModes();
						lockToElement(lockIndex);
						display(LOCK_TO);
						menuHelp = getString(R.string.Locked_to_element);
						postButtonAction();
						break;
					case "deleteOneMouse":
						int deleteIndex = getClosestIndex();
						if (w.lockToElement && w.elementToLock != null
								&& w.a.get(deleteIndex) == w.elementToLock)
							exitLockElement = true;
						w.visualWeight -= w.a.get(deleteIndex).mass
								* w.a.get(deleteIndex).mass;
						w.a.remove(deleteIndex);
						display(ELEMENTS_MENU);
						menuHelp = getString(R.string.Element_deleted);
						postButtonAction();
						break;
					case "drawInfo":
						common();
						secureImageFrame();
						if (!w.volume)
							fill(30);
						else
							fill(100);
						noStroke();
						rectMode(CORNERS);
						rect(width / 10f + shadow, height / 10f + shadow, width
								- (width / 10f) + shadow, height
								- (height / 10f) + shadow);
						fill(backgroundColour);
						rect(width / 10f, height / 10f, width - (width / 10f),
								height - (height / 10f));
						textAlign(CENTER, TOP);
						int titleSize = (int) (inverseFontSize(27) * 0.95f);
						textSize(titleSize);
						fill(fontColour);
						text(getString(R.string.ORBIT_SIMULATOR), width / 2f,
								height / 10f * 1.5f);
						text(getString(R.string.help), width / 2f, height / 10f
								* 1.6f + titleSize * 1.5f);
						textSize((int) (1.2f * inverseFontSize(25)));
						textAlign(CENTER, CENTER);
						int[] leftT = infoCorners("leftT");
						int[] rightT = infoCorners("rightT");
						text(getString(R.string.TUTORIAL), leftT[0], leftT[1]);
						text(getString(R.string.OK), rightT[0], rightT[1]);
						rectMode(CENTER);
						noFill();
						strokeWeight(1);
						stroke(fontColour);
						rectMode(CORNERS);
						int[] left = infoCorners("left");
						int[] right = infoCorners("right");
						rect(left[0], left[1], left[2], left[3]);
						rect(right[0], right[1], right[2], right[3]);
						rectMode(CORNER);
						break;
				}
			}
		}
		return new runnableAction();
	}

    private Callable<Boolean> callableBoolean(final String name) {
        if (name == null) {
            return null;
        }
        class callableBoolean implements Callable<Boolean> {
            @Override
            public Boolean call() {
                switch (name) {
                    case "activeAchievements":
                        return gameCircleReady || ggIsSignedIn();
                    case "activePurchase":
                        return !buying;
                    case "activeSound":
                        return !muted;
                    case "activeInverted":
                        return w.inverted;
                    case "activeTrails":
                        return !w.backgroundOn;
                    case "activeLockMenu":
                        return w.walls == 0 && !w.earth;
                    case "activeLockSmart":
                        return w.walls == 0 && !w.earth && !w.lockToSmart;
                    case "activeLockToElt":
                        return w.a.size() > 0 && w.walls == 0 && !w.earth;
                    case "activeUnlockFrom":
                        return w.lockToElement || w.lockToSmart;
                    case "ActiveElements":
                        return w.a.size() > 0;
                    case "ActiveLoadWorld":
                        return savedFilenames.size() > 0;
                    case "ActiveLoadMultipleWorlds":
                        return savedFilenames.size() > 1;
                }
                return true;
            }
        }
        return new callableBoolean();
    }

    private static Callable<Float> callableFloat(final String name) {
        if (name == null) {
            return null;
        }
        class callableFloat implements Callable<Float> {
            @Override
            public Float call() {
                switch (name) {
                    case "percentZoom": {
                        float n = 0, zoom = w.scaleFactor;
                        while (zoom < 1) {
                            zoom *= 2;
                            n--;
                        }
                        return map(n, -5, 0, 0, 1);
                    }
                    case "defaultZoom":
                        return 1f;
                    case "percentMagnitude":
                        return magnitudeToPercent(w.magnitude);
                    case "defaultMagnitude":
                        return magnitudeToPercent(1);
                    case "percentTime": {
                        float n = 0, time = w.timeMag;
                        while (time >= 1) {
                            time /= 2;
                            n++;
                        }
                        return map(n, 1, 7, 0, 1);
                    }
                    case "defaultTime":
                        return 0f;
                    case "percentColour":
                        return map(w.colourBias, 0, 240, 0, 1);
                    case "defaultColour":
                        return 0f;
                }
                return 0f;
            }
        }
        return new callableFloat();
    }

    private static Callable<Integer> callableInt(final String name) {//index of the option selected in a multiple-choice menu item
        if (name == null) {
            return null;
        }
        class callableInt implements Callable<Integer> {
            @Override
            public Integer call() {
                switch (name) {
                    case "selectForces":
                        if (w.acceleration != w.accelerationBase || !w.equations) {
                            if (w.acceleration == w.accelerationBase && !w.equations) {
                                return 1;
                            } else if (w.earth && w.acceleration == 0) {
                                return 2;
                            } else if (!w.earth && w.acceleration == 0) {
                                return 3;
                            }
                        }
                        break;
                    case "selectCrashes":
                        switch (w.collisions) {
                            case 0:
                                return 2;
                            case 2:
                                return 1;
                            default:
                                break;
                        }
                        break;
                    case "selectLooks":
                        return w.volume ? 1 : 0;
                    case "selectEdges":
                        switch (w.walls) {
                            case 0:
                                return 2;
                            case 2:
                                return 1;
                        }
                }
                return 0;
            }
        }
        return new callableInt();
    }

    private static Float magnitudeToPercent(float magnitude) {
        float n = 0;
        while (magnitude > 1) {
            magnitude /= 2;
            n++;
        }
        while (magnitude < 1) {
            magnitude *= 2;
            n--;
        }
        return map(n, -6, 8, 0, 1);
    }

    private Menu prepareMainMenu() {//return default list of general menu buttons
        ArrayList<Button> list = new ArrayList<Button>();

        list.add(new LinkButton(getString(R.string.HELP), INFO, null));
        list.add(new LinkButton(getString(R.string.FORCES), FORCES_MENU, null));
        list.add(new LinkButton(getString(R.string.VISUALS), VISUALS_MENU, null));
        list.add(new LinkButton(getString(R.string.PHOTO), PHOTO_MENU, null));
        list.add(new ToggleButton(getString(R.string.SOUND), "audioToggle", "activeSound"));
        list.add(new Button(getString(R.string.ELEMENTS), "elementsButton", null, false));
        list.add(new Button(getString(R.string.GALLERY), "galleryButton", null, false));
        list.add(new ToggleButton(getString(R.string.ACHIEVEMENTS), "achievementsButton", "activeAchievements"));

        //for removing ads/donating
        if (unlockTabPresent()) {
            list.add(new ToggleButton(unlocked ? getString(R.string.DONATE) : getString(R.string.REMOVE_ADS), "unlockButton", "activePurchase"));
        }

        list.add(new Button(getString(R.string.RATE), "rateButton", null, false));
        list.add(new Button(getString(R.string.MORE_GAMES), "moreGamesButton", null, false));

        Button[] buttonArray = list.toArray(new Button[list.size()]);
        return new Menu("exitInfoB", buttonArray, true);
    }

    private Runnable backable(final int backID) {//runnable that displays the given screen
        class backable implements Runnable {
            @Override
            public void run() {
                display(backID);
            }
        }

        return new backable();
    }

    private void preButtonAction(int element, boolean checkModes) {//call before handling menu button action
        repaintMessageFlag = false;
        repaint = false;

        if (element >= 0 && element < data.length) {
            data[element] = "true";
        }
        if (checkModes) {
            checkModes();
        }
    }

    private void postButtonAction() {//call after handling menu button action
        reDraw();
        sm.draw();
    }


    // Label constants to make linking the intent buttons to their menus easier
    private static final String SELECT_FORCES_LABEL = "selectForces", SELECT_CRASHES_LABEL = "selectCrashes", SELECT_EDGES_LABEL = "selectEdges", SELECT_LOOKS_LABEL = "selectLooks";








    private void loadSaver(boolean wait) {

        if (saverKind == 1) {
            int np = wait ? limit / 7 : 1;

            for (int i = 0; i < np; i++) {
                if (w.a.size() < limit / 7) {
                    int mass = (int) random(initialMass, initialMass * 2.5f);
                    double xPos = random(0, width);
                    double yPos = random(0, height);
                    float xSpeed = random(1, 40);
                    double ySpeed = random(-4, 4);
                    potentialAsteroid = new Asteroid(mass, xPos, yPos, xSpeed, ySpeed);
                    createAsteroid(potentialAsteroid, wait);
                }
            }

            // Check if saver is going very large
            for (int j = 0; j < w.a.size(); j++) {
                Asteroid a = w.a.get(j);
                if (!wait && a.mass > maxMass / 2) {
                    saverOff();
                    saverOn();
                    return;
                }
            }
        } else if (saverKind == 2) {
            int np = 1, o = 1;

            if (wait) {
                np = (limit / 20 + 12) * 2;
                o = 2;
            }

            for (int i = 0; i < np; i++) {
                // Create supervisor asteroid
                if (w.a.size() == 0) {
                    int mass = maxMass / 2;
                    double xPos = width / 2.0f;
                    double yPos = height / 2.0f;
                    potentialAsteroid = new Asteroid(mass, xPos, yPos, 0.0, 0.0);
                    createAsteroid(potentialAsteroid, wait);
                } else if (w.a.size() < (limit / 20 + 12) * o) {
                    if ((int) random(0, 2) == 1) {
                        int mass = (int) random(initialMass, initialMass * 3.0f);
                        double xPos = width / 2.0f;
                        double yPos = random(0, height / 4.0f);
                        double xSpeed = sqrt(width * height) * random(6, 10) / 700.0f;
                        potentialAsteroid = new Asteroid(mass, xPos, yPos, xSpeed, 0.0);
                    } else {
                        int mass = (int) random(initialMass, initialMass * 3.0f);
                        double xPos = width / 2.0f;
                        double yPos = height - random(0, height / 4.0f);
                        double xSpeed = -(sqrt(width * height) * random(6, 10)) / 700.0f;
                        potentialAsteroid = new Asteroid(mass, xPos, yPos, xSpeed, 0.0);
                    }
                    createAsteroid(potentialAsteroid, wait);
                }
            }

            // Work out if there is just one very large mass existing
            int max = 0;
            int index = 0;
            for (int i = 0; i < w.a.size(); i++) {
                Asteroid a = w.a.get(i);
                if (a.mass > max) {
                    max = a.mass;
                    index = i;
                }
            }

            // Restart saver if mass greatly exceeds maximum or is centred very far from mass
            if (!wait && (w.a.get(index).mass > maxMass + maxMass / 3 || Math.abs(width / 2.0f - w.a.get(index).xPos) > width / 3
                    || Math.abs(height / 2 - w.a.get(index).yPos) > height / 3)) {
                saverOff();
                saverOn();
            }
        } else if (saverKind == 3) {
            int np = 1;

            if (wait) {
                np = 2;
            }

            for (int i = 0; i < np; i++) {
                // Create supervisor asteroid
                if (w.a.size() == 0) {
                    int mass = maxMass;
                    double xPos = width / 4.0f;
                    double yPos = height / 2.0f;
                    double xSpeed = sqrt(width * height) / 280.0f * random(-20, 20);
                    double ySpeed = sqrt(width * height) / 280.0f * random(-20, 20);
                    potentialAsteroid = new Asteroid(mass, xPos, yPos, xSpeed, ySpeed);
                    createAsteroid(potentialAsteroid, wait);
                } else if (w.a.size() == 1) {
                    int mass = maxMass / 2;
                    double xPos = width - width / 4.0f;
                    double yPos = height / 2.0f;
                    float xSpeed = sqrt(width * height) / 280.0f * random(-40, 40);
                    double ySpeed = sqrt(width * height) / 280.0f * random(-40, 40);
                    potentialAsteroid = new Asteroid(mass, xPos, yPos, xSpeed, ySpeed);
                    createAsteroid(potentialAsteroid, wait);
                }
            }

            // Make sure is moving with sufficient momentum
            PVector acceleration = new PVector((float) w.a.get(0).xSpeed, (float) w.a.get(0).ySpeed);

            if (!wait && abs(acceleration.mag()) < 0.3f) {
                saverOff();
                saverOn();
            }
        } else if (saverKind == 4) {
            int np = 1;

            if (wait) {
                np = (int) (limit * 0.5);
            }

            for (int i = 0; i < np; i++) {
                // Stop creating new particles once running at 60% capacity
                if (w.visualWeight / maxVisualWeight < 0.6) {
                    if (w.a.size() < limit * 0.5 && (millis() - saverIdle < 90000 || wait)) {
                        if ((int) random(0, 20) == 5) {
                            int mass = (int) random(initialMass, maxMass / 2.0f);
                            double xPos = width / 16.0f;
                            double yPos = height - height / 8.0f;
                            double xSpeed = sqrt(width * height) * random(3, 8) / 180.0f;
                            double ySpeed = -(sqrt(width * height) * random(5, 12) / 180.0f);
                            potentialAsteroid = new Asteroid(mass, xPos, yPos, xSpeed, ySpeed);
                            createAsteroid(potentialAsteroid, wait);
                        }
                    }
                }
            }

            if (!wait && (w.a.size() >= limit * 0.5 || millis() - saverIdle >= 90000)) {
                saverOff();
                saverOn();
            }
        } else if (saverKind == 5) {
            int np = wait ? 3 : 1;

            for (int i = 0; i < np; i++) {
                if (w.a.size() == 0) {
                    int mass = (int) (maxMass / 2.2f);
                    double xPos = width / 8.0f;
                    double yPos = random(0, height);
                    potentialAsteroid = new Asteroid(mass, xPos, yPos, 0.0, 0.0);
                    createAsteroid(potentialAsteroid, wait);
                } else if (w.a.size() == 1) {
                    int mass = (int) (maxMass * 0.9f);
                    double xPos = width - width / 3.0f;
                    double yPos = random(0, height);
                    potentialAsteroid = new Asteroid(mass, xPos, yPos, 0.0, 0.0);
                    createAsteroid(potentialAsteroid, wait);
                } else if (w.a.size() == 2) {
                    int mass = maxMass / 8;
                    double xPos = width / 2.0f;
                    double yPos = random(0, height);
                    potentialAsteroid = new Asteroid(mass, xPos, yPos, 0.0, 0.0);
                    createAsteroid(potentialAsteroid, wait);
                }
            }

            if (!wait && millis() - saverIdle > 100000) {

                saverOff();
                saverOn();
            }
        } else if (saverKind == 6) {
            double v = rHeight * random(1, 4) / 700.0f;
            int np = wait ? 6 : 1;

            for (int i = 0; i < np; i++) {
                if (w.a.size() == 0) {
                    int mass = maxMass;
                    double xPos = width / 2.0f;
                    double yPos = height / 2.0f;
                    potentialAsteroid = new Asteroid(mass, xPos, yPos, 0.0, 0.0);
                    createAsteroid(potentialAsteroid, wait);
                } else if (w.a.size() < 6 && (millis() - saverIdle > w.a.size() * 1000 || wait)) {
                    if ((int) random(0, 2) == 1) {
                        int mass = (int) random(initialMass, initialMass * 3.0f);
                        double xPos = random(r0x, 0);
                        double yPos = height / 2.0f;
                        potentialAsteroid = new Asteroid(mass, xPos, yPos, 0.0, v);
                    } else {
                        int mass = (int) random(initialMass, initialMass * 3.0f);
                        double xPos = random(width, rWidth);
                        double yPos = height / 2.0f;
                        potentialAsteroid = new Asteroid(mass, xPos, yPos, 0.0, -v);
                    }
                    createAsteroid(potentialAsteroid, wait);
                }
            }

            if (!wait && millis() - saverIdle > 180000) {

                saverOff();
                saverOn();
            }
        } else if (saverKind == 7) {
            int np = wait ? 15 : 1;

            for (int a = 0; a < np; a++) {
                if (w.a.size() < 15) {
                    int mass = (int) random(initialMass, maxMass);
                    double xPos = width / 2.0f + random(-height / 2.0f, height / 2.0f);
                    double yPos = random(0, height);
                    potentialAsteroid = new Asteroid(mass, xPos, yPos, 0.0, 0.0);
                    createAsteroid(potentialAsteroid, wait);
                }
            }

            if (!wait && millis() - saverIdle > 50000) {
                saverOff();
                saverOn();
            }
        } else if (saverKind == 8) {
            int ms = constrain(7 * 4, 0, limit / 2);
            int np = wait ? ms : 1;

            for (int a = 0; a < np; a++) {
                if (w.a.size() < ms) {
                    int dis = (int) (height / 2 + random(-height / 4.0f, height / 4.0f));
                    int v = (int) (height / 50 + random(height / 50.0f));

                    if (w.visualWeight / maxVisualWeight < 0.75) {
                        if (w.a.size() % 4 == 0) {
                            int mass = (int) random(initialMass * 2, maxMass * 0.9f);
                            double xPos = width / 2.0f;
                            double yPos = height / 2.0f - dis;
                            potentialAsteroid = new Asteroid(mass, xPos, yPos, v, 0.0);
                            createAsteroid(potentialAsteroid, wait);
                        } else if (w.a.size() % 4 == 1) {
                            int mass = (int) random(initialMass * 2, maxMass * 0.7f);
                            double xPos = width / 2.0f + dis;
                            double yPos = height / 2.0f;
                            potentialAsteroid = new Asteroid(mass, xPos, yPos, 0.0, v);
                            createAsteroid(potentialAsteroid, wait);
                        } else if (w.a.size() % 4 == 2) {
                            int mass = (int) random(initialMass * 2, maxMass * 0.7f);
                            double xPos = width / 2.0f;
                            double yPos = height / 2.0f + dis;
                            potentialAsteroid = new Asteroid(mass, xPos, yPos, -v, 0.0);
                            createAsteroid(potentialAsteroid, wait);
                        } else if (w.a.size() % 4 == 3) {
                            int mass = (int) random(initialMass * 2, maxMass * 0.7f);
                            double xPos = width / 2.0f - dis;
                            double yPos = height / 2.0f;
                            potentialAsteroid = new Asteroid(mass, xPos, yPos, 0.0, -v);
                            createAsteroid(potentialAsteroid, wait);
                        }
                    }
                }
            }

            if (!wait && millis() - saverIdle > 50000) {
                saverOff();
                saverOn();
            }
        }
    }

    private void saverTypes() {

        int limitKept = asteroidCount;
        loadSaver(false);
        asteroidCount = limitKept;
    }

    private void drawIntro() {

        background(backgroundColour);

        // Measure text
        String temp = getString(R.string.ORBIT_SIMULATOR);
        textAlign(CENTER, CENTER);
        float len = inverseFontSize(12);
        textSize(len);
        fill(fontColour);
        text(temp, width / 2.0f, height / 2.0f - len * 0.5f);

        // Printout instructions
        temp = getString(R.string.Pinch_to_create_planet_Flick_to_launch_asteroid_Back_for_menu);
        textSize(len / 2.5f);
        textAlign(CENTER, TOP);

        if (millis() - startTime > jumpStart) {

            if (!finishedPreloading) {

                finishedPreloading = true;

                getPackageManager().getInstallerPackageName(getPackageName());

                // Start the Google sign-in flow once if requested
                if (!launchGC()) {
                    if (!ggIsSignedIn() && mSignInClicked) {

                        try {
                            mSignInClicked = false;
                            startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
                        } catch (VerifyError ce) {

                            // Raise exception
                            Crashlytics.logException(ce);
                        }
                    }
                }
            }

            if (!firstTime || isTestDevice()) {
                temp += "\n" + getString(R.string.Click_to_start);
            } else {
                display(INFO_FIRST_TIME);
            }
        }

        text(temp, width / 2.0f, height / 2.0f + 0.5f * len);

        // Skip to game after the intro has been shown long enough, or when loading is skipped
        if ((millis() - startTime > 5000 && (!firstTime || isTestDevice())) || skipLoading) {
            startGame();
        }
    }

    private void createUI() {

        // Sub-menus
        Menu infoMenuB = new Menu("exitInfoB", new Button[]{
                new Button(getString(R.string.SHARE), "sharePhotoButton", null, false),
                new Button(getString(R.string.FOR_GALLERY), "galleryPhotoButton", null, false),
                new Button(getString(R.string.SAVE), "savePhotoButton", null, false),
        }, true);
        Menu universeMenu = new Menu("exitInfoB", new Button[]{
                new Button(getString(R.string.DELETE_ALL), "deleteAllButton", "ActiveElements", false),
                new Button(getString(R.string.LAST_ONE), "deleteLastOneButton", "ActiveElements", false),
                new Button(getString(R.string.CHOOSE_ONE), "deleteOneButton", "ActiveElements", false),
                new Button(getString(R.string.SAVE_WORLD), "saveWorldButton", "ActiveElements", true),
                new LinkButton(getString(R.string.LOAD_WORLD), LOAD_WORLDS, null),
        }, true);
        Menu loadWorldMenu = new Menu("exitAndLoadWorld", new Button[]{
                new Button(getString(R.string.PREVIOUS), "previousWorldButton", "ActiveLoadMultipleWorlds", true),
                new Button(getString(R.string.LOAD), "loadWorldButton", "ActiveLoadWorld", false),
                new LinkButton(getString(R.string.DELETE), DELETE_WORLD, "ActiveLoadWorld"),
                new Button(getString(R.string.RANDOM), "randomWorldButton", null, false),
                new Button(getString(R.string.NEXT), "nextWorldButton", "ActiveLoadMultipleWorlds", true),
        }, false);
        Menu deleteWorldMenu = new Menu(null, new Button[]{
                new LinkButton(getString(R.string.CANCEL), LOAD_WORLDS, null),
                new Button(getString(R.string.CONFIRM_DELETE), "confirmDeleteWorldButton", null, false),
        }, false);
        RadioOption[] choicesFor = new RadioOption[]{
                new RadioOption(getString(R.string.GRAVITATION), "gravitationOption"),
                new RadioOption(getString(R.string.PATTERNS), "patternsOption"),
                new RadioOption(getString(R.string.EARTH), "earthOption"),
                new RadioOption(getString(R.string.ZEROG), "zerogOption"),
        };
        RadioOption[] choicesBump = new RadioOption[]{
                new RadioOption(getString(R.string.COLLIDE), "collideOption"),
                new RadioOption(getString(R.string.MERGE), "mergeOption"),
                new RadioOption(getString(R.string.OVERLAP), "overlapOption"),
        };
        RadioOption[] choicesEdge = new RadioOption[]{
                new RadioOption(getString(R.string.WALLS), "wallsOption"),
                new RadioOption(getString(R.string.REPEAT), "repeatOption"),
                new RadioOption(getString(R.string.INFINITE), "infiniteOption"),
        };
        Menu forcesMenuB = new Menu("exitInfoB", new Button[]{
                new RadioButton(getString(R.string.TYPE), choicesFor, SELECT_FORCES_LABEL),
                new ToggleButton(getString(R.string.INVERTED), "invertedToggle", "activeInverted"),
                new SliderButton(getString(R.string.MAGNITUDE), "leftMagnitude", "rightMagnitude", "percentMagnitude", "defaultMagnitude"),
                new RadioButton(getString(R.string.CRASHES), choicesBump, SELECT_CRASHES_LABEL),
                new RadioButton(getString(R.string.EDGES), choicesEdge, SELECT_EDGES_LABEL),
        }, true);
        RadioOption[] choicesLooks = new RadioOption[]{
                new RadioOption(getString(R.string.PAPER), "paperOption"),
                new RadioOption(getString(R.string.REALISTIC), "realisticOption"),
        };
        Menu looksMenuB = new Menu("exitInfoB", new Button[]{
                new RadioButton(getString(R.string.LOOK), choicesLooks, SELECT_LOOKS_LABEL),
                new ToggleButton(getString(R.string.TRAILS), "trailsToggle", "activeTrails"),
                new SliderButton(getString(R.string.COLOUR), "leftColour", "rightColour", "percentColour", "defaultColour"),
                new SliderButton(getString(R.string.ZOOM), "leftZoom", "rightZoom", "percentZoom", "defaultZoom"),
                new ToggleButton(getString(R.string.LOCK_TO), "lockToButton", "activeLockMenu"),
                new SliderButton(getString(R.string.TIME), "leftTime", "rightTime", "percentTime", "defaultTime"),
        }, true);
        Menu lockToMenu = new Menu("exitInfoB", new Button[]{
                new ToggleButton(getString(R.string.ELEMENT), "locktoEltButton", "activeLockToElt"),
                new Button(getString(R.string.CENTRE_OF_MASS), "lockToSmartButton", "activeLockSmart", false),
                new Button(getString(R.string.SOFT_UNLOCK), "unlockFromButton", "activeUnlockFrom", true),
                new Button(getString(R.string.HARD_UNLOCK), "hardUnlockFromButton", "activeUnlockFrom", false),
        }, true);

        // Screens by index; index 0 is unused
        Menu menuMenu = prepareMainMenu();
        sm = new ScreenManager(new Screen[]{
                null,
                new Screen("drawIntro", null, null, null, null),
                new Screen("gameDraw", null, "gameBack", "gameMenuBut", null),
                new Screen(null, null, "menuBack", "menuMenuBut", menuMenu),
                new Screen("drawInfo", "infoMouse", "infoBack", "otherMenuBut", null),
                new Screen("sharePhoto", null, null, null, null),
                new Screen("saverDraw", "saverMouse", "saverBack", null, null),
                new Screen("commonMenu", null, MAIN_MENU, "otherMenuBut", forcesMenuB),
                new Screen("commonMenu", null, MAIN_MENU, "otherMenuBut", looksMenuB),
                new Screen(null, null, MAIN_MENU, "otherMenuBut", infoMenuB),
                new Screen("galleryPhoto", null, null, null, null),
                new Screen("savePhoto", null, null, null, null),
                new Screen(null, null, MAIN_MENU, "otherMenuBut", universeMenu),
                new Screen("pickOneMenu", "lockToOneMouse", "lockToOneBack", null, null),
                new Screen("pickOneMenu", "deleteOneMouse", ELEMENTS_MENU, null, null),
                new Screen("oneWorldMenu", null, "loadWorldsBack", "otherMenuBut", loadWorldMenu),
                new Screen("oneWorldMenu", null, LOAD_WORLDS, null, deleteWorldMenu),
                new Screen("drawInfo", "infoFirstTimeMouse", "infoFirstTimeOut", "infoFirstTimeOut", null),
                new Screen("commonMenu", null, VISUALS_MENU, "otherMenuBut", lockToMenu),
                new Screen("oneWorldMenu", null, "loadWorldsBack", "otherMenuBut", null)
        }, LOADING);
    }
  
  private boolean isTestDevice() {
    String testLabSetting = Settings.System.getString(getContentResolver(), "firebase.test.lab");
    return "true".equals(testLabSetting);
  }
  
  
  private void sendAnalyticsEvent(String category, String event) {
    Bundle bundle = new Bundle();
    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, event);
    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, category);
    try {
      mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
    catch (OutOfMemoryError s) {
      Crashlytics.logException(s);
    }
  }
  
  private void analyticsSocial(String category) {
    Bundle bundle = new Bundle();
    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, category);
    bundle.putString("item_id", "");
    bundle.putString("method", "");
    try {
      mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);
    }
    catch (OutOfMemoryError s) {
      Crashlytics.logException(s);
    }
  }
  
  private void analyticsAchievement(String achievement) {
    Bundle bundle = new Bundle();
    bundle.putString("achievement_id", achievement);
    try {
      mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, bundle);
    }
    catch (OutOfMemoryError s) {
      Crashlytics.logException(s);
    }
  }
  
  private void analyticsLevel(String level) {
    Bundle bundle = new Bundle();
    bundle.putString(FirebaseAnalytics.Param.LEVEL_NAME, level);
    try {
      mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_START, bundle);
    }
    catch (OutOfMemoryError s) {
      Crashlytics.logException(s);
    }
  }
  
  private int boolToInt(boolean bool) {
    return bool ? 1 : 0;
  }
  
  private boolean intToBool(int value) {
    return value == 1;
  }
  
  private boolean isInside(int x, int y, int width, int height) {
    return x > 0 && y > 0 && x < width && y < height;
  }
  
  class World {
    private ArrayList<Asteroid> a;
    private double acceleration, accelerationBase;
    private int collisions;
    private int walls;
    private boolean backgroundOn;
    private boolean volume;
    private boolean equations;
    private float magnitude;
    private int colourBias;
    private float scaleFactor;
    private boolean inverted;
    private boolean earth;
    private int timeMag;
    private Asteroid elementToLock;
    private boolean lockToSmart, lockToElement;
    private float visualWeight;
    private PVector addedPositions, addedSpeeds, lockOffset;
    World(int newTime, boolean newEarth, double newAcceleration, int newCollisions, int newWalls, boolean newBackgroundOn, boolean newVolume, boolean newEquations, float newMagnitude, int newColourBias, float newScaleFactor, boolean newInverted, boolean newLockToSmart) {
      initialiseVariables();
      timeMag = newTime;
      earth = newEarth;
      if (earth) {
        sensor.start();
      } else {
        sensor.stop();
      }
      acceleration = newAcceleration;
      collisions = newCollisions;
      walls = newWalls;
      backgroundOn = newBackgroundOn;
      volume = newVolume;
      equations = newEquations;
      magnitude = newMagnitude;
      colourBias = newColourBias;
      lockToSmart = newLockToSmart;
      scaleFactor = newScaleFactor;
      setRescaleSizes(scaleFactor);
      inverted = newInverted;
      if (newLockToSmart) {
        lockToSmart();
      }
    }
    private void lockToSmart() {
      lockToSmart = true;
      elementToLock = null;
      lockToElement = false;
      setVectorToLockSmart();
    }
    World() {
      initialiseVariables();
    }
    void initialiseVariables() {
      a = new ArrayList<Asteroid>();
      earth = false;
      accelerationBase = 0.000078f/(sqrt(displayWidth*displayHeight)/277)+0.005f;
      acceleration = accelerationBase;
      collisions = 1;
      walls = 1;
      backgroundOn = true;
      volume = false;
      equations = true;
      magnitude = 1;
      colourBias = 0;
      scaleFactor = 1;
      timeMag = 1;
      elementToLock = null;
      lockToElement = false;
      lockToSmart = false;
      addedPositions = new PVector(width/2f, height/2f);
      addedSpeeds = new PVector(0, 0);
      inverted = false;
      lockOffset = new PVector(0, 0);
      visualWeight = 0;
    }
    private void saveCell(Table table, String label, int value) {
      TableRow tableRow = table.addRow();
      tableRow.setString("Key", label);
      tableRow.setInt("Value", value);
    }
    private void saveCell(Table table, double value) {
      TableRow tableRow = table.addRow();
      tableRow.setString("Key", "acceleration");
      tableRow.setDouble("Value", value);
    }
    private void saveCell(Table table, String label, float value) {
      TableRow tableRow = table.addRow();
      tableRow.setString("Key", label);
      tableRow.setFloat("Value", value);
    }
    private void saveWorld() {
      Table worldsTable = new Table();
      worldsTable.addColumn("Key", Table.STRING);
      worldsTable.addColumn("Value");
      worldsTable.addColumn("xPos", Table.STRING);
      worldsTable.addColumn("yPos", Table.STRING);
      worldsTable.addColumn("xSpeed", Table.STRING);
      worldsTable.addColumn("ySpeed", Table.STRING);
      saveCell(worldsTable, "earth", boolToInt(earth));
      saveCell(worldsTable, acceleration);
      saveCell(worldsTable, "collisions", collisions);
      saveCell(worldsTable, "walls", walls);
      saveCell(worldsTable, "backgroundOn", boolToInt(backgroundOn));
      saveCell(worldsTable, "volume", boolToInt(volume));
      saveCell(worldsTable, "equations", boolToInt(equations));
      saveCell(worldsTable, "magnitude", magnitude);
      saveCell(worldsTable, "colourBias", colourBias);
      saveCell(worldsTable, "scaleFactor", scaleFactor);
      saveCell(worldsTable, "lockToElement", boolToInt(lockToElement));
      saveCell(worldsTable, "elementToLock", w.a.indexOf(elementToLock));
      saveCell(worldsTable, "timeMag", timeMag);
      saveCell(worldsTable, "maxMass", maxMass);
      saveCell(worldsTable, "initialMass", initialMass);
      saveCell(worldsTable, "width", width);
      saveCell(worldsTable, "height", height);
      saveCell(worldsTable, "lockToSmart", boolToInt(lockToSmart));
      saveCell(worldsTable, "addedPositions.x", addedPositions.x);
      saveCell(worldsTable, "addedPositions.y", addedPositions.y);
      saveCell(worldsTable, "addedSpeeds.x", addedSpeeds.x);
      saveCell(worldsTable, "addedSpeeds.y", addedSpeeds.y);
      saveCell(worldsTable, "lockOffset.x", lockOffset.x);
      saveCell(worldsTable, "lockOffset.y", lockOffset.y);
      saveCell(worldsTable, "inverted", boolToInt(inverted));
      int version = 3148;
      
      try {
        version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
      }
      catch (PackageManager.NameNotFoundException s) {
        version = 3148;
        Crashlytics.logException(s);
      }
      saveCell(worldsTable, "version", version);
      for (int i = 0; i < this.a.size(); i++) {
        Asteroid a = this.a.get(i);
        TableRow temporaryRow = worldsTable.addRow();
        temporaryRow.setString("Key", "asteroid");
        temporaryRow.setInt("Value", a.mass);
        temporaryRow.setDouble("xPos", a.xPos);
        temporaryRow.setDouble("yPos", a.yPos);
        temporaryRow.setDouble("xSpeed", a.xSpeed);
        temporaryRow.setDouble("ySpeed", a.ySpeed);
      }
      String fileName = "saved"+dateStringForFile();
      try {
        saveTable(worldsTable, fileName+".csv");
        frame.save(fileName+".png");
        preloadWorlds();
        sendAnalyticsEvent("game", "saveWorld");
      }
      catch (Throwable s) {
        Crashlytics.logException(s);
      }
    }
    // Returns whether the world was loaded; a save that cannot be read leaves the world as it was.
    private boolean loadWorld() {
      boolean loaded = false;
      data[3] = "true";
      checkModes();
      try {
        int screen = display();
        display(LOAD_WORLDS);
        Table worldsTable = null;
        int version = 0;
        try {
          worldsTable = loadTable(savedFilename, "header");
          version = worldsTable.findRow("version", "Key").getInt("Value");
        }
        catch (Exception s) {
          // older saves have no header row; a file that is missing or holds no version row either
          // way throws here, and the outer catch ends the load before the world is reset
          worldsTable = loadTable(savedFilename);
          version = worldsTable.findRow("version", 0).getInt(1);
        }
        initialiseVariables();
        // Saves whose version is below 3148 are read by column position (key in column 0, value in
        // column 1) and must hold every row read here. Newer saves go through loadCell, so a
        // missing row keeps the default set by initialiseVariables.
        if (version < 3148) {
          earth = intToBool(worldsTable.findRow("earth", 0).getInt(1));
          acceleration = worldsTable.findRow("acceleration", 0).getDouble(1);
          collisions = worldsTable.findRow("collisions", 0).getInt(1);
          walls = worldsTable.findRow("walls", 0).getInt(1);
          backgroundOn = intToBool(worldsTable.findRow("backgroundOn", 0).getInt(1));
          volume = intToBool(worldsTable.findRow("volume", 0).getInt(1));
          equations = intToBool(worldsTable.findRow("equations", 0).getInt(1));
          magnitude = worldsTable.findRow("magnitude", 0).getFloat(1);
          colourBias = worldsTable.findRow("colourBias", 0).getInt(1);
          scaleFactor(worldsTable.findRow("scaleFactor", 0).getFloat(1));
          try {
            timeMag = worldsTable.findRow("timeMag", 0).getInt(1);
          }
          catch (NullPointerException s) {
            Crashlytics.logException(s);
          }
          Iterator<TableRow> rows = worldsTable.findRows("asteroid", 0);
          assignAsteroidRows(rows, true);
          lockToElement = intToBool(worldsTable.findRow("lockToElement", 0).getInt(1));
          if (lockToElement) {
            lockToElement(worldsTable.findRow("elementToLock", 0).getInt(1));
          }
        } else {
          earth = loadCell(worldsTable, "earth", earth);
          acceleration = loadCell(worldsTable, acceleration);
          collisions = loadCell(worldsTable, "collisions", collisions);
          walls = loadCell(worldsTable, "walls", walls);
          backgroundOn = loadCell(worldsTable, "backgroundOn", backgroundOn);
          volume = loadCell(worldsTable, "volume", volume);
          equations = loadCell(worldsTable, "equations", equations);
          magnitude = loadCell(worldsTable, "magnitude", magnitude);
          colourBias = loadCell(worldsTable, "colourBias", colourBias);
          scaleFactor(loadCell(worldsTable, "scaleFactor", scaleFactor));
          timeMag = loadCell(worldsTable, "timeMag", timeMag);
          Iterator<TableRow> rows = worldsTable.findRows("asteroid", "Key");
          assignAsteroidRows(rows, false);
          lockToElement = loadCell(worldsTable,  "lockToElement", lockToElement);
          if (lockToElement) {
            lockToElement(worldsTable.findRow("elementToLock", "Key").getInt("Value"));
          }
          lockToSmart = loadCell(worldsTable, "lockToSmart", lockToSmart);
          addedPositions.x = loadCell(worldsTable, "addedPositions.x", addedPositions.x);
          addedPositions.y = loadCell(worldsTable, "addedPositions.y", addedPositions.y);
          addedSpeeds.x = loadCell(worldsTable, "addedSpeeds.x", addedSpeeds.x);
          addedSpeeds.y = loadCell(worldsTable, "addedSpeeds.y", addedSpeeds.y);
          lockOffset.x = loadCell(worldsTable, "lockOffset.x", lockOffset.x);
          lockOffset.y = loadCell(worldsTable, "lockOffset.y", lockOffset.y);
          inverted = loadCell(worldsTable, "inverted", inverted);
          if (lockToSmart) {
            lockToSmart();
          }
        }
        if (earth) {
          sensor.start();
        } else {
          sensor.stop();
        }
        frame = preloadImage;
        if (backgroundOn) {
          reDraw();
        }
        display(screen);
        createUI();
        saveStats();
        analyticsLevel("loadWorld");
        loaded = true;
      }
      catch (Throwable s) {
        Crashlytics.logException(s);
      }
      repaintMessageFlag = false;
      repaintMessage = null;
      repaintObject = null;
      return loaded;
    }
    private boolean loadCell(Table table, String key, boolean defaultValue) {
      boolean output = defaultValue;
      try {
        output = intToBool(table.findRow(key, "Key").getInt("Value"));
      }
      catch (Exception s) {
        Crashlytics.logException(s);
      }
      return output;
    }
    private float loadCell(Table table, String key, float defaultValue) {
      float output = defaultValue;
      try {
        output = table.findRow(key, "Key").getFloat("Value");
      }
      catch (Exception s) {
        Crashlytics.logException(s);
      }
      return output;
    }
    private double loadCell(Table table, double defaultValue) {
      double output = defaultValue;
      try {
        output = table.findRow("acceleration", "Key").getDouble("Value");
      }
      catch (Exception s) {
        Crashlytics.logException(s);
      }
      return output;
    }
    private int loadCell(Table table, String key, int defaultValue) {
      int output = defaultValue;
      try {
        output = table.findRow(key, "Key").getInt("Value");
      }
      catch (Exception s) {
        Crashlytics.logException(s);
      }
      return output;
    }
  }
  class Button {
    Callable<Boolean> condition;
    String label;
    Runnable action;
    boolean pressed = false;
    boolean clicky;
    Button(String newLabel, String newAction, String newCondition, boolean newClicky) {
      condition = callableBoolean(newCondition);
      label = newLabel;
      action = runnableAction(newAction);
      clicky = newClicky;
    }
    void unPress() {
      pressed = false;
    }
    public void draw(float y) {
      try {
        if (condition == null || condition.call()) {
          fill(fontColour);
        } else {
          fill(font2Colour);
        }
      }
      catch (Exception s) {
        Crashlytics.logException(s);
      }
      text(label, width/6f, y / 2);
    }
    public void mousePressed(boolean mouseButton) {
      try {
        if (condition == null || condition.call()) {
          pressed = true;
          if (action != null) {
            action.run();
            runSound(playerClick);
          }
        }
      }
      catch (Exception z) {
        Crashlytics.logException(z);
      }
    }
  }
  class LinkButton extends Button {
    int link;
    LinkButton(String newLabel, int newLink, String newCondition) {
      super(newLabel, null, newCondition, false);
      link = newLink;
    }
    public void mousePressed(boolean mouseButton) {
      try {
        if (condition == null || condition.call()) {
          pressed = true;
          runSound(playerClick);
          display(link);
        }
      }
      catch (Exception q) {
        Crashlytics.logException(q);
      }
    }
  }
  class ToggleButton extends Button {
    ToggleButton(String newLabel, String newAction, String newCondition) {
      super(newLabel, newAction, newCondition, true);
    }
    public void mousePressed(boolean mouseButton) {
      if (action != null) {
        pressed = true;
        action.run();
        runSound(playerClick);
      }
    }
  }
  class RadioButton extends Button {
    RadioOption options[];
    int selected;
    RadioButton(String newLabel, RadioOption options_[], String newCondition) {
      super(newLabel, null, null, true);
      options = options_;
      try {
        selected = callableInt(newCondition).call();
      }
      catch (Exception s) {
        Crashlytics.logException(s);
      }
    }
    public void draw(float y) {
      try {
      if (condition == null || condition.call()) {
        fill(fontColour);
      } else {
        fill(font2Colour);
      }
      }
      catch (Exception s) {
        Crashlytics.logException(s);
      }
      text(label+"\n"+options[selected].label, width/6f, y / 2);
    }
    public void mousePressed(boolean mouseButton) {
      pressed = true;
      selected = (selected+1)%(options.length);
      options[selected].mousePressed(mouseButton);
      runSound(playerClick);
    }
  }
  class RadioOption extends Button {
    RadioOption(String newLabel, String newAction) {
      super(newLabel, newAction, null, false);
    }
    public void mousePressed(boolean mouseButton) {
      if (action != null) {
        action.run();
      }
    }
  }
  class SliderButton extends Button {
    Runnable right;
    Callable<Float> percentable;
    Callable<Float> defaultable;
    SliderButton(String newLabel, String newAction, String newRight, String newPercentable, String newDefaultable) {
      super(newLabel, newAction, null, true);
      right = runnableAction(newRight);
      percentable = callableFloat(newPercentable);
      defaultable = callableFloat(newDefaultable);
    }
    public void draw(float y) {
      fill(fontColour);
      text("< "+label+" >\n", width/6f, y / 2);
      PVector pivot = new PVector(width/12f, y/2+inverseFontSize(40));
      PVector all = new PVector(width/6f, 0);
      PVector end = new PVector(pivot.x+all.x, pivot.y+all.y);
      PVector selection;
      float percentage = 0;
      try {
        percentage = percentable.call();
      }
      catch (Exception q) {
        Crashlytics.logException(q);
      }
      selection =  new PVector(pivot.x+all.x*percentage, pivot.y+all.y);
      float deviation = percentage;
      try {
        deviation = defaultable.call();
      }
      catch (Exception f) {
        Crashlytics.logException(f);
      }
      PVector centre = new PVector(pivot.x+all.x*deviation, pivot.y+all.y);

      stroke(font2Colour);
      strokeWeight(lineWeight);
      line(pivot.x, pivot.y, end.x, end.y);
      stroke(fontColour);
      strokeWeight(2*lineWeight);
      line(pivot.x, pivot.y, selection.x, selection.y);

      strokeWeight(1*lineWeight);
      line(centre.x, centre.y-2*lineWeight, centre.x, centre.y+2*lineWeight);
      noStroke();
    }
    public void mousePressed(boolean mouseButton) {
      pressed = true;
      if (mouseButton&&action!=null) {
        action.run();
      } else if (!mouseButton&&right!=null) {
        right.run();
      }
      runSound(playerClick);
    }
  }

class Menu {

  Runnable			outside;
  Button			buttons[];
  boolean			standardFrame;

  Menu(String outside, Button buttons[], boolean standardFrame) {
    this.outside = runnableAction(outside);
    this.buttons = buttons;
    this.standardFrame = standardFrame;
  }

  final void draw() {
  	try{
  		if(frame != null && w.backgroundOn && standardFrame && (frame.width != width || frame.height != height))
  			reDraw();
  	}catch(NullPointerException e){
  		Crashlytics.logException(e);
  	}
    if(standardFrame)
      secureImageFrame();
    rectMode(CORNERS);
    noStroke();

    textAlign(CENTER, CENTER);
    int fontSize = inverseFontSize(28);
    textSize(fontSize);
    final int offset = 1 + height/240;

    for (int i=0; i < buttons.length; ++i) {
      /* Height of one menu item */
      float vertical = height/buttons.length;
      /* Shadow colour depends on the look */
      if(!w.volume)
        fill(30);
      else
        fill(100);
      pushMatrix();

      translate(0,vertical*i);

      rect(shadow,offset+shadow,(float)width/3+shadow,(vertical-offset)+shadow);

      fill(backgroundColour);

      pushMatrix();
      if(buttons[i].pressed && buttons[i].clicky)
        translate(shadow,shadow);
      rect(0,offset,(float)width/3,vertical-offset);
      /* Draw menu item */
      buttons[i].draw(vertical);
      buttons[i].pressed = false;

      /* Return to overall layout coordinates */
      popMatrix();
      popMatrix();
    }

    menuHelp(standardFrame);
  }

  final void mousePressed() {
    if(mouseX < (width)/3) {
      float dY = height / buttons.length;
      int offset = floor(mouseY / dY);

      boolean select = false;
      if (mouseX < width/6)
        select = true;

      if (buttons.length > offset)
        buttons[offset].mousePressed(select);
    } else if(outside != null){
      outside.run();
      runSound(playerClick);
    }
  }

  final void unPress() {
    for (Button btn : buttons)
      if (btn != null)
        btn.unPress();
  }
}

class Screen {

  Runnable drawable, clickable, backable, menuable;
  Menu menu;
  int id;

  Screen(String draw, String click, String back, String menu, Menu next) {
    drawable = runnableAction(draw);
    clickable = runnableAction(click);
    backable = runnableAction(back);
    menuable = runnableAction(menu);
    this.menu = next;
  }

  Screen(String draw, String click, int back, String menu, Menu next) {
    drawable = runnableAction(draw);
    clickable = runnableAction(click);
    backable = backable(back);
    menuable = runnableAction(menu);
    this.menu = next;
  }

  void setId(int id) {
    this.id = id;
  }

  void draw() {
    if(drawable != null)
      drawable.run();

    if(menu != null)
      menu.draw();
  }

  void mousePressed() {
    if(clickable != null) {
      clickable.run();
      runSound(playerClick);
    }
    if(menu != null)
      menu.mousePressed();
  }

  void back() {
    if(backable != null) {
      runSound(playerClick);
      backable.run();
    }
  }

  void menu(){
    if(menuable != null) {
      runSound(playerClick);
      menuable.run();
    }
  }

  final void unPress() {
    if (menu != null)
      menu.unPress();
  }
}

class ScreenManager {

  int current;
  Screen[] screens;

  ScreenManager(Screen[] screens, int current) {
    this.current = current;
    this.screens = screens;
    for (int i = 0; i < this.screens.length; ++i) {
      if(this.screens[i] != null)
        this.screens[i].setId(i);
    }
  }

  final void setCurrent(int cur) {
    // screens 2 and 3 are not reported
    if(cur != GAME && cur != MAIN_MENU)
      sendAnalyticsEvent("display", Integer.toString(cur));
    current = cur;
  }
  final int getCurrent() {
    return current;
  }

  final void draw() {
    if(screens[current] != null)
      screens[current].draw();
  }
  final void mousePressed() {
    if(screens[current] != null)
      screens[current].mousePressed();
  }
  final void back() {
    if(screens[current] != null)
      screens[current].back();
  }
  final void menu() {
    if(screens[current] != null)
      screens[current].menu();
  }

  final void replaceMenu(Menu menu) {
    if(screens[MAIN_MENU] != null)
      screens[MAIN_MENU].menu = menu;
  }
  final void unPress() {
    for(Screen screen : screens)
      if(screen != null)
        screen.unPress();
  }
}

	public class runnableConnectBilling implements Runnable{
		@Override
		public void run(){
			mBillingClient = BillingClient.newBuilder(gravity_playground_main.this).setListener(gravity_playground_main.this).build();
			  mBillingClient.startConnection(new BillingClientStateListener() {
			  	@Override
			  	public void onBillingSetupFinished(int responseCode) {
			   		if (responseCode == BillingClient.BillingResponse.OK) {
			    		connectedBilling();
			   		}else{
			   			billingSup = false;
			   			sm.replaceMenu(prepareMainMenu());
			   		}
			   	}
			   	@Override
			    public void onBillingServiceDisconnected() {
			    	billingSup = false;
			   		sm.replaceMenu(prepareMainMenu());
			   		Handler mHandler = new Handler(); 
			   		Runnable r = new Runnable(){
			   			@Override
			   			public void run(){
			   				connectBilling();
			   			}
			   		};
			   		mHandler.postAtTime(r, System.currentTimeMillis()+20000);
			   		mHandler.postDelayed(r, 20000); 
			   	}
			  });
		}

	}





class TouchProcessor {

  // time interval for observing touches
  long TAP_INTERVAL = 200;// ms

  // time out for single tap
  long TAP_TIMEOUT = 200;

  // distance threshold for double tap
  int DOUBLE_TAP_DIST_THRESHOLD = 30;

  // threshold for the conversion of dragging to a flicking motion
  int FLICK_VELOCITY_THRESHOLD = 20;
  float MAX_MULTI_DRAG_DISTANCE = 100f;

  int tapCount = 0;
  long tap;

  TouchPoint firstTap, secondTap;

  // center of gravity of all touch points
  float cx, cy, old_cx, old_cy;

  boolean pointsChanged = false;

  ArrayList touchPoints = new ArrayList();
  ArrayList events = new ArrayList();

  // triggered for every new touch point 
  synchronized void pointDown(float x, float y, int id)
  {
    TouchPoint tp = new TouchPoint(x, y, id);
    touchPoints.add(tp);
    updateCentroid();

    if (touchPoints.size() >= 2)
    {
      tp.initGestureData(cx, cy);
      if (touchPoints.size() == 2) {
        TouchPoint fp = (TouchPoint) touchPoints.get(0);
        fp.initGestureData(cx, cy);
      }
    }

    if (tapCount == 0) {
      // store first touch
      firstTap = tp;
    }

    if (tapCount == 1) {
      // store second touch
      secondTap = tp;
    }

    tap = millis();

    // set flag for processing
    pointsChanged = true;
  }
  
  synchronized void pointUp(int id) {
  	TouchPoint p = getPoint(id);

  	touchPoints.remove(p);

  	boolean flick = false;

  	if(p == firstTap || p == secondTap) {
  		float dist = 0;
		if (p != null) {
	  		dist = dist(p.x, p.y, p.px, p.py);
			flick = false;
  		} else {
  			flick = true;
		}
  		
		if(!flick && dist > FLICK_VELOCITY_THRESHOLD) // check for flick motion
		{
		  	FlickEvent flick_e = new FlickEvent(p.px, p.py, new PVector(p.x-p.px, p.y-p.py));
		  	events.add(flick_e);
		} else if (millis() - tap < TAP_INTERVAL) { // click or double-click
		  	tapCount++;	// count single tap
		}
	}

    // set flag for processing
    pointsChanged = true;
  }

  // triggered every time a point has moved
  synchronized void pointMoved(float x, float y, int id) {

    TouchPoint tp = getPoint(id);
    if (tp != null)
      tp.update(x, y);

    // set flag for processing
    pointsChanged = true;
  }

  // updates the center of gravity
  void updateCentroid() {
    old_cx = cx;
    old_cy = cy;
    cx = cy = 0;

    int touchSize = touchPoints.size();

    for (int i = 0; i < touchSize; i++)
    {
      TouchPoint tp = (TouchPoint) touchPoints.get(i);
      cx += tp.x;
      cy += tp.y;
    }
    cx /= touchPoints.size();
    cy /= touchPoints.size();
  }

  synchronized void analyse()
  {
    // analyse taps
    handleTaps();

    if (pointsChanged)
    {
      updateCentroid();

      // analyse drags and multi-touch gestures
      if(!handleDrag())
      {
        handleRotation();
        handlePinch();
      }

      // reset flag
      pointsChanged = false;
    }
  }
  
  void sendEvents() {
  	int events_size = events.size();
  	
    for(int i = 0; i < events_size; ++i) {
  	  TouchEvent te = (TouchEvent)events.get(i);
	  if(te instanceof TapEvent)
		onTap((TapEvent)te);
	  else if(te instanceof FlickEvent)
	  	onFlick();
	  else if(te instanceof DragEvent)
	  	onDrag((DragEvent)te);
	  else if(te instanceof PinchEvent)
	  	onPinch((PinchEvent)te);
	  else if(te instanceof RotateEvent)
	  	onRotate((RotateEvent)te);
	}
	
	events.clear();
  }

  void handleTaps()
  {
    if (tapCount == 2)
    {
      try{
        // measure proximity of two touch points for double tap
        float d = 0;
        if (firstTap != null && secondTap != null)
        {
          d = dist(firstTap.x, firstTap.y, secondTap.x, secondTap.y);
        }

        if (d > DOUBLE_TAP_DIST_THRESHOLD)
        { // two separate touch points

          TapEvent te;

          // first single touch
          te = new TapEvent(firstTap.x, firstTap.y, TapEvent.SINGLE);
          onTap(te);

          // second single touch
          te = new TapEvent(secondTap.x, secondTap.y, TapEvent.SINGLE);
          onTap(te);
        }
        else if(firstTap != null)
        { // same touch points for double tap
          events.add(new TapEvent(firstTap.x, firstTap.y, TapEvent.DOUBLE));
        }
      }
      catch(Throwable t){
		Crashlytics.logException(t);
      }
      // reset count 
      tapCount = 0;
    }
    else if (tapCount == 1 && millis() - tap > TAP_TIMEOUT)
    {
      events.add(new TapEvent(firstTap.x, firstTap.y, TapEvent.SINGLE));

      // reset single tap count
      tapCount = 0;
    }
  }

  void handleRotation()
  {
    if (touchPoints.size() < 2) 
      return;

    float angleDiff = 0;

    int touchSize = touchPoints.size();

    for (int i = 0; i < touchSize; i++)
    {
      TouchPoint tp = (TouchPoint) touchPoints.get(i);
      tp.setAngle(atan2( tp.y - cy, tp.x - cx));

      float ad = tp.angle - tp.oldAngle;
      if ( ad > PI) ad -= TWO_PI;
      if ( ad < -PI) ad += TWO_PI;

      angleDiff += ad;
    }
    angleDiff /= touchPoints.size();

    if (angleDiff != 0)
    {
      RotateEvent re = new RotateEvent(cx, cy, angleDiff, touchPoints.size() );
      events.add(re);
    }
  }

  void handlePinch()
  {
    if (touchPoints.size() < 2)
      return;

    float deltaPinch = 0;

    int touchSize = touchPoints.size();

    for (int i = 0; i < touchSize; i++)
    {
      TouchPoint tp = (TouchPoint) touchPoints.get(i);
      tp.setPinch(dist( tp.x, tp.y, cx, cy ));
      deltaPinch += tp.pinch - tp.oldPinch;
    }
    deltaPinch /= touchPoints.size();

    if (deltaPinch != 0)
    {
      events.add(new PinchEvent(cx, cy, deltaPinch, touchPoints.size()));
    }
  }

  boolean handleDrag() {
    boolean sameDirectionX = true;
    boolean sameDirectionY = true;
    int dX = 0;
    int dY = 0;

    boolean closeTogether = false;

    int touchSize = touchPoints.size();

    for(int i = 0; i < touchSize; ++i) {
      TouchPoint tp = (TouchPoint) touchPoints.get(i);
      
      int currentDx = 0;
      if(tp.dx() > 0)
      	currentDx = 1;
      
      if(tp.dx() < 0)
      	currentDx = -1;
      	
      int currentDy = 0;
      if(tp.dy() > 0)
      	currentDy = 1;
      	
      if(tp.dy() < 0)
      	currentDy = -1;

      if(i == 0) {
      	dX = currentDx;
      	dY = currentDy;
      } else {
      	if(dX != currentDx)
      		sameDirectionX = false;
      		
      	if(dY != currentDy)
      		sameDirectionY = false;
      }
      
      if(currentDx == 0)
      	sameDirectionX = false;
      	
      if(currentDy == 0)
      	sameDirectionY = false;
    
      if(touchPoints.size() == 1) closeTogether = true;
      else if(dist(tp.x, tp.y, cx, cy) < MAX_MULTI_DRAG_DISTANCE) closeTogether = true;
    }

    if((!sameDirectionX && !sameDirectionY) || !closeTogether)
    	return false;
    
    if( touchPoints.size() == 1)
    {
      TouchPoint tp = (TouchPoint) touchPoints.get(0);    
      events.add(new DragEvent(tp.x, tp.y, tp.dx(), tp.dy(), 1));
    }
    else
      events.add(new DragEvent(cx, cy,cx-old_cx, cy-old_cy, touchPoints.size()));
      
     return true;
  }

  synchronized ArrayList getPoints()
  {
    return (ArrayList) touchPoints.clone();
  }

  TouchPoint getPoint(int id)
  {
    synchronized(this){
      Iterator points = touchPoints.iterator();
      while(points.hasNext()){
        TouchPoint element = (TouchPoint)points.next();
        if(element.id == id)
          return element;
      }
	}
    return null;
  }
}

class TouchPoint
{
  float x; 
  float y;
  float px;
  float py;

  float pinch, oldPinch;
  float angle, oldAngle;

  int id;

  TouchPoint(float x, float y, int id)
  {
    this.x = x;
    this.y = y;

    this.px = x;
    this.py = y;

    this.id = id;
  }

  void update(float x, float y)
  {
    px = this.x;
    py = this.y;
    this.x = x;
    this.y = y;
  }

  void initGestureData(float cx, float cy)
  {
    oldPinch = pinch = dist(x, y, cx, cy);
    oldAngle = angle = atan2(y - cy, x - cx) ;
  }

  int dx()
  { 
    return (int) (x - px);
  }

  int dy()
  { 
    return (int) (y - py);
  }

  void setAngle(float _angle) 
  { 
    oldAngle = angle; 
    angle = _angle;
  }  

  void setPinch(float _pinch) 
  { 
    oldPinch = pinch; 
    pinch = _pinch;
  }
}

class TouchEvent
{
}

///// TAP EVENT

class TapEvent extends TouchEvent
{
  final static int SINGLE = 0;
  final static int DOUBLE = 1;

  float x;
  float y;

  int type;

  TapEvent(float x, float y, int type)
  {
    this.x = x;
    this.y = y;
    this.type = type;
  }

  boolean isSingleTap()
  {
    return type == SINGLE;
  }

  boolean isDoubleTap()
  {
    return type == DOUBLE;
  }
}

///// FLICK EVENT

class FlickEvent extends TouchEvent
{
  float x;
  float y;

  // flick velocity
  PVector velocity;

  FlickEvent(float x, float y, PVector velocity)
  {
    this.x = x;
    this.y = y;
    this.velocity = velocity;
  }
}

///// ROTATE EVENT

class RotateEvent extends TouchEvent    
{
  float centerX;
  float centerY;
  float angle;

  RotateEvent(float cx, float cy, float angle, int cnt)
  {
    this.centerX = cx;
    this.centerY = cy;
    this.angle = angle;
  }
}

////// PINCH EVENT

class PinchEvent extends TouchEvent
{
  float centerX;
  float centerY;
  float amount;

  PinchEvent(float cx, float cy, float amount, int cnt)
  {
    this.centerX = cx;
    this.centerY = cy;
    this.amount = amount;
  }
}

///// DRAG EVENT

class DragEvent extends TouchEvent
{
  float x,y;
  float dx, dy;
  int numberOfPoints;

  DragEvent(float x,float y,float dx, float dy, int cnt)
  {
    this.x = x;
    this.y = y;
    this.dx = dx;
    this.dy = dy;
    this.numberOfPoints = cnt;
  }
}

	class Asteroid implements Comparable<Asteroid>
	{
		int mass, creation;
		double xPos, yPos, xSpeed, ySpeed;
		double trueMass, prevXspeed, prevYspeed, addXspeed, addYspeed;
		boolean xLock, yLock, crossingWallX, crossingWallY;

		Asteroid(int mass, double xPos, double yPos, double xSpeed, double ySpeed){
			this.mass = mass;
			this.xPos = xPos;
			this.yPos = yPos;
			this.xSpeed = xSpeed;
			this.ySpeed = ySpeed;

			trueMass = (Math.pow(this.mass, 3))*PI*4/3;	//volume of a sphere
			prevXspeed = this.xSpeed;
			prevYspeed = this.ySpeed;

			addXspeed = 0.0;
			addYspeed = 0.0;

			crossingWallX = false;
			crossingWallY = false;

			creation = millis();							
		}

  final void update() {
    xSpeed += addXspeed;
    ySpeed += addYspeed;

    if (w.earth) {
      // +1 or -1, dependent on whether inversion is on or off
      int dir = w.inverted ? -1 : 1;
      // if not x locked (and therefore, not on that left/right wall)
      if (!xLock) {
        // for this one, you have to deal with the screen's orientation and real gravity.
        xSpeed += (accelerometerY * earthForce * w.magnitude *  dir);
      }
      if (!yLock) {

        ySpeed += (accelerometerX * earthForce * w.magnitude * dir);
      }
    }
    xLock = yLock = false;
    addXspeed = addYspeed = 0;

    // If walls are set to bounce
    if (w.walls == 1) {
      // If moving towards the left or right border
      if ((xSpeed < 0 && xPos + xSpeed - mass /2 < r0x) ||
        (xSpeed > 0 && xPos + xSpeed + mass / 2.0F > rWidth)) {
        if (w.earth) {
          if (Math.abs(xSpeed) < Math.abs(accelerometerY * earthForce * w.magnitude) * 3.5) {
            if (xSpeed < 0 && xPos + xSpeed - mass / 2 < r0x) {
              xPos = r0x + mass / 2.0F;

            } else {
              xPos = rWidth - mass / 2.0F;
            }
            xSpeed = 0;
          } else {
            runSound(playerWall);

            xSpeed *= -.7;
            ySpeed *= .7;
          }
        } else {
          runSound(playerWall);

          xSpeed *= -.7;
          ySpeed *= .7;
        }
      }

      // If moving towards the top or bottom border
      if ((ySpeed < 0 && yPos + ySpeed - mass / 2 < r0y) ||
        (ySpeed > 0 && yPos + ySpeed + mass / 2.0F > rHeight)) {
        if (w.earth) {
          if (Math.abs(ySpeed) < Math.abs(accelerometerX * earthForce * w.magnitude) * 3.5) {
            if (ySpeed < 0 && yPos + ySpeed - mass / 2 < r0y) {
              yPos = r0y + mass / 2.0F;
            } else {
              yPos = rHeight - mass / 2.0F;
            }

            ySpeed = 0;
          } else {
            runSound(playerWall);

            ySpeed *= -.7;
            xSpeed *= .7;
          }
        } else {
          runSound(playerWall);

          ySpeed *= -.7;
          xSpeed *= .7;
        }
      }
    }
    xPos += xSpeed;
    yPos += ySpeed;
// If walls are set to wrap
    if (w.walls == 2) {
      // since criss crossing means that asteroids might be crossing two borders at the same time
      // We teleport an asteroid to the other side if it crosses one border. This is set to true, so it doesn't
      // Try to teleport to the other side if it is crossing another wall.
      boolean bigX = false;
      boolean bigY = false;

      // Do panning function every time a border is reached
      if (xPos > rWidth) {
        runSound(playerWhoosh);

        xPos -= rTotalWidth;
        ySpeed = addFriction(ySpeed, false);
        xSpeed = addFriction (xSpeed, true);

        // Make sure that the xPos is not STILL above the borders
        bigX = true;
        while (xPos > rWidth) {
          xPos -= rTotalWidth;
        }
      }

      if (xPos < r0x && !bigX) {

        runSound(playerWhoosh);

        xPos += rTotalWidth;
        ySpeed = addFriction(ySpeed, false);
        xSpeed = addFriction(xSpeed, true);

        while (xPos < r0x) {
          xPos += rTotalWidth;
        }
      }

      if (yPos > rHeight) {
        runSound(playerWhoosh);

        yPos -= rTotalHeight;
        ySpeed = addFriction(ySpeed, false);
        xSpeed = addFriction(xSpeed, true);

        bigY = true;
        while (yPos > rHeight) {
          yPos -= rTotalHeight;
        }
      }

      if (yPos < r0y && !bigY) {

        runSound(playerWhoosh);

        yPos += rTotalHeight;
        ySpeed = addFriction(ySpeed, false);
        xSpeed = addFriction(xSpeed, true);

        while (yPos < r0y) {
          yPos += rTotalHeight;
        }
      }

    }
  }

  private double addFriction(double spdC, boolean xSide) {
    double spdReplace = spdC * friction;
    // decreases the sliding motion of the asteroid due to friction
    if (spdReplace != 0) {
      if (xSide) {
        crossingWallX = true;
      } else {
        crossingWallY = true;
      }
    } else {
      return spdC;
    }
    return spdReplace;
  }

  final void paint() {
    // false speeds are used to make sure that not just the asteroid but small lines extend from them when scrolling through borders
    float xSpeedFalse = (float) xSpeed - (vectorToLockSpeed.x);
    float ySpeedFalse = (float) ySpeed - (vectorToLockSpeed.y);

    // What corners/borders is it crossing?
    //NESW
    boolean[] borders = {false, false, false, false, false, false, false, false};

    // If the asteroid is crossing borders (set this by changing variables: 'crossingWallX/Y')
    if (w.walls == 2) {
      if (crossingWallX) {
        xSpeedFalse /= friction;
      }

      if (crossingWallY) {
        ySpeedFalse /= friction;
      }

      float xSpeedAdjust = xSpeedFalse;
      float ySpeedAdjust = ySpeedFalse;
      if (w.backgroundOn) {
        xSpeedAdjust /= 2f;
        ySpeedAdjust /= 2f;
      }
      if (max((float) (xPos - xSpeedAdjust), (float) xPos) + mass / 2 >= rWidth) {
        borders[1] = true;
      }

      if (min((float) (xPos - xSpeedAdjust), (float) xPos) - mass / 2 <= r0x) {
        borders[3] = true;
      }

      if (max((float) (yPos - ySpeedAdjust), (float) yPos) + mass / 2 >= rHeight) {
        borders[2] = true;
      }

      if (min((float) (yPos - ySpeedAdjust), (float) yPos) - mass / 2 <= r0y) {
        borders[0] = true;
      }

      if (borders[0] && borders[1]) {
        borders[7] = true;
      }

      if (borders[1] && borders[2]) {
        borders[4] = true;
      }

      if (borders[2] && borders[3]) {
        borders[5] = true;
      }
      if (borders[3] && borders[0]) {
        borders[6] = true;
      }
    }
    crossingWallX = false;
    crossingWallY = false;

    // number of copies to draw
    int totalLoop = 1;
    if (w.walls == 2) {
      // one copy per border/corner, plus the original which is drawn last
      totalLoop += borders.length;
    }
    for (int i = 0; i < totalLoop; i++) {
      pushMatrix();
      // Depending on scenario, i == ?, and border '?' is the one whose corresponding index is true
      boolean draw = false;
      // Translates matrix to add different copies aligned to the border as well as the corners
      if (i == 0 && borders[i]) {
        translate(0, rTotalHeight);
        draw = true;
      } else if (i == 1 && borders[i]) {
        translate(-rTotalWidth, 0);
        draw = true;
      } else if (i == 2 && borders[i]) {
        translate(0, -rTotalHeight);
        draw = true;
      } else if (i == 3 && borders[i]) {
        translate(rTotalWidth, 0);
        draw = true;
      } else if (i == 4 && borders[i]) {
        translate(-rTotalWidth, -rTotalHeight);
        draw = true;
      } else if (i == 5 && borders[i]) {
        translate(rTotalWidth, -rTotalHeight);
        draw = true;
      } else if (i == 6 && borders[i]) {
        translate(rTotalWidth, rTotalHeight);
        draw = true;
      } else if (i == 7 && borders[i]) {
        translate(-rTotalWidth, rTotalHeight);
        draw = true;
      }
      if (i == totalLoop - 1) {
        draw = true;
      }

      if (draw) {
        // If asteroid has become much bigger than the maximum mass
        if (this.mass > maxMass * 2) {
          // inner circle transparency & volume
          if (w.volume) {
            int volumeLines = mass + (int) (mass * 0.3f);
            while (volumeLines > this.mass) {
              strokeWeight(volumeLines);
              // Colour transparency will depend on volume because when the transparency circle has weight, if its colour is faint, it will appear paler than its weight value.
              stroke(30, 255, map(volumeLines, this.mass, mass + (int) (mass * 0.3f), 0, 90));
              drawBasic(xPos, yPos, xSpeedFalse, ySpeedFalse, 0);

              // Reduces volume lines to apply alpha.
              volumeLines -= (3f / w.scaleFactor);
            }

          } else {
            strokeWeight((mass - 1));
            stroke(60);
            drawBasic(xPos, yPos, xSpeedFalse, ySpeedFalse, 0);

          }

          // Now inner circle basic colour
          strokeWeight(mass - 1);
          stroke(30, 90, 255);
          drawBasic(xPos, yPos, xSpeedFalse, ySpeedFalse, 0);

          // Activate first star asteroid
          if (!data[8].equals("true")) {
            data[8] = ("true");
            saveStats();
          }
          if (!achievedStar) {
            achievedStar = true;
            completeAchievement("star");
            analyticsAchievement("star");
          }

        } else {
          // transparency & volume
          if (w.volume) {
            int hue = getUseHue();
            while (hue > 255) {
              hue -= 255;
            }
            int amountCircles = (int) (3f / w.scaleFactor);

            float transparencyMod = (float) (mass * 0.9 / amountCircles);

            for (int c = 0, m = 0; c <= (mass * .8) + amountCircles; c += amountCircles, m++) {
              strokeWeight(mass - c);
              stroke(hue, constrain((float) (maxMass + 155) - mass, 0, 155), map(m, 0, transparencyMod, 80, 255));
              drawBasic(xPos, yPos, xSpeedFalse, ySpeedFalse, 0);
            }
          } else {
            strokeWeight(mass - 1);
            stroke(60);
            drawBasic(xPos, yPos, xSpeedFalse, ySpeedFalse, shadow);
            // now for middle circle
            {
              int hue = getUseHue();
              if (hue > 255) {
                hue -= 255;
              }
              stroke(hue, constrain((float) (maxMass + 155) - mass, 0, 155), 170);
              drawBasic(xPos, yPos, xSpeedFalse, ySpeedFalse, 0);
            }
          }
        }
      }
      popMatrix();
    }

    // store speeds without this round's collision additions
    prevXspeed = xSpeed - addXspeed;
    prevYspeed = ySpeed - addYspeed;
  }

  // Used to determine which hue value to get depending on mass
  private int getUseHue() {
    return (int) map(mass, initialMass, maxMass, w.colourBias + 40, w.colourBias + 255);
  }

  void collision(Asteroid b, double collisionAngle) {
    final double dirA = Math.atan2(yPos - b.yPos, xPos - b.xPos);

    double magA = PApplet.dist(0, 0, (float) b.prevXspeed, (float) b.prevYspeed);
    double dirB = Math.atan2(b.prevYspeed, b.prevXspeed) - dirA;

    double magB = PApplet.dist(0, 0, (float) prevXspeed, (float) prevYspeed);
    double dirC = Math.atan2(prevYspeed, prevXspeed) - collisionAngle;

    // Elastic collision along the collision axis:
    // (v1 * (m1 - m2) + 2 * m2 * v2) / (m1 + m2)
    final double vCollision = ((magB * Math.cos(dirC) * (trueMass - b.trueMass) +
      (2 * b.trueMass * (Math.cos(dirB) * magA * -1))) / (trueMass + b.trueMass));

    // Update velocity
    double vDirC = (magB * Math.sin(dirC));

    // Rotate the new vector back by the collision angle
    final double newDir = collisionAngle + Math.atan2(vDirC, vCollision);
    final double newMag = PApplet.dist(0, 0, (float) vCollision, (float) vDirC);
    // Add tweak vector pull from earth to make collisions less physically naunced
    final double mag = (w.earth && w.walls == 1 ? newMag * .7 : newMag);
    addXspeed += (Math.cos(newDir) * mag) - prevXspeed;
    addYspeed += (Math.sin(newDir) * mag) - prevYspeed;

    b.xLock = false;
    b.yLock = false;

    // Push away asteroids from wall as necessary to prevent one from being stuck on a wall.
    if (w.walls == 1) {
      // If it is at the borders of the battleground...
      if ((xPos + xSpeed + addXspeed - mass / 2 <= r0x) || (xPos + xSpeed + addXspeed + mass / 2.0F >= rWidth)) {
        // Apply reaction (A pushes B) in perpendicular direction
        b.addXspeed -= (Math.cos(newDir) * mag) * mass / b.mass;
        b.xLock = true;
        // Now push A away from wall
        // To totally compensate for it's influence, and simulate a 'touching'

        addXspeed -= (Math.cos(newDir) * mag) - prevXspeed;
      }
      if ((yPos + ySpeed + addYspeed - mass / 2 <= r0y) || (yPos + ySpeed + addYspeed + mass / 2.0F >= rHeight)) {
        // Apply reaction (A pushes B) in perpendicular direction
        b.addYspeed -= (Math.sin(newDir) * mag) * mass / b.mass;
        b.yLock = true;
        // Now push A away from wall
        // To totally compensate for it's influence, and simulate a 'touching'; A moves away from the wall.
        addYspeed -= (Math.sin(newDir) * mag) - prevYspeed;
      }
    }
  }
		// absorbs a2: speed and position become the mass-weighted average, the size follows the summed mass
		void merge(Asteroid a2) {
			// visualWeight holds the sum of mass squared, so both old terms come out here and the
			// merged term goes back in below.
			w.visualWeight-=a2.mass*a2.mass+mass*mass;
			// The old trueMass is still in place here, which the weighting needs; trueMass only
			// grows below.
			xSpeed*=trueMass/(trueMass+a2.trueMass);
			ySpeed*=trueMass/(trueMass+a2.trueMass);
			xSpeed+=a2.xSpeed*a2.trueMass/(trueMass+a2.trueMass);
			ySpeed+=a2.ySpeed*a2.trueMass/(trueMass+a2.trueMass);
			xPos+=(a2.xPos-xPos)*a2.trueMass/(trueMass+a2.trueMass);
			yPos+=(a2.yPos-yPos)*a2.trueMass/(trueMass+a2.trueMass);
			trueMass+=a2.trueMass;
			int oldMass=mass;
			mass=(int) Math.pow(3.0f/4/PI*trueMass, 1.0f/3);
			// first time two small asteroids grow past twice the maximum mass
			if(mass>2*maxMass && oldMass<=2*maxMass && a2.mass<=2*maxMass){
				runSound(playerAchievement);
			}else{
				runSound(playerMerge);
			}

			w.visualWeight+=mass*mass;
			if(mass>biggestMass) {
				biggestMass=mass;

			}
			if(w.walls==1) {
				if(xPos+mass/2>rWidth) xPos=rWidth-(float)mass/2;
				else if(xPos-mass/2<r0x) xPos=r0x+(float)mass/2;
				if(yPos+mass/2>rHeight) yPos=rHeight-(float)mass/2;
				else if(yPos-mass/2<r0y) yPos=r0y+(float)mass/2;
			}

		}

		@Override
		public int compareTo(Asteroid a2) {
			return this.mass-a2.mass;
		}


	}



}
