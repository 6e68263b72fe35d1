// Stand-in for Google Play Games' AchievementsClient: not the real library; unlocks and
// increments are ignored, the achievements intent names a screen nothing here resolves.
package com.google.android.gms.games;

import android.content.Intent;
import com.google.android.gms.tasks.Task;

public final class AchievementsClient {

    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    AchievementsClient() {
    }

    public void unlock(String id) {
    }

    public void increment(String id, int numSteps) {
    }

    public Task<Intent> getAchievementsIntent() {
        return Task.succeeded(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }
}
