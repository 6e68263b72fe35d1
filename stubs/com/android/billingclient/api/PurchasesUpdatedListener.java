// Stand-in for Google Play Billing's first API (PurchasesUpdatedListener): not the real library.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
