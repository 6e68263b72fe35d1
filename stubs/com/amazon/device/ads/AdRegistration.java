// Stand-in for Amazon Mobile Ads' AdRegistration: not the real library; the app key is accepted
// and ignored.
package com.amazon.device.ads;

public final class AdRegistration {

    private AdRegistration() {
    }

    public static void setAppKey(String appKey) {
    }
}
