/*
 * Drives the store billing helper for purchases, consumption, price lookups and purchase queries,
 * and reports results through callbacks. Those operations share one pattern. If the helper is
 * missing or its setup is incomplete, they call initHelper. They then end any pending helper
 * operation and either act at once when setup is complete, or start setup and act inside its
 * finished listener. The helper and activity fields are the shared state, and the inner listeners
 * re-read helper when results arrive. Subclasses supply the public key, the developer payload and
 * the product-to-credential mapping.
 */
package io.bayan.quran.service.billing;

import android.app.Activity;
import android.content.Intent;

import com.google.common.collect.Lists;
import com.teldatec.controllers.activities.BaseActivity;

import io.bayan.android.app.BayanApplication;
import io.bayan.android.util.NetworkUtils;
import io.bayan.common.callback.ListCallback;
import io.bayan.common.callback.ValueCallback;
import io.bayan.common.callback.VoidCallback;
import io.bayan.common.service.identity.Credential;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.quran.user.Product;
import io.bayan.quran.user.User;

import java.util.ArrayList;
import java.util.List;

public abstract class PurchaseManager implements PurchaseService2 {
	public static final int billingType = BaseActivity.WindowType.GOOGLE_BILLING.get();
	/**
	 * Null until initHelper runs with a non-null activity; every listener treats null as meaning
	 * there is no usable store connection.
	 */
	protected BillingHelper helper;
	protected Activity mActivity;

	/**
	 * Starts a store purchase for one product and delivers either a verified StorePurchase or an
	 * exception to purchaseCallback.
	 */
	@Override
	public final void launchPurchaseFlow(final Product product, final ValueCallback<Purchase2> purchaseCallback) {
		// Being offline is reported at once as a BillingException, before any helper is created or
		// touched.
		if (!NetworkUtils.isNetworkConnected(BayanApplication.getInstance())) {
			purchaseCallback.onError(new BillingException("The Internet connection appears to be offline!"));
			return;
		}

		if (this.helper == null || !this.helper.setupComplete)
			initHelper(mActivity);

		// The credential is resolved once here and reused by both the immediate launch and the
		// deferred launch inside the setup listener.
		final Credential credential = createRequest(product);
		// Every request in this class is preceded by endAsyncOperation on the helper it is about
		// to use.
		this.helper.endAsyncOperation();

		if (this.helper.setupComplete) {
			if (product.isSubscription()) {
				// Subscription support is checked again just before launch; if unsupported, the
				// callback gets an error and nothing is launched.
				helper.checkSubscriptionSupport();
				if (!helper.subscriptionsSupported) {
					purchaseCallback.onError(new BillingException("Subscriptions not supported on your device yet. Sorry!"));
					return;
				}
				this.helper.launchSubscriptionPurchaseFlow(mActivity, credential.getId(), billingType,
						new PurchaseListener(purchaseCallback), getDeveloperPayload());
			} else {
				this.helper.launchPurchaseFlow(mActivity, credential.getId(), billingType,
						new PurchaseListener(purchaseCallback), getDeveloperPayload());
			}
		} else {
			this.helper.startSetup(new BillingHelper.SetupFinishedListener() {
				@Override
				public void onSetupFinished(BillingResult result) {
					Logger.debug("Setup finished.");

					// Setup failures are mapped the same way as in queryPurchases and
					// PurchaseListener: result code 3 gives PurchaseException2, -1005 gives
					// VerificationException, and any other code gives a generic BillingException.
					if (!result.isSuccess() || helper == null) {
						// Oh noes, there was a problem.
						Logger.error("Problem setting up in-app billing: " + result);
						if (result.responseCode == 3) {
							purchaseCallback.onError(new PurchaseException2("There is no registered google account on the device!"));
							return;
						}
						if (result.responseCode == -1005) {
							purchaseCallback.onError(new VerificationException("purchase have cancelled!"));
							return;
						}
						purchaseCallback.onError(new BillingException("Purchase initialization error."));
						return;
					}

					if (product.isSubscription()) {
						helper.launchSubscriptionPurchaseFlow(mActivity, credential.getId(), billingType,
								new PurchaseListener(purchaseCallback), getDeveloperPayload());
					} else {
						helper.launchPurchaseFlow(mActivity, credential.getId(), billingType,
								new PurchaseListener(purchaseCallback), getDeveloperPayload());
					}
				}
			});
		}
	}

