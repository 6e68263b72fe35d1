/*
 * Checks the state persisted in config.cfg. Values are read at launch, and going to the main menu
 * writes 21 lines back. Files of 12, 15 or 20 lines from older layouts are padded to 21. PNGs left
 * in the app's files directory are moved to the photos directory or deleted. Each case writes its
 * files before launching so that startup sees them.
 */
package processing.test.gravity_playground;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;

/** The saved state: config.cfg read at start, short files filled in, written back; old photos moved to DCIM. */
public class SavedStateTest extends JobTest {

    @Test
    public void configIsReadAtStartAndWrittenBack() throws Exception {
        // Index 11 comes back as muted, and the element count at index 7 goes from 41 to 42 after
        // one dragged element.
        config(lines(21, "7=41", "11=true", "13=true"));
        launchToGameKeepingConfig();
        assertEquals(true, stat("muted"));
        drag(300, 200, 320, 210);
        key(KeyEvent.KEYCODE_BACK); // to the main menu, saving the state
        List<String> saved = readConfig();
        assertEquals(21, saved.size());
        assertEquals("42", saved.get(7));
        assertEquals("true", saved.get(11));
        assertEquals("true", saved.get(13));
    }

    @Test
    public void oldPhotosAreMovedFromTheAppFilesToDcim() throws Exception {
        writeConfig(21);
        Files.write(new File(files(), "os00007.png").toPath(), new byte[]{1, 2, 3});
        // A file named like a shared copy is deleted, while a numbered photo keeps its bytes in
        // the photos directory.
        Files.write(new File(files(), "OS_20190101000000.png").toPath(), new byte[]{4}); // a shared copy
        launch();
        run(100);
        assertFalse(new File(files(), "os00007.png").exists());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(photos(), "os00007.png").toPath()));
        assertFalse(new File(files(), "OS_20190101000000.png").exists()); // deleted, not moved
        assertFalse(new File(photos(), "OS_20190101000000.png").exists());
    }

    /** Older versions wrote 12 lines, then up to 19, then 20; each missing entry starts "false". */
    @Test
    public void shortConfigFilesAreFilledIn() throws Exception {
        for (int n : new int[]{12, 15, 20}) {
            freshProcess();
            // every function used but 19 (MORE GAMES) and 20 (lock to an element); 500 elements
            config(lines(n, "0=true", "1=true", "2=true", "3=true", "4=true", "5=true", "7=500", "8=true",
                    "12=true", "13=true", "14=true", "15=true", "16=true", "17=true", "18=true"));
            launchToGameKeepingConfig();
            List<String> saved = readConfig();
            assertEquals(21, saved.size());
            assertFalse(n + " lines: " + saved, saved.contains("null"));
            // For the 12-line file, indexes 7 and 8 are filled in (0 and "false"); the 15- and
            // 20-line files keep 500 and "true".
            assertEquals(n < 13 ? "0" : "500", saved.get(7)); // the count restarts for the oldest
            assertEquals(n < 13 ? "false" : "true", saved.get(8));
            // Index 6 was never set in the file, and visiting MORE GAMES must leave it "false";
            // the file is read again after the visit.
            mainMenu(MORE_GAMES);
            assertEquals(n + " lines", "false", readConfig().get(6)); // lock to an element is unused
            controller.pause().stop().destroy();
        }
    }
}
