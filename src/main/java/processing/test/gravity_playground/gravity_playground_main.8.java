package processing.test.gravity_playground;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.util.ArrayList;

import ketai.sensors.KetaiSensor;

import processing.core.PApplet;
import processing.core.PImage;

public class gravity_playground_main extends PApplet implements
		PurchasesUpdatedListener  {

	// ##################### PRIVATE VARIABLES #####################
	static int asteroidCount;
	private static int photoTime;
	private static boolean photoDone = false;
	private static int backgroundColour;
	private static int fontColour;
	private static int shadow = 2;
	private static boolean doDeleteOffLimits = false;
	private static int saverIdle;
	private static boolean saverOffOff = false;
	private static int saverKind = 0;
	// Options in the menu
	private static boolean muted = false;
	static boolean unlocked;
	// First time user does anything
	private static boolean everUsedMenu = false;
	// BlackBerry (QNX) build
	public static final boolean bb = System.getProperty("os.name").equals("qnx");
	static String[] data = new String[21];
	private static String menuHelp = "";
	private static boolean startLockToSmart = false;
	private static boolean exitLockElement = false;
	private static boolean hardExitLockElement = false;
	private static boolean loadMenu;

	private static PImage frame;

	private static ScreenManager sm; // Button menu

	// World being used
	private static World w;

	private static PImage preloadImage;
	private static ArrayList<String> savedFilenames = new ArrayList<String>();
	private static String savedFilename = "";
	private static int savedCurrent = 0;

	static KetaiSensor sensor;
	// Reference to this activity, used to move the task to the back.
	private Activity trick = this;
	private static boolean exiting;

	/**
	 * Builds a Runnable that dispatches on the action name; a null name gives no Runnable, and a
	 * name not listed below gives one that does nothing. Screen state lives in static fields, so
	 * every Runnable built here acts on the same world and menu.
	 */
	private Runnable runnableAction(String action) {
		if (action == null) return null;
		class runnableAction implements Runnable { 
			public void run() {
		  			switch (action) {

					case "loadWorldButton":
						w.loadWorld();
						display(12);
						menuHelp = getString(R.string.World_loaded);
						sm.draw();
						break;
					case "randomWorldButton":
						display(19);
						chooseSaver();
						frame = null;
						reDraw();
						initialiseSavers(saverKind, true);
						loadSaver(true);
						createUI();
						display(2);
						analyticsLevel("randomWorld");
						break;
					case "previousWorldButton":
						try {
							// Steps back with wrap-around: with three saved worlds, index 0
							// becomes -1 and then 2.
							savedCurrent--;
							if (savedCurrent < 0)
								savedCurrent = savedCurrent
										+ savedFilenames.size();
							setSavedFilenameAndImage();
						} catch (NullPointerException npe) {
							Crashlytics.logException(npe);
						}
						break;
					case "nextWorldButton":
						try {
							savedCurrent++;
							// Steps forward with wrap-around: with three saved worlds, index 2
							// becomes 3 and then 0.
							if (savedCurrent >= savedFilenames.size())
								savedCurrent = savedCurrent
										- savedFilenames.size();
							setSavedFilenameAndImage();
						} catch (NullPointerException npe) {
							Crashlytics.logException(npe);
						}
						break;
					case "confirmDeleteWorldButton":
						String path = getFilesDir().getAbsolutePath();
						new File(path, savedFilename).delete();
						// Drops the last four characters of the saved file name and deletes the
						// preview image of the same base name, so a file name shorter than four
						// characters throws here.
						new File(path, savedFilename.substring(0,
								savedFilename.length() - 4)
								+ ".png").delete();
						// The old index is kept because the list is rebuilt, so the selection can
						// move to the world just before the deleted one.
						int previousSaved = savedCurrent;
						preloadWorlds();
						if (savedFilenames.size() > 0) {
							try {
								// With three worlds left and index 0 deleted, the index becomes -1
								// and wraps to 2, the last world.
								savedCurrent = previousSaved - 1;
								if (savedCurrent < 0)
									savedCurrent = savedCurrent
											+ savedFilenames.size();
								setSavedFilenameAndImage();
								display(15);
							} catch (NullPointerException npe) {
								Crashlytics.logException(npe);
								display(12);
							}
						} else {
							// With no worlds left, the preview image is cleared so the world
							// screen no longer shows the deleted world.
							preloadWorlds();
							preloadImage = null;
							display(15);
						}
						menuHelp = getString(R.string.World_deleted);
						break;
					case "invertedToggle":
						menuHelp = getString(R.string.Attract_or_repel);
						w.inverted = !w.inverted;
						// Setting a data slot to "true" and then calling checkModes records that a
						// feature was used. The array has 21 slots, 0 to 20.
						data[13] = "true";
						checkModes();
						break;
					case "paperOption":
						menuHelp = getString(R.string.Flat_or_round_planets);
						w.volume = false;
						preButtonAction(-1, false);
						postButtonAction();
						break;
					case "realisticOption":
						menuHelp = getString(R.string.Flat_or_round_planets);
						w.volume = true;
						preButtonAction(1, false);
						postButtonAction();
						break;
					case "trailsToggle":
						w.backgroundOn = !w.backgroundOn;
						preButtonAction(-1, false);
						if (!w.backgroundOn) {
							data[4] = "true";
							menuHelp = getString(R.string.Patterns_are_visible);
						} else
							menuHelp = getString(R.string.Patterns_disappear);
						postButtonAction();
						break;
					case "lockToSmartButton":
						setVectorToLockSmart();
						preButtonAction(0, true);
						startLockToSmart = true;
						menuHelp = getString(R.string.Locked_to_average_position);
						postButtonAction();
						break;
					case "unlockFromButton":
						exitLockElement = true;
						menuHelp = getString(R.string.Unlocked_from_element);
						break;
					case "hardUnlockFromButton":
						hardExitLockElement = true;
						menuHelp = getString(R.string.Unlocked_from_element);
						break;
					case "lockToButton":
						// Locking is allowed only with infinite edges and without earth gravity.
						if (w.walls == 0) {
							if (w.earth)
								menuHelp = getString(R.string.Remove_earth_gravity);
							else {
								display(18);
							}
						} else {
							menuHelp = getString(R.string.Set_edges_to_infinite_first);
						}
						break;
					case "locktoEltButton":
						if (w.a.size() < 1)
							menuHelp = getString(R.string.Theres_nothing_to_lock_to);
						else {
							preButtonAction(-1, false);
							display(13);
							menuHelp = getString(R.string.Choose_element);
							postButtonAction();
						}
						break;
					case "leftColour":
						preButtonAction(15, true);
						menuHelp = getString(R.string.Choose_your_favourite_hue);
						// Hue bias moves in steps of 20 within 0..240, which gives 13 positions.
						w.colourBias = constrain(w.colourBias - 20, 0, 240);
						postButtonAction();
						break;
					case "rightColour":
						preButtonAction(15, true);
						menuHelp = getString(R.string.Choose_your_favourite_hue);
						w.colourBias = constrain(w.colourBias + 20, 0, 240);
						postButtonAction();
						break;
					case "leftZoom":
						preButtonAction(16, true);
						menuHelp = getString(R.string.You_can_see_more_space);
						// Zoom halves or doubles within 1/32..1, so five halvings from 1 reach the
						// limit. Zooming sets the flag that clears elements past the new limits.
						scaleFactor(constrain(w.scaleFactor / 2, 1f / 32, 1));
						doDeleteOffLimits = true;
						postButtonAction();
						break;
					case "rightZoom":
						preButtonAction(16, true);
						menuHelp = getString(R.string.You_can_see_more_space);
						scaleFactor(constrain(w.scaleFactor * 2, 1f / 32, 1));
						doDeleteOffLimits = true;
						postButtonAction();
						break;
					case "leftTime":
						menuHelp = getString(R.string.Can_affect_performance);
						// Time speed stays a power of two in 1..64. Float division then the int
						// cast keeps 1/2 at 1 rather than 0.
						w.timeMag = (int) constrain(w.timeMag / 2f, 1,
								pow(2, 6));
						break;
					case "rightTime":
						menuHelp = getString(R.string.Can_affect_performance);
						w.timeMag = (int) constrain(w.timeMag * 2, 1,
								pow(2, 6));
						break;
					case "leftMagnitude":
						menuHelp = getString(R.string.Less_force_is_more_accurate);
						// Force moves by powers of two within 1/64..256.
						w.magnitude = constrain(w.magnitude / 2,
								1f / (pow(2, 6)), pow(2, 8));
						data[14] = "true";
						checkModes();
						break;
					case "rightMagnitude":
						menuHelp = getString(R.string.Less_force_is_more_accurate);
						w.magnitude = constrain(w.magnitude * 2,
								1f / (pow(2, 6)), pow(2, 8));
						data[14] = "true";
						checkModes();
						break;
					case "infiniteOption":
						w.walls = 0;
						menuHelp = getString(R.string.Objects_can_escape_the_screen);
						break;

					case "wallsOption":
						w.walls = 1;
						doDeleteOffLimits = true;
						menuHelp = getString(R.string.Objects_stay_on_screen);
						break;
					case "repeatOption":
						w.walls = 2;
						menuHelp = getString(R.string.Things_appear_in_the_other_side);
						break;
					case "overlapOption":
						w.collisions = 0;
						data[2] = "true";
						checkModes();
						menuHelp = getString(R.string.Objects_dont_crash_less_accurate);
						break;
					case "mergeOption":
						w.collisions = 2;
						menuHelp = getString(R.string.Two_objects_become_one);
						break;
					case "collideOption":
						w.collisions = 1;
						menuHelp = getString(R.string.Objects_bounce_with_each_other);
						break;
					case "zerogOption":
						w.acceleration = 0;
						w.earth = false;
						// The sensor runs only while earth gravity is chosen, so it is stopped
						// here and started when that option is chosen.
						sensor.stop();
						menuHelp = getString(R.string.No_gravity_force);
						break;
					case "earthOption":
						w.acceleration = 0;
						w.earth = true;
						doDeleteOffLimits = true;
						sensor.start();
						data[5] = "true";
						menuHelp = getString(R.string.Objects_fall_to_the_ground);
						break;
					case "gravitationOption":
						w.acceleration = w.accelerationBase;
						menuHelp = getString(R.string.Objects_attract_each_other);
						w.equations = true;
						break;
					case "patternsOption":
						w.equations = false;
						menuHelp = getString(R.string.Beautiful_fictional_patterns);
						break;
					case "audioToggle":
						if (!muted) {
							menuHelp = getString(R.string.App_muted);
						} else {
							menuHelp = getString(R.string.App_unmuted);
						}
						muted = !muted;
						break;
					case "drawIntro":
						drawIntro();
						break;
					case "menuBack":
						// The first BACK only arms the exit and shows a hint. A second BACK while
						// armed sends the task to the back instead of finishing it.
						if (exiting) {
							exiting = false;
							trick.moveTaskToBack(true);
						} else {
							exiting = true;
							menuHelp = getString(R.string.Press_BACK_again_to_exit);
							// The interstitial is shown only to users who have not unlocked.
							if (!unlocked)
								preDisplayinterstitial();
						}
						break;
					case "saverBack":
						saverOffOff = true;
						saverIdle = millis();
						break;
					case "menuMenuBut":
						display(2);
						screenOn();
						if (!w.backgroundOn)
							secureImageFrame();
						break;
					case "elementsButton":
						preloadWorlds();
						display(12);
						break;
					case "otherMenuBut":
						display(3);
						completeAchievement2(asteroidCount);
						screenOff();
						break;
					case "galleryButton":
						showGallery();

						break;
					case "achievementsButton":
						launchAchievements();
						screenOff();
						break;
					case "unlockButton":
						if (unlockTabPresent()) {
							tryUnlock();
						}
						break;
					case "rateButton":
						data[18] = "true";
						checkModes();
						rate();
						break;
					case "moreGamesButton":
						data[19] = "true";
						checkModes();
						analyticsSocial("moregames");
						try {
							// On the BlackBerry build the BlackBerry store is opened, and the
							// market intent below still runs afterwards.
							if (bb) {
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("https://appworld.blackberry.com/webstore/vendor/VENDOR_ID/")));
							}
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("market://dev?id=DEVELOPER_ID&referrer=utm_source%3DOrbitSimulator")));
						} catch (Throwable t) {
							// If the market link cannot be opened, the web link to the same
							// developer page is tried. Only a missing activity is logged.
							try {
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID&referrer=utm_source%3DOrbitSimulator")));
							} catch (ActivityNotFoundException e) {
								Crashlytics.logException(e);
							}
						}
						break;
					case "exitAndLoadWorld":
						// A world is loaded only if one has been selected. The info screen closes
						// either way.
						if (!savedFilename.equals(""))
							w.loadWorld();
						// And then exit screen
						exitInfo();
						break;
					case "saveWorldButton":
						w.saveWorld();
						menuHelp = getString(R.string.World_saved);
						break;
					case "galleryPhotoButton":
						data[17] = "true";
						checkModes();
						photoTime = millis();
						photoDone = false;
						display(10);
						screenOff();
						break;
					case "savePhotoButton":
						photoTime = millis();
						photoDone = false;
						display(11);
						screenOff();
						break;
					case "sharePhotoButton":
						photoTime = millis();
						photoDone = false;
						display(5);
						screenOff();
						break;
					case "lockToOneBack":
						display(8);
						break;
					case "deleteOneButton":
						display(14);
						reDraw();
						menuHelp = getString(R.string.Delete_element_Back_for_none);
						break;
					case "deleteLastOneButton":
						// Picks the element with the highest creation value. If two share it, the
						// first one found wins. The list must hold at least one element, or get(0)
						// throws.
						Asteroid ata = w.a.get(0);
						for (int i = 0; i < w.a.size(); i++) {
							Asteroid childai = w.a.get(i);
							if (childai.creation > ata.creation)
								ata = childai;
						}
						// The world keeps visualWeight as a sum of mass squared, so the element's
						// share is taken off before it is removed.
						w.visualWeight -= ata.mass * ata.mass;
						// Deleting the element the view is locked to sets a flag rather than
						// unlocking here, so the unlock runs on the usual exit path.
						if (w.elementToLock != null && ata == w.elementToLock
								&& w.lockToElement) {
							exitLockElement = true;
						}
						w.a.remove(ata);
						menuHelp = getString(R.string.Latest_element_deleted);
						postButtonAction();
						break;
					case "deleteAllButton":
						// A new list replaces the old one, and the weight sum goes back to 0 to
						// match it.
						w.a = new ArrayList<Asteroid>();
						w.visualWeight = 0;
						try {
							// Running out of memory while resetting the frame is logged and does
							// not stop the delete.
							resetFrame();
						} catch (OutOfMemoryError oome) {
							Crashlytics.logException(oome);
						}
						if (w.lockToElement)
							exitLockElement = true;
						resetLockToSmart(true);
						menuHelp = getString(R.string.All_elements_deleted);
						sm.draw();
						analyticsLevel("blank");
						break;
					case "infoBack":
						display(3);
						screenOff();
						break;
					case "infoFirstTimeOut":
						startGame();

						break;
					case "exitInfoB":
						exitInfo();
						break;
					case "loadWorldsBack":
						preloadWorlds();
						display(12);
						break;
					case "gameMenuBut":
						completeAchievement2(asteroidCount);
						loadMenu = true;
						break;
					case "gameBack":
						completeAchievement2(asteroidCount);
						loadMenu = true;
						break;
					case "gameDraw":
						gameAndSaver();
						// The "menu" hint stays on screen until the menu is first used, and it is
						// hidden while the menu is loading.
						if (!everUsedMenu && !loadMenu) {
							textAlign(RIGHT, BOTTOM);
							textSize(inverseFontSize(38));
							fill(fontColour);
							text(getString(R.string.menu), (int) (0.07 * width),
									(int) (0.07 * height));
						}
						common();
						break;
					case "saverDraw":
						gameAndSaver();
						common();
						saverTypes();
						break;
					case "pickOneMenu":
						common();
						menuHelp(false);
						break;
					case "oneWorldMenu":
						common();
						try {
							// The selected world's preview is shown if loaded, otherwise the
							// current frame. Memory or null failures are logged so the menu still
							// draws.
							if (preloadImage != null)
								image(preloadImage, 0, 0);
							else
								image(frame, 0, 0);
						} catch (OutOfMemoryError oome) {
						    Crashlytics.logException(oome);
						} catch (NullPointerException npe) {
						    Crashlytics.logException(npe);
						}
						break;
					case "commonMenu":
						common();
						break;
					case "savePhoto":
						photo("save");
						break;
					case "sharePhoto":
						photo("share");
						break;
					case "galleryPhoto":
						photo("gallery");
						break;
					case "infoFirstTimeMouse":
						if (isInside(mouseX, mouseY, infoCorners("right"))) {
							startGame();
						} else if (isInside(mouseX, mouseY, infoCorners("left"))) {
							launchTutorial();
						}
						break;
					case "infoMouse":
						// Tapping the right box closes the info screen and the left box opens the
						// tutorial. Tapping outside the window closes it, and other taps inside do
						// nothing.
						if (isInside(mouseX, mouseY, infoCorners("right"))) {
							exitInfo();
							break;
						} else if (isInside(mouseX, mouseY, infoCorners("left"))) {
							launchTutorial();
							break;
						} else {
							if (!isInside(mouseX, mouseY, infoCorners("window")))
								exitInfo();
							break;
						}
					case "saverMouse":
						saverOff();
						break;
					case "lockToOneMouse":
						int closest22 = getClosestIndex();
						data[20] = "true";
						checkModes();
						lockToElement(closest22);
						display(18);
						menuHelp = getString(R.string.Locked_to_element);
						postButtonAction();
						break;
					case "deleteOneMouse":
						int closest23 = getClosestIndex();
						// The lock check and the weight update both need the element still in the
						// list, so removal comes last.
						if (w.lockToElement && w.elementToLock != null
								&& w.a.get(closest23) == w.elementToLock)
							exitLockElement = true;
						w.visualWeight -= w.a.get(closest23).mass
								* w.a.get(closest23).mass;
						w.a.remove(closest23);
						display(12);
						menuHelp = getString(R.string.Element_deleted);
						postButtonAction();
						break;
					case "drawInfo":
						common();
						secureImageFrame();
						if (!w.volume)
							fill(30);
						else
							fill(100);
						noStroke();
						rectMode(CORNERS);
						// The shadow is the same panel drawn first, shifted by shadow pixels.
						rect(width / 10f + shadow, height / 10f + shadow, width
								- (width / 10f) + shadow, height
								- (height / 10f) + shadow);
						fill(backgroundColour);
						rect(width / 10f, height / 10f, width - (width / 10f),
								height - (height / 10f));
						textAlign(CENTER, TOP);
						int titleSize = (int) (inverseFontSize(27) * 0.95f);
						textSize(titleSize);
						fill(fontColour);
						text(getString(R.string.ORBIT_SIMULATOR), width / 2f,
								height / 10f * 1.5f);
						text(getString(R.string.help), width / 2f, height / 10f
								* 1.6f + titleSize * 1.5f);
						textSize((int) (1.2f * inverseFontSize(25)));
						textAlign(CENTER, CENTER);
						int[] leftT = infoCorners("leftT");
						int[] rightT = infoCorners("rightT");
						text(getString(R.string.TUTORIAL), leftT[0], leftT[1]);
						text(getString(R.string.OK), rightT[0], rightT[1]);
						rectMode(CENTER);
						noFill();
						strokeWeight(1);
						stroke(fontColour);
						rectMode(CORNERS);
						int[] left = infoCorners("left");
						int[] right = infoCorners("right");
						rect(left[0], left[1], left[2], left[3]);
						rect(right[0], right[1], right[2], right[3]);
						// Returns to Processing's default rect mode so later drawing is not
						// affected by CORNERS.
						rectMode(CORNER);
						break;
				}
			}
		}
		return new runnableAction();
	}
}
