/*
 * Checks the ELEMENTS menu. Four elements are placed by drags that do not move. LAST ONE removes
 * the newest, and CHOOSE ONE opens a picking screen where a tap removes the element near it.
 * DELETE ALL then empties the world. After the deletions the world's visualWeight must equal the
 * sum of mass squared of the elements left.
 */
package processing.test.gravity_playground;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

/** ELEMENTS (screen 12) deletes all, the last one, or one chosen by a tap (screen 14). */
public class ElementsMenuTest extends MenuSteps {
    /**
     * Rows of the ELEMENTS menu from the top, out of ELEMENTS_ROWS.
     */
    private static final int DELETE_ALL = 0, LAST_ONE = 1, CHOOSE_ONE = 2;

    @Test
    public void deletesTheLastOneThenOneChosenByATapThenAll() throws Exception {
        launchToGame();
        // A drag that starts and ends on the same point places an element at rest.
        drag(200, 150, 200, 150);
        drag(400, 300, 400, 300);
        drag(600, 150, 600, 150);
        drag(300, 400, 300, 400);
        mainMenu(ELEMENTS);
        assertEquals(12, screen());
        menuButton(LAST_ONE, ELEMENTS_ROWS, true); // the one made at (300, 400)
        menuButton(CHOOSE_ONE, ELEMENTS_ROWS, true);
        assertEquals(14, screen());
        tap(590, 160); // near the one at (600, 150)
        // After a pick the app returns to the ELEMENTS menu.
        assertEquals(12, screen());
        Set<String> left = new HashSet<>();
        float weight = 0;
        for (Object e : elements()) {
            left.add(Math.round(x(e)) + "," + Math.round(y(e)));
            weight += (Integer) field(e, "mass") * (Integer) field(e, "mass");
        }
        assertEquals(new HashSet<>(Arrays.asList("200,150", "400,300")), left);
        assertEquals(weight, w("visualWeight")); // the sum of mass squared that limits creation
        menuButton(DELETE_ALL, ELEMENTS_ROWS, true);
        assertEquals(0, elements().size());
        // DELETE ALL must also reset the weight, not just empty the list.
        assertEquals(0f, w("visualWeight"));
    }
}
