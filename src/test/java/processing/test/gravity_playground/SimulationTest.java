/*
 * Runs the physics through frames and touch gestures and checks the positions, speeds and masses
 * read off element objects. Gravity pulls elements together, and MERGE combines them so that mass
 * cubes add. COLLIDE swaps the speeds of equal masses, and OVERLAP lets elements pass through each
 * other. WALLS bounce elements, REPEAT wraps them and INFINITE lets them leave. EARTH gravity
 * follows the accelerometer and scales with inversion, magnitude and time steps, and the last test
 * pushes each slider past both ends.
 */
package processing.test.gravity_playground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Gravity, crashes, edges, earth gravity and the slider limits. */
public class SimulationTest extends PlayTestBase {

    @Test
    public void planetPullsAnElementInAndWithMergeSwallowsIt() throws Exception {
        launchToGame();
        openMenu(FORCES);
        press(CRASHES, true, 1); // COLLIDE -> MERGE
        backToGame();
        // The size grows with the spread: spreads to 60, 68 and 80 px give masses 20, 24 and 30.
        pinch(300, 240, 20, 80); // a planet of mass 30
        tap(500, 240);
        run(500);
        assertEquals(2, elements().size());
        // After 500 the tapped element at x 500 has started toward the planet at x 300: it is left
        // of where it began and its x speed is negative.
        assertTrue(num(element(0), "xPos") < 495 && num(element(0), "xSpeed") < 0);
        run(3000);
        assertEquals(1, elements().size());
        // The tapped element has mass 4, and the cube root of 30^3 + 4^3 = 27 064 is about 30.02,
        // so the merged mass stays 30; the heavy planet barely moves from x 300.
        assertEquals(30, field(element(0), "mass"));
        assertEquals(300, num(element(0), "xPos"), 10);
    }

    @Test
    public void mergingCombinesMassesAndKeepsElementsInAscendingMass() throws Exception {
        launchToGame();
        openMenu(FORCES);
        press(CRASHES, true, 1);
        backToGame();
        pinch(700, 80, 20, 68); // mass 24, far away
        pinch(360, 300, 20, 60); // two of mass 20, close together
        pinch(440, 300, 20, 60);
        assertEquals(3, elements().size());
        run(1500);
        List<Object> a = elements();
        assertEquals(2, a.size());
        assertEquals(24, field(a.get(0), "mass"));
        assertEquals(25, field(a.get(1), "mass")); // cube root of 20^3 + 20^3
        // visualWeight is the sum of squared masses, 576 + 625 = 1201, and the list keeps 24
        // before 25.
        assertEquals(24 * 24 + 25 * 25, ((Number) field(world(), "visualWeight")).intValue());
    }

    @Test
    public void collidingElementsBounceButOverlappingOnesPassThrough() throws Exception {
        launchToGame();
        tap(500, 240); // at rest
        drag(200, 240, 220, 240); // 5 px a frame towards it
        run(1500);
        Object still = element(0), thrown = element(1);
        assertEquals(5, num(still, "xSpeed"), 0.1); // equal masses swap speeds
        assertEquals(0, num(thrown, "xSpeed"), 0.1);
        // After the swap the thrown element stops behind the one it hit.
        assertTrue(num(thrown, "xPos") < num(still, "xPos"));

        openMenu(FORCES);
        press(CRASHES, true, 2); // COLLIDE -> MERGE -> OVERLAP
        backToGame();
        // The two throws run toward each other along y 100; with OVERLAP they pass, so the one
        // from the left ends to the right of the other.
        drag(100, 100, 120, 100);
        drag(700, 100, 680, 100);
        run(1500);
        assertEquals(4, elements().size());
        assertTrue(num(element(2), "xPos") > num(element(3), "xPos"));
    }

