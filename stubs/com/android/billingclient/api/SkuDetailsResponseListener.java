// Stand-in for Google Play Billing's first API (SkuDetailsResponseListener): not the real library.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
