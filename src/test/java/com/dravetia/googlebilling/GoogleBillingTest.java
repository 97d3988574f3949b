/*
 * Tests the static GoogleBilling bridge against the IabHelper and Store classes under stubs.
 * Products are listed in Store and registered with GoogleBilling, payments are made in Store
 * beforehand, and outcomes are read from the printed native calls. Each test first disposes any
 * helper left from the launch or an earlier test. Purchase screens are closed by handing a result
 * back to the activity, which passes it on to the helper.
 */
package com.dravetia.googlebilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.util.Store;
import com.dravetia.LaunchedActivityTest;

import org.junit.Before;
import org.junit.Test;

public class GoogleBillingTest extends LaunchedActivityTest {

    @Before
    public void startWithoutHelper() {
        GoogleBilling.dispose();
    }

    private static void product(String sku, boolean consumable) {
        // Every product has the same price, and each title and description embeds the sku so
        // output lines can be matched per product.
        Store.listProduct(sku, "$0.99", "Title " + sku, "About " + sku);
        GoogleBilling.addProductId(sku, consumable);
    }

    /** The store's purchase screen closes; its result comes back through the activity. */
    private void closePurchaseScreen() {
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        // IabHelper ignores the result code and data and decides only by whether Store owns the
        // sku, so RESULT_OK alone does not make a purchase succeed.
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, null);
        idle();
    }

    @Test
    public void initBillingReportsProductsAndWhatIsOwned() {
        product("gems-21", true);
        product("noads-21", false);
        product("theme-21", false);
        // This one is registered but not listed in Store, so no product line ever mentions it.
        GoogleBilling.addProductId("unlisted-21", false);
        Store.pay("gems-21");
        Store.pay("theme-21");
        GoogleBilling.initBilling();
        idle();

        String out = printed();
        assertTrue(out.contains("native: updateProductInfo(gems-21, $0.99, Title gems-21, About gems-21)"));
        assertTrue(out.contains("native: updateProductInfo(noads-21, $0.99, Title noads-21, About noads-21)"));
        // noads-21 is not owned and reports false. The owned non-consumable theme-21 is confirmed
        // true straight away.
        assertTrue(out.contains("native: purchaseConfirmed(noads-21, false)"));
        assertTrue(out.contains("native: purchaseConfirmed(theme-21, true)"));
        assertFalse(out.contains("unlisted-21,"));
        // Owned non-consumables are confirmed before saveData. The owned consumable gems-21 is
        // confirmed only after it, once its consume has run in a later main-thread task.
        assertTrue(out.indexOf("purchaseConfirmed(theme-21") < out.indexOf("native: saveData()"));
        assertTrue(out.indexOf("native: saveData()") < out.indexOf("native: purchaseConfirmed(gems-21, true)"));

        GoogleBilling.requestProductInfoUpdate();
        idle();
        // The consume removed gems-21 from Store, so the second query does not confirm it again.
        assertEquals(1, count("purchaseConfirmed(gems-21, true)"));
    }

    @Test
    public void requestProductInfoUpdateQueriesAgainOnceInitialised() {
        product("stars-22", false);
        GoogleBilling.requestProductInfoUpdate();
        assertTrue(printed().contains("IabHelper is not initialized. Cannot update product info."));
        assertFalse(printed().contains("stars-22,"));

        GoogleBilling.initBilling();
        idle();
        GoogleBilling.requestProductInfoUpdate();
        idle();
        assertEquals(2, count("native: updateProductInfo(stars-22,"));
    }

    @Test
    public void requestProductInfoUpdateBeforeSetupOrWhileBusyQueriesOnce() {
        product("moons-22", false);
        GoogleBilling.initBilling();
        GoogleBilling.requestProductInfoUpdate();
        // The posted setup has not run yet, so the update is refused. runOneTask runs only setup,
        // which leaves a query in progress. The second request is therefore dropped, and only one
        // product line appears.
        assertTrue(printed().contains("IabHelper setup not done"));
        shadowOf(Looper.getMainLooper()).runOneTask();
        GoogleBilling.requestProductInfoUpdate();
        idle();
        assertEquals(1, count("native: updateProductInfo(moons-22,"));
    }

    @Test
    public void unpaidPurchaseConfirmsNothing() {
        product("gold-23", false);
        GoogleBilling.initBilling();
        idle();
        assertEquals("PURCHASE_STARTED", GoogleBilling.purchase("gold-23"));
        closePurchaseScreen();
        // Without Store.pay, the closed screen counts as a cancel, so nothing is confirmed.
        assertFalse(printed().contains("purchaseConfirmed(gold-23, true)"));
    }

    @Test
    public void paidConsumableIsConsumedThenConfirmed() {
        product("coins-23", true);
        GoogleBilling.initBilling();
        idle();
        Store.pay("coins-23");
        assertEquals("PURCHASE_STARTED", GoogleBilling.purchase("coins-23"));
        closePurchaseScreen();
        assertTrue(printed().contains("native: purchaseConfirmed(coins-23, true)"));

        GoogleBilling.requestProductInfoUpdate();
        idle();
        // Consuming removed coins-23 from Store, so a refresh does not confirm it a second time.
        assertEquals(1, count("purchaseConfirmed(coins-23, true)"));
    }

    @Test
    public void paidNonConsumableIsConfirmed() {
        product("levels-23", false);
        GoogleBilling.initBilling();
        idle();
        Store.pay("levels-23");
        GoogleBilling.purchase("levels-23");
        closePurchaseScreen();
        assertTrue(printed().contains("native: purchaseConfirmed(levels-23, true)"));
    }

    @Test
    public void purchaseBeforeSetupOrWhileBusyIsRefused() {
        product("keys-23", false);
        GoogleBilling.initBilling();
        // Before setup has run, the purchase is refused with the connection message. After
        // runOneTask, setup is done but its query is still in progress, which gives the shelves
        // message.
        assertEquals("No connection to Google Play.\nIf this problem persists,\ncheck your connection.",
                GoogleBilling.purchase("keys-23"));
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("We are just filling our shelves.\nTry again in a few seconds.", GoogleBilling.purchase("keys-23"));
        // Neither refusal opened a purchase screen.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
