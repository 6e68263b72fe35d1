/*
 * Checks the LOCK TO menu with infinite edges. It covers locking the view to a tapped element or
 * to the centre of mass, how vectorToLock tracks its target, and what soft and hard unlock do to
 * positions, speeds and the offset. Most tests build two elements with twoElements, lock to the
 * moving one through the menus and read the world's lock fields by reflection. The lock menu needs
 * infinite edges, so setInfiniteEdges always runs first.
 */
package processing.test.gravity_playground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import java.util.List;
import org.junit.Test;

/** Lock the view (screens 18, 13) to an element or to the centre of mass; soft and hard unlock. */
public class LockViewTest extends MenuSteps {
    /**
     * Rows of the LOCK TO menu from the top, out of LOCK_ROWS.
     */
    private static final int ELEMENT = 0, CENTRE_OF_MASS = 1, SOFT_UNLOCK = 2, HARD_UNLOCK = 3;
    private static final double EPS = 1e-3;
    /**
     * The element launched by the second drag, picked out by its x after creation.
     */
    private Object mover;

    /** Infinite edges, a resting element and one flying right at 5 px a frame. */
    private void twoElements() throws Exception {
        launchToGame();
        setInfiniteEdges();
        drag(300, 200, 300, 200);
        // Four quarter steps of 5 px give a speed of 5 px a frame to the right.
        drag(500, 300, 520, 300);
        // The resting element sits at x 300 and the mover starts near 520, so x > 400 picks the
        // mover.
        for (Object e : elements()) if (x(e) > 400) mover = e;
    }

    private void lock(int row) {
        menuButton(row, LOCK_ROWS, true);
    }

    /** From the game: LOCK TO, ELEMENT, a tap on the flying element. */
    private void lockToMover() throws Exception {
        openLockMenu();
        lock(ELEMENT);
        assertEquals(13, screen());
        // Screen 13 picks an element by a tap on its current position.
        tap((float) x(mover), (float) y(mover));
    }

    @Test
    public void locksToAnElementThenToTheCentreOfMassAndUnlocks() throws Exception {
        twoElements();
        lockToMover();
        assertEquals(18, screen());
        assertTrue((Boolean) w("lockToElement"));
        assertSame(mover, w("elementToLock"));
        outside();
        run(300);
        openLockMenu();
        lock(CENTRE_OF_MASS);
        assertTrue((Boolean) w("lockToSmart"));
        // Only one lock is active at a time: choosing the centre of mass clears the element lock.
        assertFalse((Boolean) w("lockToElement"));
        lock(SOFT_UNLOCK);
        assertFalse((Boolean) w("lockToSmart"));
        outside();
        assertEquals(GAME, screen());
    }

    @Test
    public void theViewFollowsTheLockedElement() throws Exception {
        twoElements();
        lockToMover();
        outside();
        double startX = x(mover);
        run(500);
        // 500 ms is 32 frames, about 160 px at 5 px a frame, so the mover must have moved and not
        // just the view.
        assertTrue(x(mover) > startX + 100);
        // vectorToLock follows the locked element's position, and its speed equals the mover's 5
        // px a frame.
        assertEquals(x(mover), vx(stat("vectorToLock")), EPS);
        assertEquals(y(mover), vy(stat("vectorToLock")), EPS);
        assertEquals(5, vx(stat("vectorToLockSpeed")), 0.01);
    }

    @Test
    public void theCentreOfMassLockFollowsTheVolumeWeightedMean() throws Exception {
        launchToGame();
        setInfiniteEdges();
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(MotionEvent.ACTION_DOWN, 300, 200); // a planet pinched from 40 to 120 px apart
        touch(MotionEvent.ACTION_POINTER_DOWN | second, 300, 200, 340, 200);
        run(32);
        touch(MotionEvent.ACTION_MOVE, 260, 200, 380, 200);
        run(32);
        touch(MotionEvent.ACTION_POINTER_UP | second, 260, 200, 380, 200);
        touch(MotionEvent.ACTION_UP, 260, 200);
        run(32);
        drag(500, 300, 520, 300);
        openLockMenu();
        lock(CENTRE_OF_MASS);
        outside();
        run(500);
        double sx = 0, sy = 0, sw = 0;
        for (Object e : elements()) {
            // Each mass is cubed as a volume, so the centre is (m1³ x1 + m2³ x2) / (m1³ + m2³),
            // and likewise for y.
            double volume = Math.pow((Integer) field(e, "mass"), 3);
            sx += x(e) * volume;
            sy += y(e) * volume;
            sw += volume;
        }
        // The pinched element has mass (120 - 40) / 2 = 40.
        assertEquals(40, field(elements().get(1), "mass"));
        assertEquals(sx / sw, vx(stat("vectorToLock")), EPS);
        assertEquals(sy / sw, vy(stat("vectorToLock")), EPS);
    }

    @Test
    public void softUnlockMovesTheLockedElementToTheCentreAtRest() throws Exception {
        twoElements();
        lockToMover();
        outside();
        run(500);
        openLockMenu();
        // The element that is not the mover.
        Object still = elements().get(elements().get(0) == mover ? 1 : 0);
        // dx is the shift that brings the mover to the centre x 400; the other element must shift
        // by the same amount.
        double dx = 400 - x(mover), stillX = x(still);
        lock(SOFT_UNLOCK);
        assertEquals(400, x(mover), EPS);
        assertEquals(240, y(mover), EPS);
        assertEquals(0, (Double) field(mover, "xSpeed"), EPS);
        assertEquals(stillX + dx, x(still), EPS);
        // Speeds become relative to the mover: the mover stops, and the resting element takes -5
        // px a frame.
        assertEquals(-5, (Double) field(still, "xSpeed"), 0.01);
        assertNull(w("elementToLock"));
    }

    @Test
    public void hardUnlockKeepsPositionsAndGivesBackTheRecentringOffset() throws Exception {
        twoElements();
        lockToMover();
        outside();
        run(300);
        openLockMenu();
        Object offset = w("lockOffset"); // as a recentring after a long drift leaves it
        setField(offset, "x", 100f);
        setField(offset, "y", -50f);
        List<Object> all = elements();
        double[] before = {x(all.get(0)), y(all.get(0)), x(all.get(1)), y(all.get(1))};
        // Hard unlock adds lockOffset to every element's position and then sets the offset to
        // zero.
        lock(HARD_UNLOCK);
        assertEquals(before[0] + 100, x(all.get(0)), EPS);
        assertEquals(before[1] - 50, y(all.get(0)), EPS);
        assertEquals(before[2] + 100, x(all.get(1)), EPS);
        assertEquals(before[3] - 50, y(all.get(1)), EPS);
        assertEquals(0f, vx(w("lockOffset")), 0);
        assertFalse((Boolean) w("lockToElement"));
        // vectorToLock returns to the screen centre x 400.
        assertEquals(400f, vx(stat("vectorToLock")), 0);
    }
}
