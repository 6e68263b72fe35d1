/*
 * On a first launch the intro is screen 1 at 2 s, the help screen 17 follows by 3 s, and tapping
 * its OK box at (532, 397) starts the game.
 */
package processing.test.gravity_playground;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The intro, the first-time help and the later "Click to start". */
public class StartTest extends GameTest {

    @Test
    public void firstLaunchShowsHelpThenOkStartsTheGame() throws Exception {
        launch();
        run(2000);
        assertEquals(1, screen());
        run(1000);
        assertEquals(17, screen());
        tap(532, 397); // the OK box
        assertEquals(GAME, screen());
    }
}
