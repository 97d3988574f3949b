// Stand-in for the in-app billing helper classes (billing is not rebuilt here): a listed product.
package com.android.vending.billing.util;

public class SkuDetails {
    private final String price;
    private final String title;
    private final String description;

    SkuDetails(String price, String title, String description) {
        this.price = price;
        this.title = title;
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
