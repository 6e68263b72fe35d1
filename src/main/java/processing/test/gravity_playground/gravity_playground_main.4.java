package processing.test.gravity_playground;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Parcelable;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ketai.sensors.KetaiSensor;

import processing.core.PApplet;
import processing.core.PImage;
import processing.core.PVector;

public class gravity_playground_main extends PApplet implements PurchasesUpdatedListener
{
	static int asteroidCount;
	private static boolean exiting = false;
	private static int limit;
	private static int googleAsteroids;
	static KetaiSensor sensor;
	private static boolean permissionChecked = true;
	private static Asteroid potentialAsteroid = null;
	private static float maxVisualWeight;
	private static MediaPlayer playerError, playerNeew;
	private static Repaint repaintMessage;
	private static boolean repaintMessageFlag = false;
	private static PImage frame;
	private static boolean deleteFrames = false;
	private static int r0x, r0y, rWidth, rHeight;
	private static int fontColour, backgroundColour;
	private static boolean muted = false;
	private static boolean everUsedMenu = false;
	/**
	 * True only when the os.name property is exactly "qnx".
	 */
	public static final boolean bb = System.getProperty("os.name").equals("qnx");
	private static boolean billingSup;
	static int gesture = 0;
	private static boolean photoDone = false;
	private static int photoTime;
	private static int messageDuration = 1255;
	private static int shadow = 2;
	private static String message = "";
	private static int timeMessage = 0;
	private static World w, remW;
	private static PVector previous = new PVector(0, 0);
	private static PVector vectorToLock, vectorToLockSpeed;
	private static ScreenManager sm;
	private static boolean transformations = false;
	private static String menuHelp = "";
	boolean DOUBLE_TAP;
	boolean DRAG;
	boolean FLICK;
	boolean MULTI_DRAG;
	boolean PINCH;
	boolean ROTATE;
	boolean TAP;
	TouchProcessor touch;
	ArrayList touchPoints;
	
	private void addSpeedAndCreateAst()
	{
		// Advances the pending asteroid one step along the locked view's speed, scaled by timeMag,
		// before creating it.
		potentialAsteroid.xPos += vectorToLockSpeed.x * w.timeMag;
		potentialAsteroid.yPos += vectorToLockSpeed.y * w.timeMag;
		createAsteroid(potentialAsteroid, false);
	}
	
	private PVector screenToSim(PVector b)
	{
		// Undoes the scaling around the screen centre, then offsets so the centre maps to
		// vectorToLock. With width 800 and scale 0.5, screen x 400 becomes 200, then 400, then
		// vectorToLock.x. Mutates and returns b.
		b.x = b.x - width * (1 - w.scaleFactor) / 2;
		b.y = b.y - height * (1 - w.scaleFactor) / 2;

		b.x = b.x / w.scaleFactor;
		b.y = b.y / w.scaleFactor;

		b.x = b.x + (vectorToLock.x - width / 2.0f);
		b.y = b.y + (vectorToLock.y - height / 2.0f);

		return b;
	}
	
	public boolean spaceTaken(Asteroid candidate)
	{
		boolean notRepeated = true;
		float distAll;
		Asteroid candidate2;
		for (int i = 0; i < this.w.a.size(); i++)
		{
			candidate2 = (Asteroid) this.w.a.get(i);
			// A failure on one pair is logged and the loop goes on, so that pair counts as free
			// space.
			try {
				distAll = dist((float) candidate.xPos,
						(float) candidate.yPos, (float) candidate2.xPos,
						(float) candidate2.yPos);
				// Mass acts as a diameter, so half the summed masses is the touching distance,
				// with a 2-unit margin. Masses 10 and 20 give 15, so centres 17 apart count as
				// taken.
				if (distAll - 2 <= (candidate.mass + candidate2.mass) / 2)
				{
					notRepeated = false;
					break;
				}
			} catch (Throwable t)
			{
				Crashlytics.logException(t);
			}
		}
		return notRepeated;
	}
	
	/*
	 * *****************************************************************************
	 * HH Asteroid Methods
	 * ***********************
	 * ******************************************************
	 */

