// Stand-in for Amazon GameCircle's AmazonGamesClient: not the real library; initialize reports
// the service not ready (posted to the main thread), release and shutdown do nothing.
package com.amazon.ags.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.overlay.PopUpLocation;
import java.util.EnumSet;

public final class AmazonGamesClient {

    private AmazonGamesClient() {
    }

    public static void initialize(Context context, final AmazonGamesCallback callback,
            EnumSet<AmazonGamesFeature> features) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onServiceNotReady(AmazonGamesStatus.CANNOT_BIND);
            }
        });
    }

    public static void release() {
    }

    public static void shutdown() {
    }

    public void setPopUpLocation(PopUpLocation location) {
    }

    public AchievementsClient getAchievementsClient() {
        return new AchievementsClient();
    }
}
