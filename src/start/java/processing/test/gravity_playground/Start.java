/*
 * Runs the app outside a device by starting its launcher activity under Robolectric on a landscape
 * 800x480 screen, advancing the main looper for a chosen time and sending the app's log lines to
 * standard output. First the method registers every raw clip with the shadow media player, so
 * players created during setup find their data sources. Then it resolves the package's
 * MAIN/LAUNCHER activity through the package manager and starts it with a launcher-style intent.
 * Last, it steps the clock in fixed frames.
 */
package processing.test.gravity_playground;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app as a launcher does, on a landscape device, and lets it run.
 *
 * <p>Not a test: it is compiled and run only by the Maven profile {@code start}:
 * {@code mvn -q -Pstart test -Dseconds=10}. It finds the activity through the manifest's
 * launcher intent (ACTION_MAIN + CATEGORY_LAUNCHER), starts it with that intent, then advances
 * the main looper's clock a frame (16 ms) at a time for the given seconds. What the app logs
 * (android.util.Log) and prints goes to standard output.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class Start {

  /**
   * One frame at about 60 per second; the loop below idles the looper in steps of this size.
   */
  private static final long FRAME_MS = 16;

  @Test
  public void start() throws Exception {
    // Set before launch so that log lines written during activity setup also reach standard
    // output.
    ShadowLog.stream = System.out;
    // Run length comes from -Dseconds and defaults to 10; a value that is not a number throws
    // NumberFormatException before anything starts.
    double seconds = Double.parseDouble(System.getProperty("seconds", "10"));

    Context context = RuntimeEnvironment.getApplication();
    String pkg = context.getPackageName();
    registerClips(pkg);

    // The launcher's part: resolve MAIN/LAUNCHER in this package and start what it names.
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
    // MATCH_ALL keeps resolve flags from filtering the result; if several launcher activities
    // match, only the first one returned is started.
    List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, PackageManager.MATCH_ALL);
    if (found.isEmpty()) {
      throw new AssertionError("the manifest declares no launcher activity in " + pkg);
    }
    ActivityInfo info = found.get(0).activityInfo;
    Intent launch = new Intent(Intent.ACTION_MAIN)
        .addCategory(Intent.CATEGORY_LAUNCHER)
        .setClassName(info.packageName, info.name)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    // asSubclass throws ClassCastException if the manifest's launcher names a class that is not an
    // Activity.
    Class<? extends Activity> activityClass = Class.forName(info.name).asSubclass(Activity.class);

    System.out.println("[start] launching " + info.name + " for " + seconds + " s");
    // setup() takes the activity through create, start, postCreate, resume and visible before the
    // clock loop begins.
    Robolectric.buildActivity(activityClass, launch).setup();

    ShadowLooper looper = shadowOf(Looper.getMainLooper());
    // Total time is rounded up to whole frames: 10 s gives 10000 ms and 625 steps of 16 ms, while
    // 1.5 s gives 1500 ms and 94 steps, which is 1504 ms.
    long total = Math.round(seconds * 1000);
    for (long t = 0; t < total; t += FRAME_MS) {
      looper.idleFor(Duration.ofMillis(FRAME_MS));
    }
    System.out.println("[start] ran " + seconds + " s");
  }

  /**
   * The device's media player plays the raw clips; Robolectric's needs each data source
   * registered, or MediaPlayer.create gives null. MediaPlayer.create(context, resId) reads
   * "android.resource://package/resId".
   */
  private static void registerClips(String pkg) throws IllegalAccessException {
    // Each public static int of R.raw is a clip's resource id; its android.resource URI is
    // registered with a 50 ms duration and no preparation delay.
    for (Field clip : R.raw.class.getFields()) {
      ShadowMediaPlayer.addMediaInfo(
          DataSource.toDataSource("android.resource://" + pkg + "/" + clip.getInt(null)),
          new ShadowMediaPlayer.MediaInfo(50, 0));
    }
  }
}