	/**
	 * Writes given data to new asteroid object
	 */
	private void createAsteroid(Asteroid candidate, boolean autoGenerate)
	{
		// Creation only goes ahead while size is below limit - 1, so this method never grows the
		// list past limit - 1 asteroids.
		if (w.a.size() < limit - 1)
		{
			boolean create = true;
			// Stops asteroid creation if visual weight gets too high, or
			// asteroids would be overlapping.
			if (w.walls != 0)
			{
				if (!(w.visualWeight
						+ (candidate.mass * candidate.mass) <= maxVisualWeight
						* weightMulti())
						&& !autoGenerate)
				{
					create = false;

					if (!isCurrent(6))
						runSound(playerError);
				}

			}

			// With walls == 1 the candidate is pushed inside the room, using mass / 2 as its
			// radius, before the overlap test runs at the clamped spot.
			if (create && w.walls == 1)
			{
				if (candidate.xPos + candidate.mass / 2 > rWidth)
				{
					candidate.xPos = rWidth - candidate.mass / 2f;
				} else if (candidate.xPos - candidate.mass / 2 < r0x)
				{
					candidate.xPos = r0x + candidate.mass / 2f;
				}

				if (candidate.yPos + candidate.mass / 2 > rHeight)
				{
					candidate.yPos = rHeight - candidate.mass / 2f;
				} else if (candidate.yPos - candidate.mass / 2 < r0y)
				{
					candidate.yPos = r0y + candidate.mass / 2f;
				}
			}

			if (create && !this.spaceTaken(candidate) && !autoGenerate)
			{
				create = false;
				if (!isCurrent(6))
					runSound(playerError);
			}

			if (create)
			{
				int insertionIndex = 0;

				// Finds insertion index that maintains ascending sort.
				for (int mi = 0; mi < w.a.size()
						&& ((Asteroid) w.a.get(mi)).mass <= candidate.mass; mi++)
					insertionIndex++;

				// A fresh Asteroid is stored, so the candidate object can be reused by the caller.
				w.a.add(insertionIndex, new Asteroid(candidate.mass,
						candidate.xPos, candidate.yPos,
						candidate.xSpeed, candidate.ySpeed));

				w.visualWeight += (candidate.mass * candidate.mass);

				if (isCurrent(2))
				{
					asteroidCount++;
					googleAsteroids++;
				}

				// Despite its name, this overload is true when the screen is none of 15, 19 or 12,
				// so the creation sound plays everywhere except those screens.
				if (isCurrent(new int[]{15, 19, 12}))
					runSound(playerNeew);

				// Thresholds are tested from the highest down, so each creation reports only one
				// achievement. The report repeats on every creation past a threshold.
				if (asteroidCount >= 10000 && isCurrent(2))
				{
					completeAchievement2(asteroidCount);
					completeAchievement("c10000");
				} else if (asteroidCount >= 3000 && isCurrent(2))
				{
					completeAchievement2(asteroidCount);
					completeAchievement("c3000");
				} else if (asteroidCount >= 500 && isCurrent(2))
				{
					completeAchievement2(asteroidCount);
					completeAchievement("c500");
				}
			} 
		} else
		{
			if (!isCurrent(6))
				runSound(playerError);
		}

		// Resets cursor to pick up from where it was left
		previous = new PVector(0, 0);
	}
	
	// Sound Methods
	/**
	 * Plays the given sound on a new thread, unless sound is muted.
	 *
	 * @param player sound to be played
	 */
	private void runSound(MediaPlayer player)
	{
		try
		{
			class runThisOne implements Runnable
			{
				
				/**
				 * The mute flag is read when the thread runs, not when the sound is requested.
				 */
				public void run()
				{
					try
					{
						if(!muted)
						{
							// On qnx there is no rewind to the start before playing.
							if(!bb)
								player.seekTo(0);
							player.start();
						}
					}catch (NullPointerException e)
					{
						Crashlytics.logException(e);
					}catch(IllegalStateException e)
					{
						Crashlytics.logException(e);
					}
				}
			}
			runThisOne m = new runThisOne();
			// Each sound starts its own thread. Failing to create it is logged instead of crashing
			// the draw loop.
			Thread t = new Thread(m);
			t.start();
		}catch(OutOfMemoryError e)
		{
			Crashlytics.logException(e);
		}
	}
	
	/*
	 * *****************************************************************************
	 * HH Menu Methods
	 * ***********************
	 * ******************************************************
	 */

