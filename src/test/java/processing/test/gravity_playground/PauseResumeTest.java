/*
 * Checks lifecycle handling around pause and resume. With trails on, pausing stores a snapshot in
 * "frame", which is null beforehand, and resuming lands on the main menu with the elements intact.
 * A finger that went down before the pause and whose lift never arrived is dropped on resume:
 * touchPoints is emptied and the gesture state is 0, so the next tap makes exactly one element.
 */
package processing.test.gravity_playground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import java.util.List;
import org.junit.Test;

/** Pausing the game keeps its frame and comes back on the main menu; resuming drops touches. */
public class PauseResumeTest extends MenuSteps {

    @Test
    public void pausingAGameWithTrailsKeepsTheFrameAndResumesOnTheMainMenu() throws Exception {
        launchToGame();
        drag(300, 200, 320, 200);
        mainMenu(VISUALS);
        menuButton(1, VISUALS_ROWS, true); // TRAILS
        outside();
        // The snapshot is taken only by the pause, so the field must still be null while the game
        // runs.
        assertNull(stat("frame"));
        controller.pause();
        assertNotNull(stat("frame"));
        controller.resume();
        run(32);
        assertEquals(MAIN_MENU, screen());
        assertEquals(1, elements().size());
    }

    @Test
    public void resumeDropsAFingerThatWasDownAndTheNextTapMakesOneElement() throws Exception {
        launchToGame();
        touch(MotionEvent.ACTION_DOWN, 300, 200);
        run(48);
        controller.pause();
        controller.resume(); // the finger's lift was lost while paused
        run(48);
        assertEquals(GAME, screen()); // without trails the game goes on
        assertTrue(((List<?>) field(app, "touchPoints")).isEmpty());
        assertEquals(0, stat("gesture"));
        // Had the stale finger survived, this tap would join its gesture; exactly one new element
        // shows it was cleared.
        tap(500, 300);
        run(48);
        assertEquals(1, elements().size());
    }
}
