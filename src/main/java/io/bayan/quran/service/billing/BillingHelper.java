/*
 * Binds to the store's billing service, runs purchase flows, queries inventory and consumes
 * purchases. startSetup must finish first: it sets service, setupComplete and
 * subscriptionsSupported, which every later call reads. A purchase flow is split in two:
 * launchFlow stores the request code, listener and item type, and handleActivityResult later
 * matches the activity result against them. Inventory queries and consumption run on a new thread
 * and post their listener call to the main looper through mainHandler. Every purchase is checked
 * by verifyPurchase against the public key, and unverified purchases are kept out of the
 * inventory.
 */
package io.bayan.quran.service.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import io.bayan.common.util.Logger;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play Store's in-app billing service (API 3): setup, purchase flows, inventory
 * queries and consumption. Results come back on the main thread through the listeners below.
 * Every purchase the store returns must carry a valid signature for the app's public key.
 */
final class BillingHelper {

    interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    interface QueryInventoryListener {
        void onPurchasesLoaded(BillingResult result, Inventory inventory);
    }

    interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, StorePurchase purchase);
    }

    interface ConsumeFinishedListener {
        void onConsumeFinished(BillingResult result);
    }

    /**
     * Item type strings sent to the service and stored on each StorePurchase; consumeAsync accepts
     * only ITEM_TYPE_INAPP.
     */
    static final String ITEM_TYPE_INAPP = "inapp";
    static final String ITEM_TYPE_SUBS = "subs";

    /**
     * setupComplete becomes true only in onServiceConnected, after the in-app billing check
     * returned 0; launchFlow refuses to start before then.
     */
    boolean setupComplete;
    boolean setupRequested;
    /**
     * Set by checkSubscriptionSupport; gates subscription purchase flows and the subscription half
     * of the inventory query.
     */
    boolean subscriptionsSupported;

    private final Context context;
    private final String publicKey;
    /**
     * Bound to the main looper so listeners of background work are always called on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * Set to true when a purchase, query or consume starts and cleared by endAsyncOperation on
     * every finishing path.
     */
    private boolean asyncInProgress;
    /**
     * requestCode, purchasingItemType and purchaseListener describe the one pending purchase flow;
     * a new launch overwrites them, so only the latest flow's result is matched.
     */
    private int requestCode;
    private String purchasingItemType;
    private PurchaseFinishedListener purchaseListener;

    BillingHelper(Context context, String publicKey) {
        // Keeps the application context when there is one, so the long-lived service binding does
        // not hold on to a passed Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.publicKey = publicKey;
    }

    void startSetup(final SetupFinishedListener listener) {
        // A repeated call after success reports code 0 at once without binding again.
        if (setupComplete) {
            deliverSetup(listener, new BillingResult(0, "Setup successful."));
            return;
        }
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Later calls then see a null service and report code 6 instead of calling it.
                service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                String packageName = context.getPackageName();
                try {
                    // Asks for billing API 3 support for in-app items; any non-zero code ends
                    // setup with that code and leaves setupComplete false.
                    int response = service.isBillingSupported(3, packageName, ITEM_TYPE_INAPP);
                    if (response != 0) {
                        deliverSetup(listener, new BillingResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    // Subscription support is probed before setupComplete is set; a failure there
                    // only clears subscriptionsSupported and does not fail setup.
                    checkSubscriptionSupport();
                    setupComplete = true;
                } catch (RemoteException e) {
                    deliverSetup(listener, new BillingResult(-1001, "RemoteException while setting up in-app billing."));
                    return;
                }
                deliverSetup(listener, new BillingResult(0, "Setup successful."));
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // When binding succeeds the listener is called later from onServiceConnected; only a
        // failed bind reports here.
        boolean bound = false;
        try {
            bound = context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Logger.errorException(e);
        }
        // A SecurityException is treated like a false return from bindService: the listener
        // receives code 3.
        if (!bound) {
            deliverSetup(listener, new BillingResult(3, "Billing service unavailable on device."));
        }
    }

    private void deliverSetup(SetupFinishedListener listener, BillingResult result) {
        if (listener != null) {
            listener.onSetupFinished(result);
        }
    }

    void checkSubscriptionSupport() {
        // Without a service the flag keeps its previous value.
        if (service == null) {
            return;
        }
        try {
            subscriptionsSupported = service.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_SUBS) == 0;
        } catch (RemoteException e) {
            subscriptionsSupported = false;
        }
    }

    void endAsyncOperation() {
        asyncInProgress = false;
    }

    void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener, String payload) {
        launchFlow(activity, sku, ITEM_TYPE_INAPP, requestCode, listener, payload);
    }

    void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener, String payload) {
        launchFlow(activity, sku, ITEM_TYPE_SUBS, requestCode, listener, payload);
    }

    private void launchFlow(Activity activity, String sku, String itemType, int requestCode,
                            PurchaseFinishedListener listener, String payload) {
        // Reports synchronously with code 6 before any state changes; the listener must not be
        // null because it is called without a check.
        if (!setupComplete || service == null) {
            listener.onPurchaseFinished(new BillingResult(6, "Billing is not set up."), null);
            return;
        }
        if (itemType.equals(ITEM_TYPE_SUBS) && !subscriptionsSupported) {
            listener.onPurchaseFinished(new BillingResult(-1009, "Subscriptions are not available."), null);
            return;
        }
        // Set before the remote call; every failure path below clears it again before calling the
        // listener.
        asyncInProgress = true;
        try {
            Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, itemType, payload);
            // A bundle with no RESPONSE_CODE counts as 0 here, see getResponseCode.
            int response = getResponseCode(buyIntentBundle);
            if (response != 0) {
                endAsyncOperation();
                listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored only once a buy intent was obtained, and before the intent is sent, so the
            // returning result can be matched in handleActivityResult.
            this.requestCode = requestCode;
            this.purchaseListener = listener;
            this.purchasingItemType = itemType;
            // The result arrives in the activity's onActivityResult, which has to forward it to
            // handleActivityResult for the listener to be called.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            endAsyncOperation();
            listener.onPurchaseFinished(new BillingResult(-1004, "Failed to send intent."), null);
        } catch (RemoteException e) {
            endAsyncOperation();
            listener.onPurchaseFinished(new BillingResult(-1001, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Returns false when the result is not for the purchase flow this helper started.
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A null purchaseListener means no flow is pending or its result was already handled.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        PurchaseFinishedListener listener = purchaseListener;
        // Cleared before any callback, so a second delivery of the same result returns false
        // instead of calling the listener twice.
        purchaseListener = null;
        endAsyncOperation();
        if (data == null) {
            listener.onPurchaseFinished(new BillingResult(-1002, "Null data in IAB result"), null);
            return true;
        }
        // getExtras may be null, which getResponseCode reads as code 0.
        int response = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // Success needs both RESULT_OK and response 0; RESULT_OK with response 7 falls to the last
        // branch and reports 7.
        if (resultCode == Activity.RESULT_OK && response == 0) {
            if (purchaseData == null || signature == null) {
                listener.onPurchaseFinished(new BillingResult(-1008, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            StorePurchase purchase;
            try {
                // Parsing happens before the signature check so that a -1003 result can still name
                // the sku and carry the purchase.
                purchase = new StorePurchase(purchasingItemType, purchaseData, signature);
            } catch (JSONException e) {
                listener.onPurchaseFinished(new BillingResult(-1002, "Failed to parse purchase data."), null);
                return true;
            }
            if (!verifyPurchase(purchaseData, signature)) {
                // The parsed purchase is passed along even though the check failed, so listeners
                // must look at the result code before trusting it.
                listener.onPurchaseFinished(new BillingResult(-1003, "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            listener.onPurchaseFinished(new BillingResult(0, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new BillingResult(-1005, "User canceled."), null);
        } else {
            // A non-OK, non-cancel result with response 0 becomes -1006; with a store code, that
            // code is passed through.
            listener.onPurchaseFinished(new BillingResult(response == 0 ? -1006 : response, "Problem purchasing item."), null);
        }
        return true;
    }

    /**
     * Queries owned purchases (and, when asked, the details of the owned SKUs plus moreSkus) on a
     * background thread.
     */
    void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryListener listener) {
        // Set on the caller's thread; the worker clears it before posting the result.
        asyncInProgress = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                BillingResult result = new BillingResult(0, "Inventory refresh successful.");
                try {
                    // Order is in-app purchases, in-app details, then subscription purchases and
                    // details when supported; the first non-zero code skips the remaining steps.
                    int response = queryPurchases(inventory, ITEM_TYPE_INAPP);
                    if (response == 0 && querySkuDetails) {
                        response = querySkuDetails(inventory, ITEM_TYPE_INAPP, moreSkus);
                    }
                    if (response == 0 && subscriptionsSupported) {
                        response = queryPurchases(inventory, ITEM_TYPE_SUBS);
                        if (response == 0 && querySkuDetails) {
                            response = querySkuDetails(inventory, ITEM_TYPE_SUBS, moreSkus);
                        }
                    }
                    // The listener still receives the partly filled inventory when an error code
                    // is reported.
                    if (response != 0) {
                        result = new BillingResult(response, "Error refreshing inventory (querying owned items).");
                    }
                } catch (RemoteException e) {
                    result = new BillingResult(-1001, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new BillingResult(-1002, "Error parsing JSON response while refreshing inventory.");
                }
                endAsyncOperation();
                final BillingResult finalResult = result;
                // The listener always runs on the main thread, even when the query failed or
                // threw.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPurchasesLoaded(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    private int queryPurchases(Inventory inventory, String itemType) throws RemoteException, JSONException {
        // Code 6 when the service has disconnected.
        if (service == null) {
            return 6;
        }
        String continueToken = null;
        do {
            // Pages through owned items: the first call passes a null token, and each page's
            // INAPP_CONTINUATION_TOKEN requests the next until it is null or empty.
            Bundle ownedItems = service.getPurchases(3, context.getPackageName(), itemType, continueToken);
            int response = getResponseCode(ownedItems);
            if (response != 0) {
                return response;
            }
            ArrayList<String> dataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (dataList == null || signatureList == null) {
                // Either list missing makes the whole query fail with -1002, even if earlier pages
                // were added.
                return -1002;
            }
            for (int i = 0; i < dataList.size(); i++) {
                String purchaseData = dataList.get(i);
                // Data and signature lists are paired by index.
                String signature = signatureList.get(i);
                // Purchases whose signature does not verify are left out of the inventory.
                if (verifyPurchase(purchaseData, signature)) {
                    StorePurchase purchase = new StorePurchase(itemType, purchaseData, signature);
                    // Keyed by sku, so a later purchase with the same sku replaces an earlier one.
                    inventory.purchases.put(purchase.getSku(), purchase);
                } else {
                    Logger.warn("Purchase signature verification failed, not adding item: %s", purchaseData);
                }
            }
            continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        } while (continueToken != null && continueToken.length() > 0);
        return 0;
    }

    private int querySkuDetails(Inventory inventory, String itemType, List<String> moreSkus) throws RemoteException, JSONException {
        // The SKU list is the owned SKUs of this type plus moreSkus without duplicates; the same
        // moreSkus are sent for both in-app and subscription queries.
        ArrayList<String> skuList = new ArrayList<>(inventory.getIdsByType(itemType));
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skuList.contains(sku)) {
                    skuList.add(sku);
                }
            }
        }
        // With nothing owned and no extra SKUs, no request is made and the result is 0.
        if (skuList.isEmpty()) {
            return 0;
        }
        // The store answers at most 20 SKUs per request.
        for (int start = 0; start < skuList.size(); start += 20) {
            Bundle query = new Bundle();
            // Batches of 20: for 45 SKUs the requests cover indexes 0 to 19, 20 to 39, and 40 to
            // 44.
            query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skuList.subList(start, Math.min(start + 20, skuList.size()))));
            // No null check on service here; this runs only after queryPurchases returned 0, which
            // needed a non-null service at that moment.
            Bundle skuDetails = service.getSkuDetails(3, context.getPackageName(), itemType, query);
            int response = getResponseCode(skuDetails);
            if (response != 0) {
                return response;
            }
            // A missing DETAILS_LIST is treated as no details rather than an error.
            ArrayList<String> details = skuDetails.getStringArrayList("DETAILS_LIST");
            if (details != null) {
                for (String json : details) {
                    SkuDetails sku = new SkuDetails(itemType, json);
                    // Keyed by productId, so a SKU repeated across batches or types keeps the last
                    // details read.
                    inventory.details.put(sku.productId, sku);
                }
            }
        }
        return 0;
    }

    void consumeAsync(final StorePurchase purchase, final ConsumeFinishedListener listener) {
        asyncInProgress = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                BillingResult result;
                // Checks run in order: item type (-1010), token (-1007), service (6); only when
                // all pass is the store called.
                if (!purchase.type.equals(ITEM_TYPE_INAPP)) {
                    result = new BillingResult(-1010, "Items of type '" + purchase.type + "' can't be consumed.");
                } else if (purchase.token == null || purchase.token.length() == 0) {
                    result = new BillingResult(-1007, "PurchaseInfo is missing token for sku: " + purchase.getSku());
                } else if (service == null) {
                    result = new BillingResult(6, "Billing is not set up.");
                } else {
                    try {
                        int response = service.consumePurchase(3, context.getPackageName(), purchase.token);
                        result = response == 0 ? new BillingResult(0, "Successful consume of sku " + purchase.getSku())
                                : new BillingResult(response, "Error consuming sku " + purchase.getSku());
                    } catch (RemoteException e) {
                        result = new BillingResult(-1001, "Remote exception while consuming. PurchaseInfo: " + purchase);
                    }
                }
                // Cleared on the worker before the result is posted to the main thread.
                endAsyncOperation();
                final BillingResult finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(finalResult);
                    }
                });
            }
        }).start();
    }

    private static int getResponseCode(Bundle bundle) {
        // A null bundle or a missing code both read as 0, meaning OK.
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (code == null) {
            return 0;
        } else if (code instanceof Integer) {
            return (Integer) code;
        } else if (code instanceof Long) {
            // Long codes are narrowed to int by the cast; any other value type gives -1002.
            return (int) ((Long) code).longValue();
        }
        return -1002;
    }

    /**
     * SHA1withRSA check of the purchase data against the app's base64 public key.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        // Any missing input, including an empty signature or no public key, fails the check.
        if (signedData == null || signature == null || signature.length() == 0 || publicKey == null) {
            return false;
        }
        try {
            // The key is decoded and rebuilt on every call; nothing is cached.
            byte[] decodedKey = Base64.decode(publicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // Bad base64, a malformed key or an invalid signature encoding are all logged and
            // reported as a failed check.
            Logger.errorException(e);
            return false;
        }
    }
}