	private void saverOff()
	{
		repaintMessageFlag = false;
		message = "";
		this.display(2);
		unlockElement(true, true, true);
		screenOn();
		// Brings back the world kept in remW. The sensor runs only for earth worlds.
		w = remW;

		if (w.earth)
			sensor.start();
		else
			sensor.stop();
		
		this.scaleFactor(w.scaleFactor);
		try
		{
			resetFrame();
			secureImageFrame();
			frame = null;
		} catch (OutOfMemoryError e)
		{
			Crashlytics.logException(e);
		}
	}

	
	private boolean unlockTabPresent()
	{
		return billingSup;
	}
	
	/**
	 * @return {@code boolean} true if the current screen is the given one,
	 * false otherwise
	 */
	private boolean isCurrent(int id)
	{
		return (this.display() == id);
	}

	/**
	 * @return {@code boolean} true if the current screen is none of the given
	 * ones, false otherwise
	 */
	private boolean isCurrent(int[] ids)
	{
		return !isIn(this.display(), ids);		
	}

	private static boolean isIn(int what, int[] where)
	{
		boolean IN = false;

		for (int i = 0; i < where.length && !IN; i++)
		{
			IN = (what == where[i]);
		}

		return IN;

	}

	private void display(int id)
	{
		menuHelp = "";
		
		// The screen id is set before the isCurrent checks below, which read it back.
		if (sm != null) 
		{
			sm.setCurrent(id);
			sm.unPress();
		}
		// Each screen change starts a fresh touch processor with every gesture flag cleared.
		touch = new TouchProcessor();
		gesture = 0;
		PINCH = false;
		MULTI_DRAG = false;
		DRAG = false;
		ROTATE = false;
		DOUBLE_TAP = false;
		TAP = false;
		FLICK = false;
		touch.analyse();
		touch.sendEvents();
		touchPoints = touch.getPoints();

		if (isCurrent(2)) 
		{
			deleteFrames = true;
			screenOn();
		}

		if (isCurrent(3))
			everUsedMenu = true;

		// Leaving screen 3 cancels a pending exit.
		if (!isCurrent(3))
			exiting = false;
	}
	
	private int display()
	{
		// Without a screen manager the id is 0.
		if (sm != null)
			return sm.getCurrent();
		else
			return 0;
	}
		
	private void scaleFactor(float scale)
	{
		w.scaleFactor = scale;
		setRescaleSizes(w.scaleFactor);
	}
	
	private void menuHelp(boolean continueText)
	{
		int textS = inverseFontSize(30);
		textSize(textS);
		// Background text
		if (w.volume)
			fill(fontColour);
		else
			fill(backgroundColour);

		if (continueText)
		{
			// The contrasting shadow is drawn first, offset by shadow - 1 (1 px with shadow 2),
			// then the main text on top. The colours swap with w.volume.
			text(menuHelp, 2 * width / 3.0f + shadow - 1, height - textS
					+ shadow - 1);
		}

		else
			text(menuHelp, width / 2.0f + shadow - 1, height - textS + shadow
					- 1);

		// Main text
		if (w.volume)
			fill(backgroundColour);
		else
			fill(fontColour);

		if (continueText)
		{
			text(menuHelp, 2 * width / 3.0f, height - textS);
		}

		else
			text(menuHelp, width / 2.0f, height - textS);
		textS = inverseFontSize(18);
		textSize(textS);
		if (w.volume)
			fill(fontColour);
		else
			fill(backgroundColour);

		if (continueText)
		{
			text(getString(R.string.CONTINUE),
					2 * width / 3.0f + shadow - 1, height / 2.0f + shadow - 1);

			if (w.volume)
				fill(backgroundColour);
			else
				fill(fontColour);

			text(getString(R.string.CONTINUE), 2 * width / 3.0f, height / 2.0f);
		}

	}

	private void shareIntent2(String file) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/png");
		shareIntent.putExtra(Intent.EXTRA_STREAM,
				Uri.parse("file:" + file));

