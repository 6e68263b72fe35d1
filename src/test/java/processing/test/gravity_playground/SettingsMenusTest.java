/*
 * Drives the FORCES and VISUALS menus row by row and reads the resulting world settings. A row's
 * left part selects an option or steps a slider down, and its right part steps it up. Radio rows
 * cycle through fixed orders. LOCK TO is refused with a help message until edges are INFINITE.
 * Back from a settings menu returns to the main menu.
 */
package processing.test.gravity_playground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** FORCES (screen 7) and VISUALS (screen 8): radio buttons, toggles and sliders set the world. */
public class SettingsMenusTest extends MenuSteps {
    /**
     * Row indexes from the top of each menu; PlayTestBase and SoundTest keep their own copies.
     */
    private static final int TYPE = 0, INVERTED = 1, MAGNITUDE = 2, CRASHES = 3, EDGES = 4;
    private static final int LOOK = 0, TRAILS = 1, COLOUR = 2, ZOOM = 3, LOCK_TO = 4, TIME = 5;

    private void forces(int row) {
        menuButton(row, FORCES_ROWS, true);
    }

    private void visuals(int row, boolean left) {
        menuButton(row, VISUALS_ROWS, left);
    }

    @Test
    public void forcesMenuSetsTypeInversionMagnitudeCrashesAndEdges() throws Exception {
        launchToGame();
        mainMenu(FORCES);
        assertEquals(7, screen());
        forces(TYPE);
        forces(INVERTED);
        // Magnitude starts at 1: halving gives 0.5 and two doublings give 2.
        forces(MAGNITUDE); // left half of the row: halve
        menuButton(MAGNITUDE, FORCES_ROWS, false); // right half: double
        menuButton(MAGNITUDE, FORCES_ROWS, false);
        forces(CRASHES);
        forces(EDGES);
        assertFalse((Boolean) w("equations")); // PATTERNS
        assertTrue((Boolean) w("inverted"));
        assertEquals(2f, w("magnitude"));
        assertEquals(2, w("collisions")); // MERGE
        assertEquals(2, w("walls")); // REPEAT
        back();
        assertEquals(MAIN_MENU, screen());
    }

    @Test
    public void visualsMenuSetsLookTrailsColourZoomAndTimeAndLockToNeedsInfiniteEdges() throws Exception {
        launchToGame();
        mainMenu(VISUALS);
        assertEquals(8, screen());
        visuals(LOOK, true);
        visuals(TRAILS, true);
        // Colour bias starts at 0; two steps up and one down leave one step of 20.
        visuals(COLOUR, false);
        visuals(COLOUR, false);
        visuals(COLOUR, true);
        // ZOOM left halves scaleFactor from 1 to 0.5, and TIME right doubles timeMag from 1 to 2.
        visuals(ZOOM, true);
        visuals(TIME, false);
        assertTrue((Boolean) w("volume")); // REALISTIC
        assertFalse((Boolean) w("backgroundOn")); // trails kept
        assertEquals(20, w("colourBias"));
        assertEquals(0.5f, w("scaleFactor"));
        assertEquals(2, w("timeMag"));
        visuals(LOCK_TO, true);
        assertEquals(8, screen()); // refused with walls
        // The refusal is reported through menuHelp with the string resource, not by changing
        // screen.
        assertEquals(app.getString(R.string.Set_edges_to_infinite_first), stat("menuHelp"));
        outside();
        setInfiniteEdges();
        openLockMenu();
        assertEquals(18, screen());
    }

    @Test
    public void radioButtonsCycleThroughTheirOptions() throws Exception {
        launchToGame();
        mainMenu(FORCES);
        // accelerationBase holds the value GRAVITATION and PATTERNS use; EARTH and ZEROG set
        // acceleration to 0.
        double base = (Double) w("accelerationBase");
        forces(TYPE); // PATTERNS
        assertFalse((Boolean) w("equations"));
        assertEquals(base, (Double) w("acceleration"), 0);
        forces(TYPE); // EARTH
        assertTrue((Boolean) w("earth"));
        assertEquals(0, (Double) w("acceleration"), 0);
        forces(TYPE); // ZEROG
        assertFalse((Boolean) w("earth"));
        assertEquals(0, (Double) w("acceleration"), 0);
        forces(TYPE); // GRAVITATION
        assertTrue((Boolean) w("equations"));
        assertEquals(base, (Double) w("acceleration"), 0);
        // CRASHES: COLLIDE (1) -> MERGE (2) -> OVERLAP (0) -> COLLIDE; EDGES: WALLS (1) -> REPEAT (2) -> INFINITE (0) -> WALLS
        for (int expected : new int[]{2, 0, 1}) {
            forces(CRASHES);
            forces(EDGES);
            assertEquals(expected, w("collisions"));
            assertEquals(expected, w("walls"));
        }
    }
}
