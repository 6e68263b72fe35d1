/*
 * Checks that RATE, MORE GAMES, GALLERY and the TUTORIAL box on the HELP screen each start an
 * ACTION_VIEW intent with the expected URI. The first test runs with the default package manager
 * and expects the app-specific URIs. The second declares only a web browser and expects every link
 * to fall back to an http or https address. assertOpens goes through the menu and reads the next
 * started intent.
 */
package processing.test.gravity_playground;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** TUTORIAL, RATE, MORE GAMES and GALLERY open their view intents, or the web. */
public class LinksTest extends JobTest {
    /**
     * Shared parts of the store URIs, used for both the app form and the web form.
     */
    static final String STORE = "play.google.com/store/apps/", DEV = "dev?id=DEVELOPER_ID&referrer=utm_source%3DOrbitSimulator";

    /** Main menu button (or -1: HELP, then its TUTORIAL box) opens a view of uri. */
    private void assertOpens(int button, String uri) throws Exception {
        if (button >= 0) {
            mainMenu(button);
        } else {
            mainMenu(HELP);
            // Centre of the TUTORIAL box on the HELP screen at 800x480.
            tap(266, 397);
        }
        Intent opened = started();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(uri, opened.getDataString());
    }

    @Test
    public void linksOpenTheirViewIntents() throws Exception {
        launchToGame();
        assertOpens(RATE, "market://details?id=processing.test.gravity_playground");
        assertOpens(MORE_GAMES, "market://" + DEV);
        assertOpens(GALLERY, "http://www.instagram.com/_u/sampleprofile");
        assertOpens(-1, "vnd.youtube:pn6HvwvhSGE");
    }

    @Test
    public void linksFallBackToTheWebWhenNoAppOpensThem() throws Exception {
        // With activity checking on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, so the app can see which links have no handler.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        pm.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        pm.addIntentFilterForActivity(browser, web); // only a browser: no store, no video app
        launchToGame();
        assertOpens(RATE, "http://" + STORE + "details?id=processing.test.gravity_playground");
        assertOpens(MORE_GAMES, "https://" + STORE + DEV);
        assertOpens(GALLERY, "http://www.instagram.com/_u/sampleprofile");
        assertOpens(-1, "http://www.youtube.com/watch?v=pn6HvwvhSGE");
    }
}