		// An empty VM policy turns off StrictMode's file-URI exposure check, which would otherwise
		// reject the raw file: URI sent below.
		StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder().build();
		StrictMode.setVmPolicy(policy);
		this.startActivity(Intent.createChooser(shareIntent,
				getString(R.string.Share_image)));
	}
	
	private void shareIntent1(String file)
	{
		File place = new File(savePath(file));// path

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/png");

		shareIntent.putExtra(Intent.EXTRA_STREAM,
				getFileUri(place));

		this.startActivity(Intent.createChooser(shareIntent,
				getString(R.string.Share_image)));
	}

	private String instaString()
	{
		return getString(R.string.Optional) + " Instagram: @"
				+ System.getProperty("line.separator")
				+ System.getProperty("line.separator");
	}
	
	private void galleryIntent3(String file)
	{
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("vnd.android.cursor.dir/email");
		shareIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "art@studio.example" });
		shareIntent.putExtra(Intent.EXTRA_STREAM,
				getFileUri(new File(savePath(file))));

		// text for the email
		shareIntent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.My_Orbit_Simulator_art) + ":");
		shareIntent.putExtra(Intent.EXTRA_TEXT, instaString());

		this.startActivity(Intent.createChooser(shareIntent,
				getString(R.string.Choose_email_client)));
	}

	
	private void galleryIntent2(String file) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("vnd.android.cursor.dir/email");
		shareIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "art@studio.example" });
		shareIntent.putExtra(Intent.EXTRA_STREAM,
				Uri.parse("file:" + file));

		shareIntent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.My_Orbit_Simulator_art) + ":");
		shareIntent.putExtra(Intent.EXTRA_TEXT, instaString());

		StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder().build();
		StrictMode.setVmPolicy(policy);
		this.startActivity(Intent.createChooser(shareIntent,
				getString(R.string.Choose_email_client)));
	}

	
	private void galleryIntent1(String file)
	{
		File place = new File(savePath(file));// path

		String packageName, activityName;
		// Resolving with a mailto SENDTO lists only email apps. The action then becomes SEND so
		// the attachment is carried.
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
				"mailto", "art@studio.example", null));
		sendIntent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.My_Orbit_Simulator_art));
		sendIntent.putExtra(Intent.EXTRA_TEXT, instaString());
		sendIntent.putExtra(Intent.EXTRA_STREAM,
				getFileUri(place));
		Context context = getApplicationContext();

		// Get a list of all the email clients on the device.
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> resolveInfoList = packageManager
				.queryIntentActivities(sendIntent, 0);
		if (resolveInfoList.size() != 0)
		{
			// Found some, chose the first one
			packageName = resolveInfoList.get(0).activityInfo.packageName;
			activityName = resolveInfoList.get(0).activityInfo.name;
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent
					.setComponent(new ComponentName(packageName, activityName));

			context.startActivity(sendIntent);
		} else
		{
			// Thrown on purpose when no email app resolves, so photo() falls through to its next
			// attempt.
			throw new NullPointerException("No email app found");
		}
	}
	
	private Parcelable getFileUri(File place)
	{
		Context c = getApplicationContext();
		String fileprov = "processing.test.gravity_playground";
		// The authority must match the FileProvider declared for this package with the
		// ".fileprovider" suffix.
		return FileProvider.getUriForFile(c, fileprov
				+ ".fileprovider", place);	
	}
	
	private void photo(String mode) 
	{
		common();

		if (!photoDone) {
			checkPermissionPhoto();

			if (permissionChecked) 
			{
				preparePhoto();
				String photoFile = createFilename();
				File place = new File(savePath(photoFile));

				try
				{
					saveFrame(photoFile);
					switch (mode)
					{
						case "share":
							photoFile = generateAltFilename();
							saveFrame(photoFile);
							place = new File(savePath(photoFile));
							shareIntent1(photoFile);
							message(getString(R.string.Sharing));
							break;
						case "gallery":
							photoFile = generateAltFilename();
							saveFrame(photoFile);
							place = new File(savePath(photoFile));
							galleryIntent1(photoFile);
							message(getString(R.string.Sending));
							break;
						case "save":
							message(getString(R.string.Saving));
							break;
						default:
							break;
					}
				} catch (Throwable t)
				{
					try
					{
						photoFile = createFilename();
						saveFrame(photoFile);
						
						switch (mode)
						{
							case "share":							
								shareIntent2(photoFile);
								message(getString(R.string.Sharing));
								break;
							case "gallery":
								galleryIntent2(photoFile);
								message(getString(R.string.Sending));
								break;
							case "save":
								throw new IllegalArgumentException("Could not save");
							default:
								break;
						}

					} catch(Throwable e)
					{
						try 
						{
							photoFile = generateAltFilename();	
							saveFrame(photoFile);
							switch (mode)
							{
								case "share":							
									throw new IllegalArgumentException("Could not share");
								
								case "gallery":
									galleryIntent3(photoFile);
									message(getString(R.string.Sending));
									break;
								case "save":
									throw new IllegalArgumentException("Could not save");
								default:
									break;
							}

						} catch (Throwable ex)
						{
							message(getString(R.string.Saving));
							Crashlytics.logException(ex);
						}
					}
				}
				rescanMedia(place);

				confirmPhoto();
			}
		} else 
		{
			// Once a photo is done, later calls only wait 500 ms and then leave photo mode.
			// Analytics run on every call either way.
			if (millis() > photoTime + 500)
			{
				exitPhotoMode();
			}
		}
		analyticsSocial(mode + "photo");
	}

	private void reDraw()
	{
		if (w.volume)
			background(0);
		else
			background(backgroundColour);

		// Clears earlier transforms so transform() starts from an untransformed matrix.
		if (transformations)
			unTransform();

		transform();
			
		drawAllParticles();

		unTransform();

		try
		{
			loadPixels();
			// Keeps a snapshot of the redrawn scene; memory or state errors are only logged.
			frame = get();	
		} catch (OutOfMemoryError e)
		{
			Crashlytics.logException(e);
		} catch (IllegalStateException e)
		{
			Crashlytics.logException(e);
		}

	}
	
	/**
	 * Sets string of message and resets the timer
	 * @param text: text of message
	 */
	private void message(String text)
	{
		message = text;
		timeMessage = millis();
	}
	
	private void displayMessage()
	{
		textAlign(CENTER, CENTER);
		int textS = inverseFontSize(12);
		textSize(textS);
		repaintMessageFlag = true;
		try
		{
			loadPixels();
		} catch (OutOfMemoryError e)
		{
			Crashlytics.logException(e);
		}catch (IllegalStateException e)
		{
			Crashlytics.logException(e);
		}
		PVector xy = (new PVector(width / 2.0f - textWidth(message) / 2.0f,
				height / 2.0f - textS));
		PVector widHei = (new PVector(textWidth(message), textS));
		// Saves the pixels under the message, padded by 20% of its size on each side, so
		// repaintMessage can restore them. A 100x12 text gives a 140x16 patch starting 20 px left
		// of the text.
		PImage square = get((int) (xy.x - widHei.x * .2f),
				(int) (xy.y - widHei.y * .2f),
				(int) (widHei.x + widHei.x * .4f),
				(int) (widHei.y + widHei.y * .4f));
		repaintMessage = new Repaint(square, (int) (xy.x - widHei.x * .2f),
				(int) (xy.y - widHei.y * .2f));
		
		// Alpha is the time left, clamped to 0..255. With messageDuration 1255 the text is fully
		// opaque for 1000 ms, then fades out over 255 ms.
		if (w.volume)
			fill(255, constrain(messageDuration - (millis() - timeMessage),
					0, 255));
		else
			fill(fontColour, constrain(
					messageDuration - (millis() - timeMessage), 0, 255));

		text(message, width / 2.0f, height / 2.0f - textS * .5f);

	}

	class Repaint
	{
		PImage square;
		int x;
		int y;

		Repaint(PImage im, int newX, int newY)
		{
			square = im;
			x = newX;
			y = newY;
		}
	}	
	
	private int[] infoCorners(String id)
	{
		final int lh = (int) (inverseFontSize(25) * 1.2f); // line spacing
		
		final int hb = width / 10; // horizontal border
		final int vb = height / 10; // vertical border
		final int bx = width / 3; // box x;
		
		// Rectangles are {x1, y1, x2, y2}; leftT and rightT are points {x, y}. With width 900, wM
		// is 120, so "left" spans x 180..420.
		int[] window = new int[] {hb, vb, width - hb, height - vb};
		int[] leftT = new int[] {bx, (int) (vb * 9 - 1.25 * lh)};
		int[] middleT = new int[] {bx, (int) (vb * 9 - 0.5 * lh)};
		int[] rightT = new int[] {bx * 2, leftT[1]};
		
		double wM = .4 * bx; // width from the middle to a side -small
		
		int[] left = new int[] {(int) (leftT[0] - wM), vb * 9 - 2 * lh, (int) (leftT[0] + wM), middleT[1]};
		int[] right = new int[] {(int) (rightT[0] - wM), vb * 9 - 2 * lh, (int) (rightT[0] + wM), middleT[1]};
		
		int[] result = null;
		// Ids without a case, "middleT" among them, return null.
		switch (id)
		{
			case "window":
				result = window;
				break;
			case "leftT":
				result = leftT;
				break;
			case "right":
				result = right;
				break;
			case "rightT":
				result = rightT;
				break;
			case "left":
				result = left;
				break;
		}
		
		return result;
	}
	
}
