package com.jaltenor.mx_audio_enhancer.billing.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The verified purchases that the store reports as owned, by SKU.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    public Purchase getPurchase(String sku) {
        // Null when no verified purchase with this SKU was reported.
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        // Keyed by SKU, so a second purchase with the same SKU replaces the first.
        purchases.put(purchase.getSku(), purchase);
    }
}
