package processing.test.gravity_playground;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import java.util.EnumSet;

import processing.core.PApplet;
import processing.core.PVector;

public class gravity_playground_main extends PApplet implements PurchasesUpdatedListener {
    
    static int asteroidCount;

    class DragEvent extends TouchEvent {
      float x, y, dx, dy;
      int numberOfPoints;
      
      DragEvent(float x, float y, float dx, float dy, int numberOfPoints) {
        this.x = x;
        this.y = y;
        this.dx = dx;
        this.dy = dy;
        this.numberOfPoints = numberOfPoints;
      }
    }
    
    class PinchEvent extends TouchEvent {
      float centerX, centerY, amount;
      
      PinchEvent(float centerX, float centerY, float amount, int duration) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.amount = amount;
      }
    }
    
    class RotateEvent extends TouchEvent {
      float centerX, centerY, angle;
      
      RotateEvent(float centerX, float centerY, float angle, int duration) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.angle = angle;
      }
    }
    
    class TapEvent extends TouchEvent {
      final static int SINGLE = 0;
      final static int DOUBLE = 1;
      
      float x, y;
      int type;
      
      TapEvent(float x, float y, int type) {
        this.x = x;
        this.y = y;
        this.type = type;
      }
      
      boolean isSingleTap() {
        return type == SINGLE;
      }
      
      boolean isDoubleTap() {
        return type == DOUBLE;
      }
    }
    
    boolean TAP;
    boolean DOUBLE_TAP;
    boolean FLICK;
    boolean DRAG;
    boolean MULTI_DRAG;
    boolean ROTATE;
    boolean PINCH;
    
    float bx;
    float by;
    float z = 1;
    float r;
    
    /**
     * True only when the os.name property is exactly "qnx".
     */
    public final static boolean bb = System.getProperty("os.name").equals("qnx");
    
    TouchProcessor touch;
    
    private void screenOn() {
      runOnUiThread(new runnableScreenOn());
    }
    
    private void screenOff() {
      runOnUiThread(new runnableScreenOff());
    }
    
    //-----------------universal------------------
    private static World w;
    private static ScreenManager sm;
    private static int startTime;
    private static int initialMass = 4;
    
    private static PVector vectorToLockSpeed;
    
    private static int r0x, rWidth, rTotalWidth, r0y, rHeight, rTotalHeight;
    
    private static PVector previous = new PVector(0, 0);
    private static Asteroid potentialAsteroid;
    
    /**
     * Persisted values. Index 10 holds the unlock state and index 12 the gallery visit.
     */
    static String[] data = new String[21];
    
    static int gesture = 0;
    private static int saverIdle;
    //-----------------universal------------------
    
    private static Display mDisplay;
    private static String menuHelp = "";
    
    @Override
    public void mousePressed() {
      menuHelp = "";
      // Taps on the loading screen only count once 2500 ms have passed since startTime.
      if (isCurrent(1) && millis()-startTime>2500) {
        skipLoading = true; 
        runSound(playerClick);
      } else if (isCurrent(2)) {
        if (gesture == 0) {
          // A press inside the region sized 7% of width and height returns to the menu. Any other
          // press starts placing an asteroid.
          if (isInside(mouseX, mouseY, (int)(width*.07), (int)(height*.07))) {
            runSound(playerClick);
            completeAchievement2(asteroidCount);
            loadMenu = true;
          } else {
            // The placement starts only from gesture 0, so further presses are ignored until
            // gesture is reset. The start point is kept in simulation coordinates.
            gesture = 1;
            previous = screenToSim(new PVector(mouseX, mouseY));
            potentialAsteroid = new Asteroid(initialMass, previous.x, previous.y, vectorToLockSpeed.x, vectorToLockSpeed.y); 
          }
        }   
      } else {
        if (sm != null)
          sm.mousePressed();
      }
      // The idle timer restarts on every press, whichever screen is showing.
      saverIdle = millis();
    }
    
    @Override
    public boolean surfaceKeyDown(int keyCode, KeyEvent e) {
        menuHelp = "";
        // Back runs checkModes on every screen except 1, then goes back. Both Back and Menu are
        // consumed.
        if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (!isCurrent(1)) {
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
      return super.surfaceKeyDown(keyCode, e);
    }
    
    @Override
    public boolean surfaceTouchEvent(MotionEvent event) {
      // Touches are ignored while screen 0 is current, and returning false leaves the event
      // unconsumed.
      if (!isCurrent(0)) {
        try {
          int action = event.getAction();
          int actionMasked = action & MotionEvent.ACTION_MASK;
          // index of the pointer that caused this event
          int pointerIndex = action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
          float x = event.getX(pointerIndex);
          float y = event.getY(pointerIndex);
          int id = event.getPointerId(pointerIndex);
          // Down events register a pointer by id and up events remove it. A move event carries
          // every active pointer, so all of them are reported, not just the one at pointerIndex.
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
      for (int x = 0; x < w.asteroids.size(); x++) {
        Asteroid asteroid = w.asteroids.get(x);
        try {
          if (w.walls == 1) {
            // Clamps so the asteroid's edge, taken as mass/2 from its centre, stays inside the
            // bounds instead of the centre passing them.
            if (asteroid.xPos+asteroid.mass/2 > rWidth)
              asteroid.xPos = rWidth-asteroid.mass/2.0f;
            else if (asteroid.xPos-asteroid.mass/2 < r0x)
              asteroid.xPos = r0x+asteroid.mass/2.0f;
            while (asteroid.yPos+asteroid.mass/2 > rHeight) 
              asteroid.yPos = rHeight-asteroid.mass/2.0f;
            while (asteroid.yPos-asteroid.mass/2 < r0y)
              asteroid.yPos = r0y+asteroid.mass/2.0f;
          } else if (w.walls == 2) {
            // Wraps around: each pass shifts by one full span, so the loop also handles asteroids
            // more than one span outside. Example with r0x=0, rWidth=100, rTotalWidth=100: xPos
            // 250 becomes 150, then 50.
            while (asteroid.xPos > rWidth)
              asteroid.xPos -= rTotalWidth;
            while (asteroid.xPos < r0x)
              asteroid.xPos += rTotalWidth;
            while (asteroid.yPos > rHeight)
              asteroid.yPos -= rTotalHeight;
            while (asteroid.yPos - asteroid.mass/2 < r0y)
              asteroid.yPos += rTotalHeight;
          }
        } catch (NullPointerException npe) {
          Crashlytics.logException(npe);
        }
      }
    }
    
    public void onAccelerometerEvent(float x, float y, float z) {
      // Remaps device axes to screen axes for rotations 0 to 3 (0, 90, 180 and 270 degrees). Any
      // other value leaves the previous readings unchanged.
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
        // Only a single-finger drag pans the view. Multi-finger drags just raise a flag.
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
      // Pinch amounts are scaled down before zooming. An amount of 100 raises z by 0.3.
      z += event.amount * 0.003f;
    }
    
    float accelerometerX, accelerometerY;
    
    private com.google.android.gms.ads.InterstitialAd interstitial;
    
    private static boolean exiting;
    private static boolean skipAdmob, admobReceived;
    /**
     * Starting 5000 ms in the past treats the first ad as already shown 5 s ago.
     */
    private int lastAd = millis()-5000;
    
    private void createAds() {
      interstitial = new com.google.android.gms.ads.InterstitialAd(this);
      interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
      interstitial.setAdListener(new AdListener() {
        
        @Override
        public void onAdLoaded() {
            skipAdmob = false;
            admobReceived = true;
        }
        
        // Records when the ad closed and starts loading the next one. It then completes an exit
        // that was waiting on this ad.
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
    private static boolean avoidAmazon = false;
    private static InterstitialAd interstitialAma;
    private static boolean amazonReceived;
    private static boolean skipAmazon;
    
    private static boolean skipLoading;
    @SuppressWarnings("SameParameterValue")
    private void completeAchievement(String ach) {
      // The achievement is shown locally first. GameCircle is sent 100% progress only once it is
      // ready.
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
    
    private Activity trick = this;
    
    /**
     * exiting is cleared first so that ad callbacks do not run the exit a second time. The task is
     * moved to the back rather than finished.
     */
    private void standardExit() {
      exiting = false;
      display(3);
      completeAchievement2(asteroidCount);
      screenOff();
      try {
        trick.moveTaskToBack(true);
      } catch (NullPointerException npe) { 
        Crashlytics.logException(npe);
      }
    }
    
    public class preloadAd2 implements Runnable {
      @Override
      public void run() {
        preloadAd();
      }
    }
    
    private void preloadAd2() {
      runOnUiThread(new preloadAd2());
    }
    
    private void preloadAd() {
      // The received flag is cleared before each request. Nothing is requested once the game is
      // unlocked.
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
    
    /**
     * Amazon is shown first unless it is avoided or its last load failed. After that, any network
     * whose load failed is asked to load again.
     */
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
              preloadAd2();
          }
      } catch (NullPointerException npe) {
        Crashlytics.logException(npe);
      }  
    }
    
    private void displayInterstitial() {
      runOnUiThread(new displayInterstitial());
    }
    
    static boolean unlocked;
    static boolean tryingRestore;
    static boolean buying;
    
    private static boolean gameCircleReady;
    
    /**
     * Only tries when the unlock tab exists and the game is still locked. tryingRestore makes
     * unlock() report a restore instead of a purchase.
     */
    private void restoreUnlock() {
      if (unlockTabPresent()) {
        if (!unlocked) {
          tryingRestore = true;
          queryPurchases();
        }   
      }
    }
    
    private static MediaPlayer playerClick;
    
    private static boolean loadMenu;

    public static void releasePayButtons() {
      tryingRestore = false;
      buying = false;
    } 
    
    /**
     * buying blocks a second purchase flow until releasePayButtons clears it. A locked game buys
     * the unlock, and an unlocked one offers a donation.
     */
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
    
    /**
     * Analytics fire only on the first unlock. The unlocked state is saved to data[10] and the
     * menu is rebuilt.
     */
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
      // The gallery visit is recorded in data[12] before the link opens.
      data[12] = "true"; checkModes();
      String mTwitter = "http://www.instagram.com/_u/sampleprofile";
      try {
        // On qnx a plain web URL is used. Elsewhere the profile intent is tried. Any failure falls
        // back to viewing mTwitter, which on qnx has already been replaced by the gallery URL.
        if (bb) {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          mTwitter = "https://gallery.example/";
          intent.setData(Uri.parse(mTwitter));
          startActivity(intent);
        } else {
          startActivity( newInstagramProfileIntent(getApplicationContext().getPackageManager(), "sampleprofile"));
        }
      } catch (Throwable tabbedAlertFail) {
        try {
          startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse(mTwitter)) );
        } catch (Throwable twitterUrlFail) {
          Crashlytics.logException(twitterUrlFail);
        }
      }
    }
    
    private void preloadAdAma() {
      admobReceived = false;
      // The listener is installed again on every preload, before loadAd is called.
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
            // Once an Amazon ad is dismissed, the next one is loaded unless Amazon is avoided.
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
    
    AchievementsClient acClient;
    EnumSet<AmazonGamesFeature> myGameFeatures = EnumSet.of(AmazonGamesFeature.Achievements); 
    /**
     * GameCircle is started only when launchGC allows it, and only achievements are requested.
     */
    private void initGameCircle() {
      if (launchGC()) {
        AmazonGamesClient.initialize(this, callback, myGameFeatures);
      }
    }
    
    /**
     * Names that are not listed return an empty string.
     */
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
}
