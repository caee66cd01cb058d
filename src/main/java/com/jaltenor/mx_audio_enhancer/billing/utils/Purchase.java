package com.jaltenor.mx_audio_enhancer.billing.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store describes it in its purchase data (JSON).
 */
public class Purchase {
    private final String sku;

    Purchase(String purchaseData) throws JSONException {
        // Throws JSONException when the data is not JSON or has no productId; verify turns that
        // into no purchase.
        sku = new JSONObject(purchaseData).getString("productId");
    }

    public String getSku() {
        return sku;
    }
}
