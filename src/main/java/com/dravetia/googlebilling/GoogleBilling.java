package com.dravetia.googlebilling;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Bridge between C++ and Google Play core
 */
public class GoogleBilling
{
	// Debug tag, for logging
	static final String TAG = "GoogleBilling";

	// The helper object
	private static IabHelper mHelper;

	private static String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	private static Activity activity = null;
	private static GLSurfaceView mGLSurfaceView = null;
	
	private static List<String> allProductIds = new ArrayList<String>();
	private static List<String> consumableProductIds = new ArrayList<String>();
	
	public static void setup(Activity me, GLSurfaceView vw)
	{
		activity = me;
		mGLSurfaceView = vw;
	}
	
	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "handleActivityResult(" + requestCode + "," + resultCode + "," + data);
		if(mHelper == null) return false;
		
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	public static void dispose()
	{
		Log.d(TAG, "Disposing helper.");
		if (mHelper != null) 
		{
			mHelper.dispose();
			mHelper = null;
		}
	}
	
	public static void addProductId(String productId, boolean consumable)
	{
		System.out.println("Java received productId:"+productId);
		allProductIds.add(productId);
		if (consumable) consumableProductIds.add(productId);
	}
	
	public static void initBilling()
	{
		Log.d(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(activity, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set this to false).
		mHelper.enableDebugLogging(true);
		
		startHelperSetup();
	}

	protected static void startHelperSetup()
	{
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result)
			{
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.e(TAG, "Problem setting up in-app billing: " + result);
				}
				else 
				{
					// Have we been disposed of in the meantime? If so, quit.
					if (mHelper != null && !mHelper.isAsyncInProgress())
					{
						// IAB is fully set up. Now, let's get an inventory of stuff we own.
						Log.d(TAG, "Setup successful. Querying inventory.");
						mHelper.queryInventoryAsync(true, allProductIds, mGotInventoryListener);
					}
				}
			}
		});
	}
	
	public static void requestProductInfoUpdate()
	{
		if (mHelper == null)
		{
			System.err.println("IabHelper is not initialized. Cannot update product info.");
			return;
		}
		if (!mHelper.isSetupDone())
		{
			System.err.println("IabHelper setup not done");
			startHelperSetup();
			return;
		}
		if (!mHelper.isPlayServiceAvailable())
		{
			System.err.println("Play service not available.");
			return;
		}
		if (mHelper.isAsyncInProgress()) return;
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					mHelper.queryInventoryAsync(true, allProductIds, mGotInventoryListener);
				}
				catch (IllegalStateException e)
				{
					System.err.println("Cannot update product info: " + e.getMessage());
				}
			}	
		});
	}
	
	public static String purchase(String productId)
	{
		if (!mHelper.isSetupDone())
		{
			System.err.println("purchase: IabHelper setup not done.");
			startHelperSetup();
			return "No connection to Google Play.\nIf this problem persists,\ncheck your connection.";
		}
		if (!mHelper.isPlayServiceAvailable())
		{
			System.err.println("purchase: Google Play service not available.");
			return "Google Play is not accessible.\nPlease reboot your device\nand check that Play Store\napp works.";
		}
		if (mHelper.isAsyncInProgress())
		{
			Log.d(TAG, "Cannot launch purchase flow, because another async operation is running. productId = "+productId);
			return "We are just filling our shelves.\nTry again in a few seconds.";
		}
		
		Log.d(TAG, "Launching purchase flow for " + productId);
		String payload = "";

		mHelper.launchPurchaseFlow(activity, productId, 0, mPurchaseFinishedListener, payload);
		return "PURCHASE_STARTED";
	}

	// The developer payload is read but not checked; every purchase is accepted
	static boolean verifyDeveloperPayload(Purchase p)
	{
			p.getDeveloperPayload();
			return true;
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
			public void onQueryInventoryFinished(IabResult result, Inventory inventory)
			{
					Log.d(TAG, "Query inventory finished.");
					
					// Have we been disposed of in the meantime? If so, quit.
					if (mHelper == null) return;

					// Is it a failure?
					if (result.isFailure()) {
							Log.e(TAG, "Failed to query inventory: " + result);
					}
					else
					{
						Log.d(TAG, "Query inventory was successful.");
						for (String productId : allProductIds)
						{
							/*
							 * Check for items we own. Notice that for each purchase, we check the developer payload to see
							 * if it's correct! See verifyDeveloperPayload().
							 */

							//Check product info
							SkuDetails det = inventory.getSkuDetails(productId);
							Purchase purchase = inventory.getPurchase(productId);
	
							if (purchase != null && !verifyDeveloperPayload(purchase))
							{
									Log.e(TAG, "Payload verification failure.");
									purchase = null;
							}
							
							if (det != null)
							{
									Log.d(TAG, "Received inventory item: " + det.getTitle() + " " + det.getPrice() + " Purchased: " + (purchase != null ? "Yes" : "No"));
									updateProductInfo(productId, det.getPrice(), det.getTitle(), det.getDescription());
									if (consumableProductIds.contains(productId))
									{
										// Consumable product: consume it, don't wait because of any purchase dialog or network error stuff
										if (purchase != null)
										{
											Log.d(TAG, "item is consumable, consume it.");
											if (!mHelper.isAsyncInProgress()) mHelper.consumeAsync(inventory.getPurchase(productId), mConsumeFinishedListener);
										}
									}
									else
									{
										// non-consumable item, tell C++ whether it is bought
										purchaseConfirmed(productId, (purchase != null));
									}
							}
							else
							{
									Log.e(TAG, "Failed to receive item: " + productId);
							}
						}
						//Save the data separately
						saveData();

						Log.d(TAG, "Initial inventory query finished; enabling main UI.");
					}
			}
	};

	// Called when consumption is complete
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
			public void onConsumeFinished(Purchase purchase, IabResult result)
			{
					Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
					if(!result.isFailure())
					{
						Log.d(TAG, "Consumption of " + purchase.getSku() + " successful. Calling C++ purchaseConfirmed.");
						//Consume successful, GIVE THE REWARD TO THE USER FOR THIS !!!!
						purchaseConfirmed(purchase.getSku(), true);
					}
					else
						Log.e(TAG, "Error while consuming: " + result);

					Log.d(TAG, "End consumption flow.");
			}
	};

	// Callback for when a purchase is finished
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
			= new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase purchase)
			{
					Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

					if (result.isFailure())
					{
							Log.e(TAG, "Error purchasing: " + result);
							return;
					}

					if (!verifyDeveloperPayload(purchase)) {
							Log.e(TAG, "Error purchasing. Authenticity verification failed.");
							return;
					}

					Log.d(TAG, "Purchase successful.");
					//Check if the item is a consumable, if so, we have to consume it for it to work.
					if (consumableProductIds.contains(purchase.getSku()))
					{
						Log.d(TAG, "Purchase is consumable. Starting async consumption.");
						//consume the item, don't wait because of any purchase dialog or network error stuff
						mHelper.consumeAsync(purchase, mConsumeFinishedListener);
					}
					else
					{
						Log.d(TAG, "Purchase done, it is non-consumable. Informing C++");
						//Non-consumable items
						purchaseConfirmed(purchase.getSku(), true);
					}
			}
	};
	
	//Save one entry's data to the C++
	private static native void updateProductInfo(String sku, String priceText, String titleText, String descriptionText);

	private static native void purchaseConfirmed(String sku, boolean success);
	
	private static native void saveData();
}
