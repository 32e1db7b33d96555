/*
 * Stand-in for Google Play's in-app billing service interface (IInAppBillingService, API 3 AIDL),
 * which ships with the Play Store app and not on Maven Central. No Play Store is reachable here:
 * asInterface() hands back a store that answers unpaid - nothing is owned and no purchase ever
 * goes through (getBuyIntent answers "user canceled") - unless a test's own call to
 * Stub.addOwnedPurchase() says the account owns a purchase.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub {
        private static final ArrayList<String[]> owned = new ArrayList<>();

        /** Test hook: the account owns this purchase (type "inapp" or "subs", the purchase JSON, its signature). */
        public static synchronized void addOwnedPurchase(String type, String purchaseJson, String signature) {
            owned.add(new String[]{type, purchaseJson, signature});
        }

        public static synchronized void clearOwnedPurchases() {
            owned.clear();
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            return new IInAppBillingService() {
                @Override
                public int isBillingSupported(int apiVersion, String packageName, String type) {
                    // Billing is always reported as supported, for any type and any API version.
                    return 0;
                }

                @Override
                public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                    Bundle result = new Bundle();
                    result.putInt("RESPONSE_CODE", 0);
                    // Always an empty details list, whatever SKUs are asked for, where Play
                    // returns one JSON entry per known SKU.
                    result.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
                    return result;
                }

                @Override
                public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                    Bundle result = new Bundle();
                    result.putInt("RESPONSE_CODE", 1);
                    return result;
                }

                @Override
                public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                    ArrayList<String> items = new ArrayList<>();
                    ArrayList<String> data = new ArrayList<>();
                    ArrayList<String> signatures = new ArrayList<>();
                    synchronized (Stub.class) {
                        for (String[] purchase : owned) {
                            if (purchase[0].equals(type)) {
                                data.add(purchase[1]);
                                signatures.add(purchase[2]);
                                // The item list holds the purchase JSON here; Play's
                                // INAPP_PURCHASE_ITEM_LIST holds the product IDs.
                                items.add(purchase[1]);
                            }
                        }
                    }
                    Bundle result = new Bundle();
                    result.putInt("RESPONSE_CODE", 0);
                    result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
                    result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                    result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                    return result;
                }

                @Override
                public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                    synchronized (Stub.class) {
                        for (int i = owned.size() - 1; i >= 0; i--) {
                            // A purchase matches when its stored JSON contains the token anywhere,
                            // rather than by its token field as Play matches it.
                            if (owned.get(i)[1].contains(purchaseToken)) {
                                owned.remove(i);
                                return 0;
                            }
                        }
                    }
                    return 8;
                }

                @Override
                public IBinder asBinder() {
                    return null;
                }
            };
        }
    }
}
