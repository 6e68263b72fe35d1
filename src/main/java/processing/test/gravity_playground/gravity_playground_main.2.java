package processing.test.gravity_playground;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import com.android.billingclient.api.PurchasesUpdatedListener;

import processing.core.PApplet;

public class gravity_playground_main extends PApplet implements PurchasesUpdatedListener {

	// Flag to indicate whether we are running on BlackBerry (QNX)
	public static final boolean bb = System.getProperty("os.name").equals("qnx");
	private static boolean amazon = false;
	private static boolean slideme = false;  // SlideME.org store.
	private static World w;
	private static int backgroundColour;
	// Options
	private static boolean saverOffOff = false;  // When set, the saver is not started.
	private static World remW;
	private static int saverIdle;
	private static int saverKind;
	private static String message = "";


	private void rate() {
		// Open the app's store page, falling back to the store web site.
		String intentScheme = "market://details?id=";
		String siteURL = "http://play.google.com/store/apps/details?id=" + "processing.test.gravity_playground";
		if (bb) {
			siteURL = "http://appworld.blackberry.com/webstore/content/32949892";
		} else if (amazon) {
			intentScheme = "amzn://apps/android?p=";
			siteURL = "http://www.amazon.com/gp/mas/dl/android?p=" + "processing.test.gravity_playground";
		} else if (slideme) {
			intentScheme = "sam://details?id=";
			siteURL = "http://slideme.org/applications/gravity-playground";
		}
		// The store app scheme is tried first, and the web page is opened only when no app handles
		// it.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(intentScheme + "processing.test.gravity_playground")));
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(siteURL)));
		}
		analyticsSocial("rate");
	}


	/**
	 * Kinds outside 1 to 8 leave w as it is. Most kinds read accelerationBase from the current w,
	 * so w must be non-null.
	 */
	private void initialiseSavers(int saverKind, boolean init) {
		if (saverKind == 1) {
			w = new World(1, false, w.accelerationBase, 2, 2, true, false, true, 1, 100, 1, false, false);
		} else if (saverKind == 2) {
			int splitA = (init) ? 0 : 2;
			w = new World(1, false, w.accelerationBase, splitA, 0, true, true, true, 1, 100, 0.5f, false, false);
		} else if (saverKind == 3) {
			w = new World(1, false, 0, 1, 1, false, false, false, 1, 0, 1, false, false);
		} else if (saverKind == 4) {
			w = new World(1, true, 0, 0, 1, false, false, true, 1, 0, 1, false, false);
		} else if (saverKind == 5) {
			w = new World(1, false, w.accelerationBase, 0, 2, false, false, true, 1, 0, 1, false, false);
		} else if (saverKind == 6) {
			w = new World(16, false, w.accelerationBase, 0, 0, false, false, false, 2, 140, 0.125f, false, false);
		} else if (saverKind == 7) {
			w = new World(1, false, w.accelerationBase, 0, 2, false, false, true, 1, 200, 0.5f, true, false);
		} else if (saverKind == 8) {
			w = new World(1, false, w.accelerationBase, 0, 0, true, true, false, 1, 40, 0.5f, false, true);
		}
		if (init) {
			// Gives 0 to 240 in steps of 20, for example ceil(5.3) * 20 = 120.
			w.colourBias = (int)ceil(random(12))*20;
			// random(2) > 1 flips each setting about half the time.
			if (random(2) > 1) w.volume = !w.volume;
			if (random(2) > 1) w.backgroundOn = !w.backgroundOn;
		}
		if (w.volume) {
			background(0);
		} else {
			background(backgroundColour);
		}
	}


	private void chooseSaver() {
		int prevSaver = saverKind;
		// Redraw until the kind differs, so the same saver never runs twice in a row.
		while (saverKind == prevSaver) {
			// floor of random(1, 9) gives 1 to 8, one per branch in initialiseSavers.
			saverKind = floor(random(1, 9));
		}
	}


	// Starts the demo screen saver.
	private void saverOn() {
		if (saverOffOff) return;

		display(6);
		screenOn();
		// Keep the current world so it can be brought back, because initialiseSavers replaces w.
		remW = w;
		chooseSaver();
		saverIdle = millis() - 500;

		initialiseSavers(saverKind, false);

		message(getString(R.string.Demo));

		analyticsLevel("demo");
	}


}
