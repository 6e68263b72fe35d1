/*
 * Checks the worlds kept in the files directory as a "saved" CSV plus a PNG preview. Saving from
 * ELEMENTS writes both files. LOAD WORLD opens screen 15, which shows one save in savedFilename;
 * PREVIOUS and NEXT wrap, LOAD replaces the elements and settings, DELETE goes through the confirm
 * screen 16, and RANDOM starts a demo pattern in a new world. Old files are read by column and
 * newer ones by header keys. A save that cannot be read or has gone leaves the current world as it
 * was.
 */
package processing.test.gravity_playground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import org.junit.Test;

/** Worlds saved as a CSV table and a PNG preview, listed, loaded, deleted; the random world. */
public class WorldsTest extends JobTest {
    /**
     * Button indexes from the top of each menu.
     */
    static final int SAVE_WORLD = 3, LOAD_WORLD = 4; // ELEMENTS menu, 5 buttons
    static final int PREVIOUS = 0, LOAD = 1, DELETE = 2, RANDOM = 3, NEXT = 4; // worlds, 5 buttons

    @Test
    public void worldIsSavedLoadedAndDeletedWithConfirm() throws Exception {
        launchToGame();
        drag(300, 200, 310, 200);
        drag(500, 300, 510, 300);
        mainMenu(ELEMENTS);
        menuButton(SAVE_WORLD, 5, true);
        String[] saved = files().list((d, n) -> n.startsWith("saved"));
        assertEquals(2, saved.length); // savedYYYYMMDDhhmmss .csv and .png
        // Both names share a stem; cutting the 4-character extension works for whichever of the
        // two list() returns first.
        String name = saved[0].substring(0, saved[0].length() - 4);
        assertTrue(new File(files(), name + ".csv").isFile() && new File(files(), name + ".png").isFile());

        // Row 0 of ELEMENTS empties the world, so the load that follows must bring back 2
        // elements.
        menuButton(0, 5, true); // DELETE ALL
        assertEquals(0, elements().size());
        menuButton(LOAD_WORLD, 5, true);
        assertEquals(15, screen());
        assertEquals(name + ".csv", stat("savedFilename"));
        menuButton(LOAD, 5, true);
        assertEquals(2, elements().size());

        menuButton(LOAD_WORLD, 5, true);
        menuButton(DELETE, 5, true);
        assertEquals(16, screen());
        // Screen 16 has two buttons: 0 returns to the list without deleting, 1 deletes.
        menuButton(0, 2, true); // CANCEL
        assertEquals(15, screen());
        assertTrue(new File(files(), name + ".csv").exists());
        menuButton(DELETE, 5, true);
        menuButton(1, 2, true); // CONFIRM DELETE
        // Confirming removes both the CSV and its PNG.
        assertEquals(0, files().list((d, n) -> n.startsWith("saved")).length);

        Object loaded = world();
        menuButton(RANDOM, 5, true); // one of the demo patterns, in a new world
        run(500);
        assertEquals(GAME, screen());
        assertNotSame(loaded, world());
        assertFalse(elements().isEmpty());
    }

    @Test
    public void aSaveThatCannotBeReadOrIsGoneLeavesTheWorldAsItWas() throws Exception {
        world("saved20210101000000", "not,a,saved,world\n");
        world("saved20220101000000", "Key,Value\nversion,3148\n");
        launchToGame();
        drag(300, 200, 310, 200);
        mainMenu(ELEMENTS);
        menuButton(LOAD_WORLD, 5, true);
        new File(files(), "saved20220101000000.csv").delete(); // gone since the list was made
        menuButton(LOAD, 5, true);
        // Still the one element dragged in before the failed load.
        assertEquals(1, elements().size());
        menuButton(LOAD_WORLD, 5, true);
        menuButton(NEXT, 5, true);
        assertEquals("saved20210101000000.csv", stat("savedFilename"));
        menuButton(LOAD, 5, true);
        assertEquals(1, elements().size());
        // The help text must not report a successful load after the unreadable file.
        assertNotEquals(app.getString(R.string.World_loaded), stat("menuHelp"));
    }

    @Test
    public void worldsOfBothFormatsLoadAndPreviousNextWrap() throws Exception {
        // before 3148: no header, read by column; settings then elements (mass, x, y, x and y speed)
        world("saved20150101000000", "earth,0\nacceleration,0.004\ncollisions,2\nwalls,2\n"
                + "backgroundOn,0\nvolume,1\nequations,1\nmagnitude,2.0\ncolourBias,40\nscaleFactor,0.5\n"
                + "timeMag,4\nlockToElement,0\nelementToLock,-1\nversion,3140\n"
                + "asteroid,10,100.0,100.0,0.0,0.0\nasteroid,12,300.0,200.0,1.0,0.0\n");
        // 3148 on: a header, read by key; keys it lacks keep their defaults
        world("saved20200101000000", "Key,Value,xPos,yPos,xSpeed,ySpeed\nversion,3148,,,,\n"
                + "walls,0,,,,\ninverted,1,,,,\nasteroid,8,400.0,240.0,0.0,0.0\n");
        launchToGame();
        mainMenu(ELEMENTS);
        menuButton(LOAD_WORLD, 5, true);
        // The list opens on the last file by name, and NEXT from there wraps to the first.
        assertEquals("saved20200101000000.csv", stat("savedFilename")); // the last one
        menuButton(NEXT, 5, true);
        assertEquals("saved20150101000000.csv", stat("savedFilename")); // wraps to the first
        menuButton(LOAD, 5, true);
        Object w = world();
        assertEquals(2, elements().size());
        assertEquals(2, field(w, "collisions"));
        assertEquals(2, field(w, "walls"));
        assertEquals(true, field(w, "volume"));
        assertEquals(false, field(w, "backgroundOn"));
        assertEquals(2f, field(w, "magnitude"));
        assertEquals(40, field(w, "colourBias"));
        assertEquals(0.5f, field(w, "scaleFactor"));
        assertEquals(4, field(w, "timeMag"));

        menuButton(LOAD_WORLD, 5, true);
        menuButton(PREVIOUS, 5, true); // wraps back to the last one
        assertEquals("saved20200101000000.csv", stat("savedFilename"));
        menuButton(LOAD, 5, true);
        assertEquals(1, elements().size());
        assertEquals(8, field(elements().get(0), "mass"));
        // The object read before this load is checked again, so loading writes into the same
        // world. Keys the newer file lacks go back to their defaults: collisions, scaleFactor and
        // timeMag become 1 instead of keeping 2, 0.5 and 4 from the previous load.
        assertEquals(0, field(w, "walls"));
        assertEquals(true, field(w, "inverted"));
        assertEquals(1, field(w, "collisions"));
        assertEquals(1f, field(w, "scaleFactor"));
        assertEquals(1, field(w, "timeMag"));
    }
}
