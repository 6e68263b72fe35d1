/*
 * Checks two parts of the achievements flow. The ACHIEVEMENTS button must start a sign-in activity
 * for a result. A loaded world that completes the last function and holds a heavy element must set
 * two achievement flags in config.cfg and log both. Setup goes through the JobTest helpers, and
 * results are read from started intents, the config file and the log.
 */
package processing.test.gravity_playground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** ACHIEVEMENTS signs in; every function used and a star complete achievements. */
public class AchievementsTest extends JobTest {

    @Test
    public void achievementsButtonAsksToSignIn() throws Exception {
        launchToGame();
        mainMenu(ACHIEVEMENTS);
        // The sign-in request is started for a result from the activity, so it is read from the
        // activity's shadow and not the application's.
        IntentForResult signIn = shadowOf(app).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.intent.getAction());
        assertEquals(9001, signIn.requestCode);
    }

    @Test
    public void everyFunctionUsedAndAStarCompleteTheirAchievements() throws Exception {
        // every function used but loading a world (3); a world holding one element of mass 300,
        // past twice the largest mass a finger makes (137 on 800x480)
        config(lines(21, "0=true", "1=true", "2=true", "4=true", "5=true", "12=true", "13=true", "14=true",
                "15=true", "16=true", "17=true", "18=true", "19=true", "20=true"));
        // A version row, then one element row of mass 300 at the 800x480 screen centre with zero
        // speed.
        world("saved20200101000000", "Key,Value,xPos,yPos,xSpeed,ySpeed\nversion,3148,,,,\n"
                + "asteroid,300,400.0,240.0,0.0,0.0\n");
        launchToGameKeepingConfig();
        mainMenu(ELEMENTS);
        // LOAD WORLD and then LOAD, each in a five-row menu; loading is function 3, the only one
        // the config left unused.
        menuButton(WorldsTest.LOAD_WORLD, 5, true);
        menuButton(WorldsTest.LOAD, 5, true);
        outside();
        run(100);
        assertEquals("true", readConfig().get(6));
        assertTrue(logged("FirebaseAnalytics", "achievement_id=functions"));
        assertEquals("true", readConfig().get(8));
        assertTrue(logged("FirebaseAnalytics", "achievement_id=star"));
    }
}
