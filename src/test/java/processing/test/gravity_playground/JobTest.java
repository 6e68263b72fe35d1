/*
 * Helpers for tests that follow a menu function to its outside effect. Before launch, config and
 * lines write config.cfg and world writes a saved world with its preview into the app's files
 * directory. Afterwards started, logged, played and silent read back started intents, log lines
 * and whether a clip began playing. The clip checks advance the clock while they wait, so they
 * also move the game forward.
 */
package processing.test.gravity_playground;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Environment;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** Helpers shared by the job tests: the main menu, the app's files, started intents, logs, clips. */
public abstract class JobTest extends GameTest {
    /** Main menu buttons once billing is set up (REMOVE ADS or DONATE at 8). */
    static final int HELP = 0, FORCES = 1, PHOTO = 3, SOUND = 4, ELEMENTS = 5, GALLERY = 6, ACHIEVEMENTS = 7,
            PAY = 8, RATE = 9, MORE_GAMES = 10;




    protected static File files() {
        return RuntimeEnvironment.getApplication().getFilesDir();
    }

    protected static File photos() {
        return new File(Environment.getExternalStorageDirectory(), "DCIM/OrbitSimulator");
    }

    /** config.cfg with exactly these lines. */
    protected static void config(String... lines) throws Exception {
        files().mkdirs();
        // Files.write replaces any earlier file, so config must run before launch for the app to
        // read it.
        Files.write(new File(files(), "config.cfg").toPath(), Arrays.asList(lines));
    }

    /** n config lines as writeConfig makes them, with the given index=value changes (those past n left out). */
    protected static String[] lines(int n, String... changes) {
        String[] lines = new String[n];
        for (int i = 0; i < n; i++) lines[i] = i == 7 ? "0" : i == 9 ? "notFirstTimeAch" : "false";
        for (String c : changes) {
            int i = Integer.parseInt(c.split("=")[0]);
            if (i < n) lines[i] = c.split("=")[1];
        }
        return lines;
    }

    /** A saved world: the CSV text and a small PNG preview of the same name. */
    protected static void world(String name, String csv) throws Exception {
        files().mkdirs();
        Files.write(new File(files(), name + ".csv").toPath(), csv.getBytes());
        try (FileOutputStream out = new FileOutputStream(new File(files(), name + ".png"))) {
            // A blank 8x8 bitmap, so the preview file exists and holds a valid PNG.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    protected static Intent started() {
        // Each call takes the next started activity off the shadow's queue, so calls in a row see
        // launches in order; null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static boolean logged(String tag, String text) {
        // True if any message logged under the tag during the test contains the text.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    /** Whether the clip in that static field gets started within 5 s; clips start on a thread. */
    protected boolean played(String clip) throws Exception {
        // Up to 500 rounds of 10 ms real sleep and one 16 ms frame, stopping as soon as the clip
        // is started.
        for (int i = 0; i < 500 && !isStarted(clip); i++) {
            Thread.sleep(10);
            run(16);
        }
        return isStarted(clip);
    }

    /** The clip is still not started after 0.5 s. */
    protected boolean silent(String clip) throws Exception {
        // Always runs the full 50 rounds, since a clip may start late on its thread.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            run(16);
        }
        return !isStarted(clip);
    }

    private static boolean isStarted(String clip) throws Exception {
        // The MediaPlayer is read from the sketch's static of that name; a clip that has already
        // finished also counts as started.
        State s = shadowOf((MediaPlayer) stat(clip)).getState();
        return s == State.STARTED || s == State.PLAYBACK_COMPLETED;
    }
}
