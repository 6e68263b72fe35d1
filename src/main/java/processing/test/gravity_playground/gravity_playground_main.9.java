package processing.test.gravity_playground;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.crashlytics.android.Crashlytics;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import processing.core.PApplet;

@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
public class gravity_playground_main extends PApplet implements PurchasesUpdatedListener {

    static String[] data = new String[21];
    static boolean unlocked, buying;//records if premium features are unlocked & if a purchase is running
    private static boolean muted = false;//determines if the sounds played in the game should be muted
    private static boolean gameCircleReady, repaint = false, repaintMessageFlag = false;
    private static World w;
    private static ArrayList<String> savedFilenames = new ArrayList<>();//stores the filenames for the saved worlds
    private static ScreenManager sm;
    float z = 1;

    private Callable<Boolean> callableBoolean(final String name) {
        if (name == null) {
            return null;
        }
        class callableBoolean implements Callable<Boolean> {
            @Override
            public Boolean call() {
                // Names are case-sensitive, and some start with a capital. Any name not listed
                // counts as true, so its button stays active.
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
                    // Counts how many doublings bring scaleFactor up to 1, so 0.25 gives n = -2
                    // and maps to 0.6; any scaleFactor of 1 or more gives 1.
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
                    // Counts halvings of timeMag below 1, so 8 gives n = 4 and maps to 0.5; a
                    // timeMag under 1 gives n = 0, which maps below 0.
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
                        // A colourBias of 120 gives 0.5.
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
                        // Returns 0 when acceleration equals its base with equations on, or when
                        // acceleration is neither the base nor zero.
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
                        // Collisions 0 and 2 map to options 2 and 1. Any other value gives option
                        // 0.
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
                        // Walls 0 and 2 map to options 2 and 1. Any other value falls through to
                        // option 0.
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

    // Maps the power-of-two exponent of magnitude from -6..8 onto 0..1, so 4 gives n = 2 and about
    // 0.57, and 1 gives about 0.43. A value between powers lands on the lower exponent: 3 ends
    // with n = 1.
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

        list.add(new LinkButton(getString(R.string.HELP), 4, null));
        list.add(new LinkButton(getString(R.string.FORCES), 7, null));
        list.add(new LinkButton(getString(R.string.VISUALS), 8, null));
        list.add(new LinkButton(getString(R.string.PHOTO), 9, null));
        list.add(new ToggleButton(getString(R.string.SOUND), "audioToggle", "activeSound"));
        list.add(new Button(getString(R.string.ELEMENTS), "elementsButton", null, false));
        list.add(new Button(getString(R.string.GALLERY), "galleryButton", null, false));
        list.add(new ToggleButton(getString(R.string.ACHIEVEMENTS), "achievementsButton", "activeAchievements"));

        //for removing ads/donating
        if (unlockTabPresent()) {
            final String REMOVE_ADS = getString(R.string.REMOVE_ADS);
            // Once unlocked, the same button is relabelled as a donation instead of removing ads.
            list.add(new ToggleButton(unlocked ? getString(R.string.DONATE) : REMOVE_ADS, "unlockButton", "activePurchase"));
        }

        list.add(new Button(getString(R.string.RATE), "rateButton", null, false));
        list.add(new Button(getString(R.string.MORE_GAMES), "moreGamesButton", null, false));

        Button[] buttonArray = list.toArray(new Button[list.size()]);
        return new Menu("exitInfoB", buttonArray, true);
    }

    private Runnable backable(final int backID) {//runnable that displays the given screen
        // Captures backID so the same screen is shown each time this runs.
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

        // An index outside data, such as -1, only clears the repaint flags.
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

    class ToggleButton extends Button {//Button that runs its action when pressed
        ToggleButton(String text, String action, String condition) {
            super(text, action, condition, true);
        }

        @Override
        public final void mousePressed(boolean canGoBack) {
            // The condition is not checked here, and the click sound plays only when an action
            // exists.
            if (action != null) {
                pressed = true;
                action.run();
                runSound(playerClick);
            }
        }
    }

    class LinkButton extends Button {//Button which goes to another menu screen without doing extra work
        int link;

        LinkButton(String text, int go, String condition) {
            super(text, null, condition, false);
            link = go;
        }

        @Override
        public final void mousePressed(boolean canGoBack) {
            try {
                // A null condition always allows navigation. When the condition is false, neither
                // the sound nor the screen change happens.
                if (condition == null || condition.call()) {
                    pressed = true;
                    runSound(playerClick);
                    display(link);
                }
            } catch (Exception ne) {
                Crashlytics.logException(ne);
            }
        }
    }
}
