package processing.test.gravity_playground;
import android.app.Activity;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import processing.core.PApplet;
import processing.core.PVector;

public class gravity_playground_main extends PApplet implements PurchasesUpdatedListener {

    // Label constants to make linking the intent buttons to their menus easier
    private static final String SELECT_FORCES_LABEL = "selectForces", SELECT_CRASHES_LABEL = "selectCrashes", SELECT_EDGES_LABEL = "selectEdges", SELECT_LOOKS_LABEL = "selectLooks";

    private static float maxVisualWeight;
    private static Asteroid potentialAsteroid;
    private static World w;
    private static int initialMass = 4;
    static int asteroidCount;
    private static int startTime;
    private static int limit;
    private static boolean skipLoading;
    private static ScreenManager sm;
    private static int backgroundColour, fontColour;
    private static boolean finishedPreloading = false;
    private static int saverIdle, saverKind;

    private GoogleSignInClient mGoogleSignInClient;
    private boolean mSignInClicked = false;
    private Activity trick = this;

    private static int rWidth, rHeight, r0x;
    private static int maxMass;

    private static boolean firstTime = true;

    // Option of a radio button; only runs its action
    class RadioOption extends Button {

        RadioOption(String name, String action) {
            super(name, action, null, false);
        }

        @Override
        public final void mousePressed(boolean active) {
            // Ignores active and sets no pressed state or sound; only the option's action runs.
            if (action != null) {
                action.run();
            }
        }
    }

    // Button that switches to another screen
    class LinkButton extends Button {
        int link;

        LinkButton(String name, int link, String condition) {
            super(name, null, condition, false);
            this.link = link;
        }

