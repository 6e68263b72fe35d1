/*
 * Checks the idle demo. An empty game still shows GAME after 6.5 s and switches to screen 6 by 7.5
 * s, running one of eight demo kinds in a separate world object. A tap or Back puts the very same
 * world back with no elements added. A world holding any element never starts the demo.
 */
package processing.test.gravity_playground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** After 7 s idle in an empty game a demo pattern runs; a tap or Back brings the world back. */
public class ScreenSaverTest extends MenuSteps {
    private static final int SAVER = 6;

    @Test
    public void idleEmptyGameRunsTheDemoAndATapOrBackBringsTheWorldBack() throws Exception {
        launchToGame();
        Object world = world();
        run(6500);
        assertEquals(GAME, screen());
        run(1000);
        assertEquals(SAVER, screen());
        assertNotSame(world, world()); // the demo plays in a world of its own
        int kind = (Integer) stat("saverKind");
        assertTrue(kind >= 1 && kind <= 8);
        tap(400, 240);
        assertEquals(GAME, screen());
        assertSame(world, world());
        // The tap that ends the demo makes no element, and the idle wait begins again, so after
        // another 7.5 s the demo is back.
        assertEquals(0, elements().size());
        run(7500);
        assertEquals(SAVER, screen());
        back();
        assertEquals(GAME, screen());
        assertSame(world, world());
    }

    @Test
    public void aGameWithElementsNeverStartsTheDemo() throws Exception {
        launchToGame();
        drag(300, 200, 300, 200);
        run(8000);
        assertEquals(GAME, screen());
        assertEquals(1, elements().size());
    }
}
