// Stand-in for Google Play Billing's first API (SkuDetails): not the real library; a product is
// its JSON text, of which only "productId" is read.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {

    private final String sku;

    public SkuDetails(String originalJson) throws JSONException {
        this.sku = new JSONObject(originalJson).optString("productId");
    }

    public String getSku() {
        return sku;
    }
}
