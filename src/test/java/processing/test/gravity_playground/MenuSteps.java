/*
 * Menu steps shared by the view and element tests. Each step taps a numbered row, and
 * GameTest.menuButton places the tap from the menu's row count. Short readers for the world's
 * fields, an element's position and a vector's components come with them.
 */
package processing.test.gravity_playground;

import android.view.KeyEvent;

/** Steps through the menus as a player does; menus list their buttons top to bottom in the left third. */
abstract class MenuSteps extends GameTest {
    /** Main menu rows: HELP, FORCES, VISUALS, PHOTO, SOUND, ELEMENTS, ... MORE GAMES. */
    static final int FORCES = 1, VISUALS = 2, ELEMENTS = 5;
    /**
     * Row counts of the FORCES, VISUALS, LOCK TO and ELEMENTS menus; menuButton needs them to find
     * each row's centre.
     */
    static final int FORCES_ROWS = 5, VISUALS_ROWS = 6, LOCK_ROWS = 4, ELEMENTS_ROWS = 5;

    /** From the game: VISUALS, LOCK TO (needs infinite edges). */
    void openLockMenu() throws Exception {
        mainMenu(VISUALS);
        // Row 4 of six in VISUALS, the LOCK TO button.
        menuButton(4, VISUALS_ROWS, true);
    }

    /** From the game: FORCES, EDGES twice (walls, repeat, infinite), back to the game. */
    void setInfiniteEdges() throws Exception {
        mainMenu(FORCES);
        // Row 4 of FORCES is EDGES; each press moves from walls to repeat to infinite, so two
        // presses from walls reach infinite.
        menuButton(4, FORCES_ROWS, true);
        menuButton(4, FORCES_ROWS, true);
        outside();
    }

    void back() {
        key(KeyEvent.KEYCODE_BACK);
    }

    Object w(String name) throws Exception {
        return field(world(), name);
    }

    static double x(Object element) throws Exception {
        // Positions are read as Double and vector components as Float; a field of another type
        // fails with ClassCastException.
        return (Double) field(element, "xPos");
    }

    static double y(Object element) throws Exception {
        return (Double) field(element, "yPos");
    }

    static float vx(Object vector) throws Exception {
        return (Float) field(vector, "x");
    }

    static float vy(Object vector) throws Exception {
        return (Float) field(vector, "y");
    }
}