        @Override
        public final void mousePressed(boolean active) {
            try {
                // A null condition means always enabled. If the condition throws, the press is
                // ignored and the exception is logged.
                if (condition == null || condition.call().booleanValue()) {
                    pressed = true;
                    gravity_playground_main.this.runSound(gravity_playground_main.playerClick);
                    gravity_playground_main.this.display(link);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    class ToggleButton extends Button {

        ToggleButton(String name, String action, String condition) {
            super(name, action, condition, true);
        }

        @Override
        public final void mousePressed(boolean active) {
            // Without an action the press does nothing, not even a sound.
            if (action != null) {
                pressed = true;
                action.run();
                gravity_playground_main.this.runSound(gravity_playground_main.playerClick);
            }
        }
    }

    /**
     * Runs one step of the screensaver pattern chosen by saverKind (1 to 8). With wait true it
     * prefills many asteroids at once and skips every restart check; with wait false it adds at
     * most one asteroid per call and restarts the pattern via saverOff then saverOn when its end
     * condition holds.
     */
    private void loadSaver(boolean wait) {

        if (saverKind == 1) {
            // Cap is limit/7 asteroids; limit 140 gives 20 prefill attempts and a cap of 20.
            int np = wait ? limit / 7 : 1;

            for (int i = 0; i < np; i++) {
                if (w.a.size() < limit / 7) {
                    int mass = (int) random(initialMass, initialMass * 2.5f);
                    double xPos = random(0, width);
                    double yPos = random(0, height);
                    float occSize = random(1, 40);
                    double ySpeed = random(-4, 4);
                    potentialAsteroid = new Asteroid(mass, xPos, yPos, occSize, ySpeed);
                    createAsteroid(potentialAsteroid, wait);
                }
            }

            // Check if saver is going very large
            for (int j = 0; j < w.a.size(); j++) {
                Asteroid a = w.a.get(j);
                // Any asteroid above half of maxMass ends the pattern. The return stops the scan
                // over the list that saverOff/saverOn has just replaced.
                if (!wait && a.mass > maxMass / 2) {
                    saverOff();
                    saverOn();
                    return;
                }
            }
        } else if (saverKind == 2) {
            // Prefill doubles the cap, so with limit 100 the cap is 17 asteroids at runtime and 34
            // during prefill, with np = 34 attempts.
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
                    // Casting random(0, 2) gives 0 or 1 with equal odds. Top-quarter asteroids
                    // move right and bottom-quarter ones move left, so the two streams circle the
                    // central mass.
                    if ((int) random(0, 2) == 1) {
                        int mass = (int) random(initialMass, initialMass * 3.0f);
                        double xPos = width / 2.0f;
                        double yPos = random(0, height / 4.0f);
                        // Speed scales with the square root of screen area so patterns look alike
                        // across resolutions. For 1080x1920, sqrt is about 1440, giving about 12.3
                        // to 20.6.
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
            // Starts at 0, so an empty list cannot leave the index pointing past the end; a first
            // element of mass 0 also stays at index 0.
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
                        // Only 1 call in 20 on average launches an asteroid, spacing the launches
                        // out.
                        if ((int) random(0, 20) == 5) {
                            int mass = (int) random(initialMass, maxMass / 2.0f);
                            // Launches from near the bottom-left corner, up (negative y) and to
                            // the right.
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
            // Builds exactly three resting bodies, one per call, keyed on the current count.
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
            // One speed per call, shared by whichever side spawns this time.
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
                        // Left spawns lie between r0x and 0 and move +y; right spawns lie between
                        // width and rWidth and move -y.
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
                    // x is within height/2 of the centre, so spawns fill a square region as tall
                    // as the screen.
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
            // Caps the ring at 28 bodies, or limit/2 when that is smaller; limit 40 gives 20.
            int ms = constrain(7 * 4, 0, limit / 2);
            int np = wait ? ms : 1;

            for (int a = 0; a < np; a++) {
                if (w.a.size() < ms) {
                    // dis is between height/4 and 3*height/4 from the centre, and v is between
                    // height/50 and height/25. For height 1000 that is 250..750 and 20..40.
                    int dis = (int) (height / 2 + random(-height / 4.0f, height / 4.0f));
                    int v = (int) (height / 50 + random(height / 50.0f));

                    // No new ring bodies once the world reaches 75% of maxVisualWeight.
                    if (w.visualWeight / maxVisualWeight < 0.75) {
                        // The list size picks the slot, cycling top, right, bottom, left. Each
                        // velocity is tangent to the centre (top moves +x, right moves +y, bottom
                        // -x, left -y), giving one shared direction of rotation.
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

    /**
     * Whatever loadSaver does to asteroidCount is undone here, so the saver's own asteroids never
     * change the kept count.
     */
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

        // After 2.5 s the preload block runs once per launch; finishedPreloading keeps the sign-in
        // attempt from repeating on every frame.
        if (millis() - startTime > 2500) {

            if (!finishedPreloading) {

                finishedPreloading = true;

                trick.getPackageManager().getInstallerPackageName(trick.getPackageName());

                // Start the Google sign-in flow once if requested
                if (!launchGC()) {
                    if (!ggIsSignedIn() && mSignInClicked) {

                        try {
                            // Cleared before launching so a later frame cannot open the sign-in
                            // screen twice.
                            mSignInClicked = false;
                            startActivityForResult(mGoogleSignInClient.getSignInIntent(), 9001);
                        } catch (VerifyError ce) {

                            // Raise exception
                            Crashlytics.logException(ce);
                        }
                    }
                }
            }

            // A first run on a non-test device goes to screen 17, the first-time info screen,
            // instead of showing the click prompt.
            if (!firstTime || isTestDevice()) {
                temp += "\n" + getString(R.string.Click_to_start);
            } else {
                display(17);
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
                new LinkButton(getString(R.string.LOAD_WORLD), 15, null),
        }, true);
        Menu loadWorldMenu = new Menu("exitAndLoadWorld", new Button[]{
                new Button(getString(R.string.PREVIOUS), "previousWorldButton", "ActiveLoadMultipleWorlds", true),
                new Button(getString(R.string.LOAD), "loadWorldButton", "ActiveLoadWorld", false),
                new LinkButton(getString(R.string.DELETE), 16, "ActiveLoadWorld"),
                new Button(getString(R.string.RANDOM), "randomWorldButton", null, false),
                new Button(getString(R.string.NEXT), "nextWorldButton", "ActiveLoadMultipleWorlds", true),
        }, false);
        // A null exit action; leaving goes through Cancel, which links back to screen 15.
        Menu deleteWorldMenu = new Menu(null, new Button[]{
                new LinkButton(getString(R.string.CANCEL), 15, null),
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
        // Array position is the screen number used by LinkButton links, display() and the integer
        // back targets (3, 8, 12, 15). Index 0 stays null, and the trailing 1 starts on the intro
        // screen.
        sm = new ScreenManager(new Screen[]{
                null,
                new Screen("drawIntro", null, null, null, null),
                new Screen("gameDraw", null, "gameBack", "gameMenuBut", null),
                new Screen(null, null, "menuBack", "menuMenuBut", menuMenu),
                new Screen("drawInfo", "infoMouse", "infoBack", "otherMenuBut", null),
                new Screen("sharePhoto", null, null, null, null),
                new Screen("saverDraw", "saverMouse", "saverBack", null, null),
                new Screen("commonMenu", null, 3, "otherMenuBut", forcesMenuB),
                new Screen("commonMenu", null, 3, "otherMenuBut", looksMenuB),
                new Screen(null, null, 3, "otherMenuBut", infoMenuB),
                new Screen("galleryPhoto", null, null, null, null),
                new Screen("savePhoto", null, null, null, null),
                new Screen(null, null, 3, "otherMenuBut", universeMenu),
                new Screen("pickOneMenu", "lockToOneMouse", "lockToOneBack", null, null),
                new Screen("pickOneMenu", "deleteOneMouse", 12, null, null),
                new Screen("oneWorldMenu", null, "loadWorldsBack", "otherMenuBut", loadWorldMenu),
                new Screen("oneWorldMenu", null, 15, null, deleteWorldMenu),
                new Screen("drawInfo", "infoFirstTimeMouse", "infoFirstTimeOut", "infoFirstTimeOut", null),
                new Screen("commonMenu", null, 8, "otherMenuBut", lockToMenu),
                new Screen("oneWorldMenu", null, "loadWorldsBack", "otherMenuBut", null)
        }, 1);
    }

}
