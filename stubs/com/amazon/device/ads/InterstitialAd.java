// Stand-in for Amazon Mobile Ads' InterstitialAd: not the real library; a load reports the ad
// loaded, showing it reports it dismissed, both posted to the main thread.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Every load succeeds here, and showing displays nothing but posts onAdDismissed, once per loaded
 * ad; the real interstitial can fail to load and shows a full-screen ad.
 */
public final class InterstitialAd implements Ad {

    private static final String TAG = "AmazonAdsStandIn";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DefaultAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setListener(DefaultAdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                Log.i(TAG, "loaded");
                if (listener != null) {
                    listener.onAdLoaded(InterstitialAd.this, new AdProperties());
                }
            }
        });
        return true;
    }

    public boolean showAd() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "shown");
                if (listener != null) {
                    listener.onAdDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }
}
