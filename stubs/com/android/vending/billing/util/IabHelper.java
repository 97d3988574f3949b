// Stand-in for the in-app billing helper (billing is not rebuilt here), working against the Store
// stand-in. Its asynchronous operations complete on the main thread, one at a time.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean asyncInProgress;
    private int requestCode;
    private String purchaseSku;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** The stand-in logs nothing. */
    public void enableDebugLogging(boolean enable) {
    }

    /**
     * Unlike the billing library's IabHelper, which binds to the Play billing service and can
     * report failure, this stub always succeeds on the next main-thread turn.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        mainThread.post(() -> {
            setupDone = true;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        });
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    /** The store stand-in is there whenever setup is done. */
    public boolean isPlayServiceAvailable() {
        return setupDone;
    }

    public boolean isAsyncInProgress() {
        return asyncInProgress;
    }

    /**
     * This stub skips the setup check the library's version makes, where an unset-up helper throws
     * IllegalStateException. It also builds the inventory on the main thread.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        startAsync("refresh inventory");
        mainThread.post(() -> {
            Inventory inventory = new Inventory();
            for (String sku : moreSkus) {
                if (querySkuDetails && Store.products.containsKey(sku)) {
                    inventory.skuDetails.put(sku, Store.products.get(sku));
                }
            }
            inventory.purchases.putAll(Store.owned);
            asyncInProgress = false;
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
        });
    }

    /** Starts the store's purchase screen; its result comes back through handleActivityResult. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        startAsync("launchPurchaseFlow");
        this.requestCode = requestCode;
        purchaseSku = sku;
        purchaseListener = listener;
        activity.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku), requestCode);
    }

    /** The purchase succeeds only for a product the user has paid for in the store. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        asyncInProgress = false;
        Purchase purchase = Store.owned.get(purchaseSku);
        if (purchase != null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        }
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        startAsync("consume");
        mainThread.post(() -> {
            Store.owned.remove(purchase.getSku());
            asyncInProgress = false;
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
        });
    }

    public void dispose() {
        setupDone = false;
    }

    private void startAsync(String operation) {
        if (asyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation is in progress.");
        }
        asyncInProgress = true;
    }
}
