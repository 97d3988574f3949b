// Stand-in for the Google Play store (billing is not rebuilt here): the products it lists and the
// purchases the user owns, both empty at first. It answers unpaid: only a test's or a run's own
// call lists a product or records a payment.
package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

public final class Store {
    static final Map<String, SkuDetails> products = new HashMap<>();
    static final Map<String, Purchase> owned = new HashMap<>();

    /** For a test's or a run's own use: the store lists a product. */
    public static void listProduct(String sku, String price, String title, String description) {
        products.put(sku, new SkuDetails(price, title, description));
    }

    /** For a test's or a run's own use: the user pays for a product and owns it from then on. */
    public static void pay(String sku) {
        owned.put(sku, new Purchase(sku, ""));
    }
}
