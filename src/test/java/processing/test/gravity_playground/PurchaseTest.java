/*
 * Exercises purchases and interstitials against a billing client that never charges. REMOVE ADS
 * and DONATE each run a purchase flow that ends unpaid. The "unlocked" flag, saved at config index
 * 10, picks which product is offered and whether interstitials appear. A purchase whose signature
 * does not verify leaves the game locked. Ads are detected through log lines, and the six-minute
 * interval is forced by moving lastAd back.
 */
package processing.test.gravity_playground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import java.util.Collections;
import org.junit.After;
import org.junit.Test;

/** REMOVE ADS / DONATE through billing, unpaid here; interstitials while not unlocked. */
public class PurchaseTest extends JobTest {

    /**
     * OWNED_PURCHASES is static, so it is emptied after every test to keep a restored purchase out
     * of the next one.
     */
    @After
    public void noOwnedPurchases() {
        BillingClient.OWNED_PURCHASES.clear();
    }

    private static boolean adShown() {
        // A "shown" line from either ad log tag counts.
        return logged("AmazonAdsStandIn", "shown") || logged("AdMobStandIn", "shown");
    }

    /** The next frame is six minutes after the last interstitial. */
    private void sixMinutesPass() throws Exception {
        // lastAd is compared with millis(); setting it 360 000 ms in the past makes the next
        // frames treat the interval as over without waiting.
        setField(app, "lastAd", app.millis() - 360_000);
        run(100);
    }

    @Test
    public void removeAdsEndsUnpaidAndLeavingShowsAnAd() throws Exception {
        launchToGame();
        mainMenu(PAY);
        run(100);
        assertTrue(logged("BillingStandIn", "purchase flow for unlockgravityplayground ends unpaid"));
        assertEquals(false, stat("unlocked"));
        assertEquals(false, stat("buying")); // the button is free again
        assertFalse(adShown());
        key(KeyEvent.KEYCODE_BACK);
        run(100);
        assertTrue(adShown());
        // Back on the main menu shows the interstitial, and the saved config still holds "false"
        // at index 10.
        assertEquals("false", readConfig().get(10));
    }

    @Test
    public void anInterstitialEverySixMinutes() throws Exception {
        launchToGame();
        run(1000);
        assertFalse(adShown());
        sixMinutesPass();
        assertTrue(adShown());
    }

    @Test
    public void unlockedGameOffersDonateAndShowsNoAds() throws Exception {
        // A 21-line config with index 10 true starts the game already unlocked.
        config(lines(21, "10=true"));
        launchToGameKeepingConfig();
        sixMinutesPass();
        mainMenu(PAY);
        run(100);
        assertTrue(logged("BillingStandIn", "purchase flow for donateorbsim ends unpaid"));
        key(KeyEvent.KEYCODE_BACK);
        run(100);
        assertFalse(adShown());
    }

    @Test
    public void purchaseWithABogusSignatureDoesNotUnlock() throws Exception {
        // The product ID matches the unlock product, but the signature does not verify, whether
        // the purchase is restored at start or arrives through onPurchasesUpdated.
        Purchase bogus = new Purchase("{\"productId\":\"unlockgravityplayground\",\"purchaseToken\":\"t\"}",
                "Ym9ndXM=");
        BillingClient.OWNED_PURCHASES.add(bogus); // restored at start
        launchToGame();
        assertEquals(true, stat("billingSup"));
        app.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(bogus)); // bought
        run(100);
        assertEquals(false, stat("unlocked"));
        assertEquals("false", readConfig().get(10));
    }
}