	@Override
	public final void consumePurchase(final Purchase2 purchase, final VoidCallback voidCallback) {
		// A null purchase is treated as nothing to consume: the callback, if any, is told success
		// and the failure is only logged.
		if (purchase == null) {
			if (voidCallback != null) {
				voidCallback.onSuccess();
			}
			Logger.error("Consume purchase called with null native purchase, callback with success has called!");
			return;
		}

		// When offline the problem is only logged, and voidCallback is never called on this path.
		if (!NetworkUtils.isNetworkConnected(mActivity)) {
			Logger.errorException(new BillingException("The Internet connection appears to be offline!"));
			return;
		}

		if (helper == null || !helper.setupComplete) // If helper is not initialized, initialize it
			initHelper(mActivity);

		if (helper.setupComplete) { // If setup is complete, consume the purchase
			// The consume request is posted to the activity's UI thread, so helper is read again
			// when the runnable actually runs.
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (helper == null) {
						Logger.errorException(new BillingException("Error while consuming, Initialize the store and try again!"));
						return;
					}
					helper.endAsyncOperation();
					// The purchase must really be a StorePurchase, or this cast throws
					// ClassCastException.
					helper.consumeAsync((StorePurchase) purchase, new ConsumeListener(voidCallback));
				}
			});

		} else { // Start setup then consume the purchase
			// The setup result's success is not checked on this path; consumption is attempted
			// whenever a helper exists after setup.
			helper.startSetup(new BillingHelper.SetupFinishedListener() {
				public void onSetupFinished(BillingResult result) {
					if (helper == null) {
						Logger.errorException(new BillingException("Error while consuming, Initialize the store and try again!"));
						return;
					}
					helper.endAsyncOperation();
					helper.consumeAsync((StorePurchase) purchase, new ConsumeListener(voidCallback));
				}
			});
		}
	}

	/**
	 * Asks the store for details of the given credentials; SkuListener then writes each returned
	 * price into its credential's token. Returns early with no activity or no network.
	 */
	public final void fetchSkuDetails(List<? extends Credential> products) {
		if (mActivity == null || !NetworkUtils.isNetworkConnected(mActivity))
			return;

		if (helper == null || !helper.setupComplete) // If helper is not initialized, initialize it
			initHelper(mActivity);
		// Lists.partition splits the list into consecutive batches of at most 20, so 45
		// credentials give batches of 20, 20 and 5. Each batch sends its own query with its own
		// listener. The ten credentials registered in PlayStoreBilling make a single batch.
		for (final List<? extends Credential> batch : Lists.partition(products, 20)) {
			final List<String> skuIds = new ArrayList<String>();
			for (Credential product : batch) {
				skuIds.add(product.getId());
			}
			// Each batch reads setupComplete on its own, so while setup is pending every batch
			// starts setup with its own listener.
			if (helper.setupComplete) { // If setup is complete, query the inventory
				helper.endAsyncOperation();
				helper.queryInventoryAsync(true, skuIds, new SkuListener(batch));
			} else { // Start setup then query the inventory
				Logger.debug("Starting setup.");
				helper.startSetup(new BillingHelper.SetupFinishedListener() {
					@Override
					public void onSetupFinished(BillingResult result) {
						Logger.debug("Setup finished.");

						if (!result.isSuccess() || helper == null) {
							// Oh noes, there was a problem.
							Logger.error("Problem setting up in-app billing: " + result);
							return;
						}
						if (helper == null) {
							Logger.error("Problem setting up in app purchase!");
							return;
						}
						helper.endAsyncOperation();
						helper.queryInventoryAsync(true, skuIds, new SkuListener(batch));
					}
				});
			}
		}
	}

	/**
	 * Plain purchase queries return only non-subscription purchases.
	 */
	@Override
	public final void queryPurchases(ListCallback<Purchase2> listCallback) {
		queryPurchases(PurchaseType.INAPP, listCallback);
	}

	/**
	 * History here means subscription purchases only; QueryListener does the filtering by type.
	 */
	@Override
	public final void queryPurchaseHistory(ListCallback<Purchase2> listCallback) {
		queryPurchases(PurchaseType.SUBSCRIPTION, listCallback);
	}

	@Override
	public final void refreshPurchases(final ListCallback<Purchase2> callback) {
		// Returns the in-app purchases that still need handling. Purchases whose product the user
		// does not own yet, or whose product is a pack or app, are kept. Purchases of owned
		// non-pack products and purchases with no matching product are left out. With no user or
		// no purchases the callback gets an empty list.
		queryPurchases(new ListCallback() {
			@Override
			public void onSuccess(Object val) {
				// The raw ListCallback makes this an unchecked cast of the value that
				// QueryListener delivers.
				List<Purchase2> nativePurchases = (List<Purchase2>) val;
				User user = User.getCurrentUser();
				List<Purchase2> interruptedPurchases = new ArrayList<Purchase2>();
				if (user != null && !ListUtils.isEmpty(nativePurchases)) {
					for (Purchase2 nativePurchase : nativePurchases) {
						Logger.debug("native purchase %s", nativePurchase);
						Product product = nativePurchase.getProduct();
						if (product == null)
							Logger.warn("Product is null for native purchase %s", nativePurchase.getSku());
						if (product != null)
							if (!user.hasProduct(product) || product.isPackOrApp()) {
								Logger.warn("User doesn't have product %s or it is consumable", product);
								interruptedPurchases.add(nativePurchase);
							} else {
								Logger.debug("User has product %s, it will not be added to interrupted purchases!", product);
							}
					}
					if (callback != null)
						callback.onSuccess(interruptedPurchases);
				} else if (callback != null)
					callback.onSuccess(interruptedPurchases);
			}

			@Override
			public void onError(Exception e) {
				Logger.errorException(e);
				if (callback != null)
					callback.onError(e);
			}
		});
	}

	protected abstract String getPublicKey();

	protected abstract String getDeveloperPayload();

	/**
	 * Replaces the helper with a new one bound to the given activity and the subclass key, ending
	 * the old helper's pending operation first. A null activity is logged as fatal and keeps the
	 * old helper, but mActivity is still set to null.
	 */
	public final void initHelper(Activity activity) {
		mActivity = activity;
		String key = getPublicKey();
		if (helper != null)
			helper.endAsyncOperation();
		if (mActivity == null) {
			Logger.fatal("Activity is null when initializing AndroidPlayStore!");
			return;
		}

		// Create the helper with the activity and the public key
		helper = new BillingHelper(mActivity, key);
		helper.checkSubscriptionSupport();
		// Setup is not started here; callers check setupComplete afterwards and call startSetup
		// when it is false.
		helper.setupRequested = true;
	}

	/**
	 * Passes an activity result to the helper and returns its answer; false means no helper exists
	 * to handle it.
	 */
	public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (helper == null) {
			Logger.debug("handleInAppPurchaseResult helper is null!");
			return false;
		}

		return helper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends no SKU list; the purchases returned are filtered by purchaseType in QueryListener, and
	 * setup failures use the same error mapping as launchPurchaseFlow.
	 */
	private void queryPurchases(final int purchaseType, final ListCallback<Purchase2> listCallback) {
		if (helper == null || !helper.setupComplete) // If helper is not initialized, initialize it
			initHelper(mActivity);
		if (helper.setupComplete) { // If setup is complete, query the inventory
			helper.endAsyncOperation();
			helper.queryInventoryAsync(true, null, new QueryListener(purchaseType, listCallback));
		} else { // Start setup then query the inventory
			Logger.debug("Starting setup.");
			helper.startSetup(new BillingHelper.SetupFinishedListener() {
				@Override
				public void onSetupFinished(BillingResult result) {
					Logger.debug("Setup finished.");

					if (!result.isSuccess() || helper == null) {
						// Oh noes, there was a problem.
						Logger.error("Problem setting up in-app billing: " + result);
						if (result.responseCode == 3) {
							listCallback.onError(new PurchaseException2("There is no registered google account on the device!"));
							return;
						}
						if (result.responseCode == -1005) {
							listCallback.onError(new VerificationException("purchase have cancelled!"));
							return;
						}
						listCallback.onError(new BillingException("Purchase initialization error."));
						return;
					}
					helper.endAsyncOperation();
					helper.queryInventoryAsync(true, null, new QueryListener(purchaseType, listCallback));
				}
			});
		}
	}

	/**
	 * Int constants for filtering purchases; values() hands out a clone, so callers cannot change
	 * the shared array.
	 */
	public static final class PurchaseType {
		public static final int INAPP = 1;
		public static final int SUBSCRIPTION = 2;
		public static final int ALL = 3;
		private static final int[] values = new int[]{INAPP, SUBSCRIPTION, ALL};

		public static int[] values() {
			return values.clone();
		}

		protected PurchaseType() {
		}
	}

	/**
	 * Turns an inventory result into the purchases of one type; any type other than INAPP or
	 * SUBSCRIPTION, such as ALL, keeps every purchase.
	 */
	private final class QueryListener implements BillingHelper.QueryInventoryListener {
		private int purchaseType;
		private ListCallback<Purchase2> callback;

		public QueryListener(int purchaseType, ListCallback<Purchase2> listCallback) {
			this.purchaseType = purchaseType;
			this.callback = listCallback;
		}

		@Override
		public void onPurchasesLoaded(BillingResult result, Inventory inventory) {
			// A missing helper or inventory is reported through the callback and not logged,
			// unlike a failed result.
			if (helper == null || inventory == null) {
				callback.onError(new BillingException("Error occurred while getting info from google play inventory!"));
				return;
			}

			if (result != null && result.isFailure()) {
				Logger.error("Failed to query inventory: " + result);
				callback.onError(new BillingException("Failed to query inventory: " + result));
				return;
			}

			Logger.debug("Query inventory was successful.");

			List<String> skuList = new ArrayList<String>(inventory.purchases.keySet());
			List<Purchase2> purchaseList = new ArrayList<Purchase2>();
			for (String sku : skuList) {
				if (!inventory.purchases.containsKey(sku))
					continue;
				StorePurchase playStorePurchase = inventory.purchases.get(sku);
				// With one "subs" purchase and one in-app purchase, INAPP yields the in-app one,
				// SUBSCRIPTION yields the subscription and ALL yields both.
				switch (purchaseType) {
					case PurchaseType.INAPP:
						if (!playStorePurchase.isSubscription())
							purchaseList.add(playStorePurchase);
						break;
					case PurchaseType.SUBSCRIPTION:
						if (playStorePurchase.isSubscription())
							purchaseList.add(playStorePurchase);
						break;

					default:
						purchaseList.add(playStorePurchase);
						break;
				}
			}

			callback.onSuccess(purchaseList);
		}
	}

	/**
	 * Writes fetched prices into the credentials of one batch; failures are only logged, so the
	 * credentials keep their previous tokens.
	 */
	private final class SkuListener implements BillingHelper.QueryInventoryListener {

		private List<? extends Credential> skus;

		public SkuListener(List<? extends Credential> skus) {
			this.skus = skus;
		}

		@Override
		public void onPurchasesLoaded(BillingResult result, Inventory inventory) {
			if (helper == null || inventory == null) {
				Logger.error("Error occurred while getting info from play store inventory!");
				return;
			}

			if (result != null && result.isFailure()) {
				Logger.error("Failed to query inventory: " + result);
				return;
			}

			Logger.debug("Query inventory was successful, to get native products info.");
			for (Credential credential : skus) {
				String skuID = credential.getId();
				SkuDetails details = inventory.details.get(skuID);
				if (details != null) {
					Logger.debug("SKU Details fetched with price %s", details.price);
					// After this the credential's token holds the store's price text; SKUs missing
					// from the details keep their old token.
					credential.setToken(details.price);
				}
			}
		}
	}

	/**
	 * Reports the end of a purchase flow. On success, the purchase is handed to the callback only
	 * if its payload matches the subclass payload.
	 */
	private final class PurchaseListener implements BillingHelper.PurchaseFinishedListener {
		private ValueCallback<Purchase2> callback;

		public PurchaseListener(ValueCallback<Purchase2> callback) {
			this.callback = callback;
		}

		@Override
		public void onPurchaseFinished(BillingResult result, StorePurchase purchase) {
			if (helper == null) {
				String message = result.message;
				callback.onError(new BillingException(message));
				return;
			}

			if (result.isFailure()) {
				Logger.error("Error purchasing: " + result);
				if (result.responseCode == 3) {
					callback.onError(new PurchaseException2("There is no registered google account on the device!"));
					return;
				}

				if (result.responseCode == -1005) {
					callback.onError(new VerificationException("purchase have cancelled!"));
					return;
				}
				callback.onError(new BillingException("Purchase initialization error."));
				return;
			}


			// The store's payload must equal getDeveloperPayload() at the moment the purchase
			// finishes. A purchase finished while another user is signed in, or while no user is
			// signed in, is therefore rejected.
			if (!purchase.developerPayload.equals(getDeveloperPayload())) {
				callback.onError(new BillingException("Error while purchasing. Authenticity verification failed!"));
				Logger.error("Error purchasing. Authenticity verification failed.");
				return;
			}

			callback.onSuccess(purchase);
		}
	}

	/**
	 * Reports the end of consumption; a null result counts as success and only an explicit failure
	 * is an error. The callback may be null on every path.
	 */
	private final class ConsumeListener implements BillingHelper.ConsumeFinishedListener {
		VoidCallback callback;

		public ConsumeListener(VoidCallback voidCallback) {
			this.callback = voidCallback;
		}

		public void onConsumeFinished(BillingResult result) {
			if (helper == null) {
				String message = result == null ? "In app billing helper is null!" : result.message;
				if (callback != null) {
					callback.onError(new BillingException(message));
				}
				return;
			}

			if (result == null || !result.isFailure()) {
				if (callback != null) {
					callback.onSuccess();
				}
				return;
			}

			Logger.error("Error consuming: " + result);
			if (callback != null) {
				callback.onError(new BillingException("Error while consuming purchase!, please try again later."));
			}
		}
	}
}
