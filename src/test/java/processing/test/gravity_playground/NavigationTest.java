/*
 * Drives the activity to check how the main menu is reached and left. A tap at the top-left
 * corner, Back or the Menu key opens it, and a tap beside the menu column or Menu again returns to
 * the game. Back on the main menu sends the task to the back rather than finishing the activity.
 * Further tests check that this exit waits for an interstitial to be shown and closed, that with
 * ads removed one Back arms the exit and the next one leaves, and that Back climbs from sub-menus
 * to their parent screen.
 */
package processing.test.gravity_playground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The corner, Back and Menu open the main menu; beside it returns; Back there leaves. */
public class NavigationTest extends MenuSteps {

    private boolean left() {
        return shadowOf(app).isTaskMovedToBack();
    }

    @Test
    public void cornerBackAndMenuOpenTheMenuBesideItReturnsAndBackThereLeaves() throws Exception {
        launchToGame();
        tap(10, 10);
        assertEquals(MAIN_MENU, screen());
        outside();
        assertEquals(GAME, screen());
        back();
        assertEquals(MAIN_MENU, screen());
        // Menu toggles the main menu, so two presses go from the menu to the game and back to the
        // menu.
        key(KeyEvent.KEYCODE_MENU);
        assertEquals(GAME, screen());
        key(KeyEvent.KEYCODE_MENU);
        assertEquals(MAIN_MENU, screen());
        back();
        assertTrue(left());
        assertFalse(app.isFinishing());
    }

    @Test
    public void backOnTheMainMenuArmsTheExitAndLeavesWhenTheInterstitialCloses() throws Exception {
        launchToGame();
        tap(10, 10);
        ShadowLog.clear();
        // The key is dispatched directly, with no frames run, so the in-between state can be seen:
        // the exit is armed but the task is still in front.
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue((Boolean) stat("exiting"));
        assertFalse(left());
        run(32); // the ad is shown and closed
        // Only after the interstitial has logged "shown" and closed does the task move back, and
        // the exit flag is cleared with the screen still on the main menu.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("shown")));
        assertTrue(left());
        assertFalse((Boolean) stat("exiting"));
        assertEquals(MAIN_MENU, screen());
    }

    @Test
    public void withNoInterstitialTheSecondBackLeavesAndLeavingTheMenuDisarms() throws Exception {
        launchToGame();
        setStat("unlocked", true); // ads removed
        tap(10, 10);
        back();
        assertTrue((Boolean) stat("exiting"));
        outside();
        back(); // the game's Back opens the menu again, unarmed
        assertEquals(MAIN_MENU, screen());
        assertFalse((Boolean) stat("exiting"));
        // The first Back on the re-opened menu only arms the exit again; frames pass with no
        // interstitial and the task stays in front until the second Back.
        back();
        run(500);
        assertFalse(left());
        back();
        assertTrue(left());
    }

    @Test
    public void backStepsUpThroughTheSubMenus() throws Exception {
        launchToGame();
        setInfiniteEdges();
        drag(300, 200, 300, 200);
        openLockMenu();
        back();
        assertEquals(8, screen()); // LOCK TO -> VISUALS
        menuButton(4, VISUALS_ROWS, true);
        menuButton(0, LOCK_ROWS, true);
        assertEquals(13, screen());
        back();
        assertEquals(8, screen()); // choosing the element -> VISUALS
        back();
        assertEquals(MAIN_MENU, screen());
        menuButton(ELEMENTS, MAIN_ROWS, true);
        menuButton(2, ELEMENTS_ROWS, true);
        assertEquals(14, screen());
        back();
        assertEquals(12, screen()); // choosing one to delete -> ELEMENTS
        // Menu from the delete chooser (screen 14) goes straight to the main menu, not one level
        // up as Back does.
        key(KeyEvent.KEYCODE_MENU);
        assertEquals(MAIN_MENU, screen());
        assertEquals(1, elements().size());
    }
}