    @Test
    public void wallsBounceElementsAndKeepThemInside() throws Exception {
        launchToGame();
        drag(600, 100, 700, 150); // 25 px right and 12.5 px down a frame
        Object e = element(0);
        boolean bounced = false;
        for (int i = 0; i < 100; i++) {
            run(16);
            double x = num(e, "xPos"), y = num(e, "yPos");
            // The 800 x 480 screen less the 2 px a mass-4 element reaches from its centre, checked
            // on every frame rather than only at the end.
            assertTrue(x >= 2 && x <= 798 && y >= 2 && y <= 478); // mass 4
            bounced |= num(e, "xSpeed") < 0;
        }
        assertTrue(bounced);
    }

    @Test
    public void repeatWrapsElementsAroundAndInfiniteLetsThemGo() throws Exception {
        launchToGame();
        openMenu(FORCES);
        press(EDGES, true, 1); // WALLS -> REPEAT
        backToGame();
        drag(600, 100, 700, 100); // 25 px a frame to the right
        run(160);
        // run(160) is ten frames, so from x 700 at 25 px a frame the element reaches 950, which
        // wraps to 150.
        assertTrue(num(element(0), "xPos") < 200 && num(element(0), "xSpeed") > 0);

        openMenu(FORCES);
        press(EDGES, true, 1); // REPEAT -> INFINITE
        backToGame();
        run(1000);
        assertTrue(num(element(0), "xPos") > 800);
    }

    @Test
    public void earthGravityFollowsTheAccelerometerInversionMagnitudeAndTime() throws Exception {
        launchToGame();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        openMenu(FORCES);
        press(TYPE, true, 2); // GRAVITATION -> PATTERNS -> EARTH
        backToGame();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {0.125f, 0.0625f, 9.8f}).setTimestamp(1).build());
        tap(400, 240);
        double down = fall();
        assertTrue(down > 0); // landscape: the device's x axis points down the screen
        openMenu(FORCES);
        press(INVERTED, true, 1);
        backToGame();
        // Each change doubles or flips the per-frame gain: inversion gives -1x, magnitude 2 gives
        // -2x, two steps a frame give -4x.
        assertEquals(-down, fall(), 1e-9);
        openMenu(FORCES);
        press(MAGNITUDE, false, 1); // x 2
        backToGame();
        assertEquals(-2 * down, fall(), 1e-9);
        openMenu(VISUALS);
        press(TIME, false, 1); // two steps a frame
        backToGame();
        assertEquals(-4 * down, fall(), 1e-9);
    }

    /** Downward speed the element gains a frame, over ten frames; sideways it gains half that (the y reading). */
    private double fall() throws Exception {
        Object e = element(0);
        double vx = num(e, "xSpeed"), vy = num(e, "ySpeed");
        run(160);
        // run(160) is ten frames, so the speed change divided by 10 is the gain per frame; the
        // 1e-9 tolerance requires that gain to be constant.
        double down = (num(e, "ySpeed") - vy) / 10;
        assertEquals(down / 2, (num(e, "xSpeed") - vx) / 10, 1e-9);
        return down;
    }

    @Test
    public void slidersStopAtTheirLimits() throws Exception {
        launchToGame();
        openMenu(FORCES);
        // Every slider gets one press more than it can use, so the last press must be ignored:
        // magnitude 1 to 1/64 is 6 halvings, 1/64 to 256 is 14 doublings, colour 0 to 240 is 12
        // steps of 20, zoom 1 to 1/32 is 5 and time 1 to 64 is 6.
        press(MAGNITUDE, true, 7);
        assertEquals(1f / 64, field(world(), "magnitude"));
        press(MAGNITUDE, false, 15);
        assertEquals(256f, field(world(), "magnitude"));
        backToGame();
        openMenu(VISUALS);
        press(COLOUR, false, 13);
        assertEquals(240, field(world(), "colourBias"));
        press(COLOUR, true, 13);
        assertEquals(0, field(world(), "colourBias"));
        press(ZOOM, true, 6);
        assertEquals(1f / 32, field(world(), "scaleFactor"));
        press(ZOOM, false, 6);
        assertEquals(1f, field(world(), "scaleFactor"));
        press(TIME, false, 7);
        assertEquals(64, field(world(), "timeMag"));
        press(TIME, true, 7);
        assertEquals(1, field(world(), "timeMag"));
    }
}
