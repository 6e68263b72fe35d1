// Stand-in for Amazon GameCircle's AchievementsClient: not the real library; progress and the
// overlay are accepted and ignored.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.AGResponseHandle;

public final class AchievementsClient {

    public AchievementsClient() {
    }

    public AGResponseHandle<UpdateProgressResponse> updateProgress(String achievementId, float percentComplete) {
        return new AGResponseHandle<UpdateProgressResponse>();
    }

    public void showAchievementsOverlay() {
    }
}
