/*
 * Helpers shared by the tests that play the simulation. openMenu and press reach the FORCES and
 * VISUALS menus and tap their rows by index. pinch synthesises a two-finger spread that makes a
 * sized element. played polls a MediaPlayer shadow because clips start on their own thread. num
 * and element read reflected fields off elements for numeric asserts.
 */
package processing.test.gravity_playground;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** Helpers for playing in the game: the FORCES / VISUALS menus, pinches, sounds. */
abstract class PlayTestBase extends GameTest {
    /**
     * Screen numbers as screen() reports them.
     */
    static final int FORCES = 7, VISUALS = 8;
    // rows of the FORCES menu (5 rows) and of the VISUALS menu (6 rows)
    static final int TYPE = 0, INVERTED = 1, MAGNITUDE = 2, CRASHES = 3, EDGES = 4;
    static final int COLOUR = 2, ZOOM = 3, TIME = 5;

    /** From the game: the top-left corner opens the main menu, then FORCES or VISUALS. */
    protected void openMenu(int menu) throws Exception {
        // Row 1 of the main menu leads to FORCES and row 2 to VISUALS; the assert fails if the
        // wrong screen opened.
        mainMenu(menu == FORCES ? 1 : 2);
        assertEquals(menu, screen());
    }

    /** Taps a row of the open FORCES or VISUALS menu: its left part (select / slider left) or right part. */
    protected void press(int row, boolean left, int times) throws Exception {
        // The row count for the open menu goes to menuButton together with the row index.
        int rows = screen() == FORCES ? 5 : 6;
        for (int i = 0; i < times; i++) menuButton(row, rows, left);
    }

    /** Taps right of the menu column: back to the game. */
    protected void backToGame() throws Exception {
        outside();
        assertEquals(GAME, screen());
    }

    /** Two fingers on a vertical line around (x, y) spread from one distance to another; one lifts, then the other. */
    protected void pinch(float x, float y, float from, float to) {
        float[] start = {x, y - from / 2, x, y + from / 2}, end = {x, y - to / 2, x, y + to / 2};
        // The pointer index goes in the action's pointer-index bits, so POINTER_DOWN and
        // POINTER_UP address pointer 1. For example, x 300, y 240, from 20 puts the fingers at y
        // 230 and 250.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(MotionEvent.ACTION_DOWN, start[0], start[1]);
        touch(MotionEvent.ACTION_POINTER_DOWN | second, start);
        run(32);
        touch(MotionEvent.ACTION_MOVE, end);
        run(32);
        touch(MotionEvent.ACTION_POINTER_UP | second, end);
        run(32);
        touch(MotionEvent.ACTION_UP, end[0], end[1]);
        run(32);
    }

    /** runSound starts a clip on a thread of its own: waits up to two seconds for the named player to start. */
    protected static boolean played(String player) throws Exception {
        MediaPlayer p = (MediaPlayer) stat(player);
        // The loop exits as soon as the state leaves PREPARED; 200 tries of 10 ms give the two
        // seconds, and a player that never started returns false.
        for (int i = 0; i < 200 && shadowOf(p).getState() == State.PREPARED; i++) Thread.sleep(10);
        return shadowOf(p).getState() != State.PREPARED;
    }

    protected static double num(Object element, String name) throws Exception {
        // Fields may be int, float or double; widening through Number lets callers compare them
        // all as double.
        return ((Number) field(element, name)).doubleValue();
    }

    protected Object element(int i) throws Exception {
        return elements().get(i);
    }
}
