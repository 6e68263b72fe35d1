// Stand-in for Google Play Billing's first API (ConsumeResponseListener): not the real library.
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(int responseCode, String purchaseToken);
}
