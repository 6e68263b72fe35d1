/*
 * Checks element creation by touch. A one-finger drag launches an element at the speed of the
 * finger's last step. A two-finger pinch makes a planet when one finger lifts. Creation is refused
 * with the playerError clip when an element would overlap another, when the world is full, or when
 * a heavy planet would overweigh a walled world. Each test launches into the game and reads the
 * element list and fields by reflection.
 */
package processing.test.gravity_playground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** A drag launches an element, a pinch makes a planet; creation is refused with the error sound. */
public class CreateElementsTest extends PlayTestBase {

    @Test
    public void dragAndReleaseLaunchesAnElementWithTheFingersSpeed() throws Exception {
        launchToGame();
        // drag moves in four equal steps one frame apart, so (80, 60) / 4 gives 20 px and 15 px a
        // frame, which becomes the element's speed.
        drag(400, 240, 480, 300); // 20 px right and 15 px down a frame
        assertEquals(1, elements().size());
        Object e = element(0);
        assertEquals(stat("initialMass"), field(e, "mass"));
        assertEquals(20, num(e, "xSpeed"), 1e-6);
        assertEquals(15, num(e, "ySpeed"), 1e-6);
    }

    @Test
    public void pinchMakesAPlanetAsBigAsTheSpreadWhenAFingerLifts() throws Exception {
        launchToGame();
        // Pointer index 1 shifted into the action's index bits, so POINTER_DOWN and POINTER_UP
        // name the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(MotionEvent.ACTION_DOWN, 400, 200);
        touch(MotionEvent.ACTION_POINTER_DOWN | second, 400, 200, 400, 280);
        run(32);
        touch(MotionEvent.ACTION_MOVE, 400, 150, 400, 330); // spread 80 -> 180
        run(32);
        touch(MotionEvent.ACTION_MOVE, 400, 170, 400, 310); // back to 140: mass (140 - 80) / 2
        run(32);
        assertTrue(elements().isEmpty());
        // Lifting the second finger creates the planet, with mass 30 from the final spread, at the
        // midpoint y (170 + 310) / 2 = 240.
        touch(MotionEvent.ACTION_POINTER_UP | second, 400, 170, 400, 310);
        run(32);
        assertEquals(1, elements().size());
        assertEquals(30, field(element(0), "mass"));
        assertEquals(240, num(element(0), "yPos"), 1e-3);
        // The first finger lifting after that must not add a second element.
        touch(MotionEvent.ACTION_UP, 400, 170);
        run(100);
        assertEquals(1, elements().size());
    }

    @Test
    public void overlappingElementIsRefusedWithTheErrorSound() throws Exception {
        launchToGame();
        // The first tap makes an element; a second tap only 5 px away overlaps it and must be
        // refused.
        tap(400, 240);
        assertFalse(played("playerError"));
        tap(405, 240);
        assertEquals(1, elements().size());
        assertTrue(played("playerError"));
    }

    /** On a 100 x 60 screen the world holds 100 * 60 / 2000 - 1 = 2 elements. */
    @Test
    @Config(qualifiers = "w100dp-h60dp-land")
    public void elementIsRefusedWithTheErrorSoundWhenTheWorldIsFull() throws Exception {
        launchToGame();
        tap(30, 20);
        tap(80, 20);
        assertEquals(2, elements().size());
        // A third tap would pass the limit of two.
        tap(55, 50);
        assertEquals(2, elements().size());
        assertTrue(played("playerError"));
    }

    @Test
    public void heavyPlanetIsRefusedWithTheErrorSoundOnlyWithWalls() throws Exception {
        launchToGame();
        openMenu(FORCES);
        press(TYPE, true, 3); // GRAVITATION -> PATTERNS -> EARTH -> ZERO-G: planets stay put
        backToGame();
        int max = (Integer) stat("maxMass"); // 137: five of them outweigh the walled world
        // Four spread pinches at x = 80, 240, 400 and 560 all reach maxMass, as element 3 shows.
        for (int x = 80; x <= 560; x += 160) pinch(x, 240, 20, 300);
        assertEquals(4, elements().size());
        assertEquals(max, field(element(3), "mass"));

        // The fifth heavy planet is refused while edges are walls.
        pinch(720, 240, 20, 300);
        assertEquals(4, elements().size());
        assertTrue(played("playerError"));

        openMenu(FORCES);
        press(EDGES, true, 2); // WALLS -> REPEAT -> INFINITE
        backToGame();
        // The same fifth planet is accepted with infinite edges, so the weight limit holds only
        // with walls.
        pinch(720, 240, 20, 300);
        assertEquals(5, elements().size());
    }
}
