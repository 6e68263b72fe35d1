// Stand-in for Amazon GameCircle's AmazonGamesFeature: not the real library; only the feature
// the activity asks for.
package com.amazon.ags.api;

public enum AmazonGamesFeature {
    Achievements
}
