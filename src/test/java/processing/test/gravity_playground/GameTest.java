/*
 * Base for the game's Robolectric tests. Before each test, freshProcess takes one snapshot of the
 * sketch's mutable statics, writes copies back and registers the raw clips. The test then launches
 * the activity by its launcher intent and feeds it touches and keys between fixed 16 ms clock
 * steps. field, stat, call, world and elements read private state and call private methods by
 * reflection. app and controller are set only by launch(), so touch, key and call need a launch
 * first.
 */
package processing.test.gravity_playground;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Drives the real activity as a user does: launched through the manifest's launcher intent on a
 * landscape device (robolectric.properties), frames advanced by the clock, taps and keys sent to
 * the activity. The sketch keeps its state in static fields, which live as long as the process;
 * each test starts from the values they had when the class was first loaded, as a fresh process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    /**
     * Values of the sketch's display() for the game and the main menu screens.
     */
    static final int GAME = 2, MAIN_MENU = 3;
    /** Main menu rows once billing is set up: HELP, FORCES, VISUALS, PHOTO, SOUND, ELEMENTS, ... MORE GAMES. */
    static final int MAIN_ROWS = 11;
    /**
     * Mutable statics as first loaded; filled once for the whole JVM, then copied back before
     * every test.
     */
    private static Map<Field, Object> initialStatics;

    protected ActivityController<gravity_playground_main> controller;
    protected gravity_playground_main app;
    /**
     * Down time of the current gesture, taken at ACTION_DOWN so every later event of that gesture
     * carries it.
     */
    private long downTime;

    @Before
    public void freshProcess() throws Exception {
        if (initialStatics == null) {
            // Forces class initialization so the static initializers have run before the values
            // are read.
            Class.forName(gravity_playground_main.class.getName(), true, getClass().getClassLoader());
            initialStatics = new HashMap<>();
            for (Field f : gravity_playground_main.class.getDeclaredFields()) {
                // Finals are left out: Field.set refuses static final fields.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    initialStatics.put(f, f.get(null));
                }
            }
        }
        // Copies are written back, not the snapshot itself, so a test that changes an array or
        // list leaves the saved values untouched.
        for (Map.Entry<Field, Object> e : initialStatics.entrySet()) e.getKey().set(null, copy(e.getValue()));
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        for (Field clip : R.raw.class.getFields()) {
            // As in Start: without a registered data source MediaPlayer.create returns null for
            // these clips.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + pkg + "/" + clip.getInt(null)),
                    new ShadowMediaPlayer.MediaInfo(50, 0));
        }
    }

    /**
     * Shallow copy: an array gets a new array of the same component type and an ArrayList gets a
     * new list, but their elements are shared; any other value, other collections included, is
     * returned as it is.
     */
    private static Object copy(Object value) {
        if (value != null && value.getClass().isArray()) {
            Object c = Array.newInstance(value.getClass().getComponentType(), Array.getLength(value));
            System.arraycopy(value, 0, c, 0, Array.getLength(value));
            return c;
        }
        return value instanceof ArrayList ? new ArrayList<>((ArrayList<?>) value) : value;
    }

    /** The launcher's part: the manifest's MAIN/LAUNCHER intent starts the activity. */
    protected void launch() {
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() runs create through resume, so app is ready for input when this returns.
        controller = Robolectric.buildActivity(gravity_playground_main.class, main).setup();
        app = controller.get();
    }

    /** A later launch: config.cfg exists, so the intro says "Click to start". */
    protected void launchToGame() throws Exception {
        // 21 lines, the length the tests use for a config file.
        writeConfig(21);
        launchToGameKeepingConfig();
    }

    /** launchToGame() with the config.cfg the test wrote. */
    protected void launchToGameKeepingConfig() {
        launch();
        run(300);
        tap(400, 240);
        run(2600);
        tap(400, 240);
        run(100);
    }

    protected void writeConfig(int lines) throws Exception {
        List<String> data = new ArrayList<>();
        for (int i = 0; i < lines; i++) data.add(i == 7 ? "0" : i == 9 ? "notFirstTimeAch" : "false");
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        files.mkdirs();
        Files.write(new File(files, "config.cfg").toPath(), data);
    }

    protected List<String> readConfig() throws Exception {
        return Files.readAllLines(new File(RuntimeEnvironment.getApplication().getFilesDir(), "config.cfg").toPath());
    }

    /** Advances the clock a frame at a time. */
    protected void run(long ms) {
        // Each step idles the main looper 16 ms so that frames and delayed messages due in that
        // time run; ms is rounded up to whole frames, so 100 gives 7 steps, 112 ms.
        for (long t = 0; t < ms; t += 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    protected void touch(int action, float... xy) {
        if (action == MotionEvent.ACTION_DOWN) downTime = SystemClock.uptimeMillis();
        // xy holds one x, y pair per pointer, given ids 0, 1 and so on in order; an odd last value
        // is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Zero meta and button state, precision 1 on both axes, and zero device id, edge flags,
        // source and flags.
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, n, props, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        app.dispatchTouchEvent(e);
        // The event is recycled as soon as dispatch returns.
        e.recycle();
    }

    protected void tap(float x, float y) {
        // Down and up at the same point, each followed by two frames, 64 ms in all.
        touch(MotionEvent.ACTION_DOWN, x, y);
        run(32);
        touch(MotionEvent.ACTION_UP, x, y);
        run(32);
    }

    /** Presses a finger at (x1, y1), slides it to (x2, y2) over a few frames and lifts it. */
    protected void drag(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        run(32);
        for (int i = 1; i <= 4; i++) {
            // Quarter steps from the start point: (400, 240) to (480, 300) moves to (420, 255),
            // (440, 270), (460, 285) and (480, 300).
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
            run(16);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        run(48);
    }

    protected void key(int keyCode) {
        // A down and an up event for the key, then two frames for the app to react.
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        run(32);
    }

    /** The main menu's row i of MAIN_ROWS; from the game, the top-left corner opens the menu first. */
    protected void mainMenu(int row) throws Exception {
        // The top-left corner opens the menu only from the game; from any other screen the main
        // menu must already be showing.
        if (screen() == GAME) tap(10, 10);
        menuButton(row, MAIN_ROWS, true);
    }

    /** A tap right of the menu column: back to the game. */
    protected void outside() {
        tap(600, 240);
    }

    /** Taps the main menu column's button number i of n (left sixth of the screen). */
    protected void menuButton(int i, int n, boolean left) {
        // Rows split the 480 px height evenly and are tapped at their centre: with 11 rows, row 5
        // lies at 480 / 11 * 5 + 480 / 11 / 2 = 240 px; x is 60 for the left column, else 200.
        tap(left ? 60 : 200, 480f / n * i + 480f / n / 2);
    }

    protected int screen() throws Exception {
        return (Integer) call("display");
    }

    // ---- reflection on the sketch's private members

    protected static Object field(Object target, String name) throws Exception {
        // A Class target reads a static field of that class; any other object reads an instance
        // field of its class or superclasses.
        Field f = find(target instanceof Class ? (Class<?>) target : target.getClass(), name);
        return f.get(target instanceof Class ? null : target);
    }

    protected static void setField(Object target, String name, Object value) throws Exception {
        Field f = find(target instanceof Class ? (Class<?>) target : target.getClass(), name);
        f.set(target instanceof Class ? null : target, value);
    }

    private static Field find(Class<?> c, String name) throws NoSuchFieldException {
        // Walks up the superclass chain, so a field declared in a parent is found too; the match
        // nearest the target's own class wins.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    protected static Object stat(String name) throws Exception {
        return field(gravity_playground_main.class, name);
    }

    protected static void setStat(String name, Object value) throws Exception {
        setField(gravity_playground_main.class, name, value);
    }

    /** Calls the sketch's method of that name whose parameter count matches. */
    protected Object call(String name, Object... args) throws Exception {
        for (Method m : gravity_playground_main.class.getDeclaredMethods()) {
            // Only methods declared on the sketch class itself are searched; the first one with
            // that name and argument count is used, so overloads of equal arity are not told
            // apart.
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(app, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    protected Object world() throws Exception {
        return stat("w");
    }

    @SuppressWarnings("unchecked")
    protected List<Object> elements() throws Exception {
        return (List<Object>) field(world(), "a");
    }
}
