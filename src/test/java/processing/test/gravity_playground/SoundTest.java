/*
 * Checks the MediaPlayers kept in the game's stat fields. The starting tap, a throw, a wall hit, a
 * refused tap, a collision, a merge, a wrap-around and a photo each start their clip. SOUND mutes
 * them and stores "true" at config index 11. Destroying the activity releases the players.
 */
package processing.test.gravity_playground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaPlayer;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** The clips, and SOUND muting them, saved at config.cfg index 11. */
public class SoundTest extends JobTest {
    /**
     * Row indexes of the FORCES menu.
     */
    static final int CRASHES = 3, EDGES = 4; // FORCES menu, 5 buttons

    @Test
    public void clipsPlayAndSoundMutesAndIsSaved() throws Exception {
        launchToGame();
        assertTrue(played("playerClick")); // the tap that started the game
        drag(600, 240, 680, 240); // thrown at the right wall
        assertTrue(played("playerNeew"));
        run(300);
        assertTrue(played("playerWall"));

        mainMenu(SOUND);
        outside();
        assertEquals("true", readConfig().get(11));
        tap(200, 100);
        // The second tap on the same spot overlaps the first and is refused; while muted, the
        // error clip must not start.
        tap(200, 100); // overlaps: refused, silently
        assertEquals(2, elements().size());
        assertTrue(silent("playerError"));

        MediaPlayer neew = (MediaPlayer) stat("playerNeew");
        // The player is fetched before the teardown so its shadow can still be read; END means it
        // was released.
        controller.pause().stop().destroy(); // the clips are released with the activity
        assertEquals(State.END, shadowOf(neew).getState());
    }

    @Test
    public void errorCrashEdgeAndPhotoClips() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launchToGame();
        tap(400, 120);
        // The same overlapping tap with sound on does start the error clip.
        tap(400, 120);
        assertTrue(played("playerError"));
        drag(300, 120, 320, 120); // thrown at the first one
        run(500);
        assertTrue(played("playerCollision"));

        mainMenu(FORCES);
        menuButton(CRASHES, 5, true); // COLLIDE -> MERGE
        menuButton(EDGES, 5, true); // WALLS -> REPEAT
        outside();
        tap(400, 360);
        drag(300, 360, 320, 360);
        run(500);
        assertTrue(played("playerMerge"));
        // With REPEAT, a throw past the right edge wraps, which plays the whoosh clip.
        drag(700, 240, 740, 240); // off the right edge and back from the left
        run(300);
        assertTrue(played("playerWhoosh"));
        mainMenu(PHOTO);
        menuButton(PhotosTest.SAVE, 3, true);
        assertTrue(played("playerPhoto"));
    }
}
