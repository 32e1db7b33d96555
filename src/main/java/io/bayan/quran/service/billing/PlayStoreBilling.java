/*
 * Google Play implementation of PurchaseManager, held as one instance that the static initializer
 * creates. That initializer fills a sorted map from native product ids to store credentials, whose
 * id is the store SKU. It then asks the store for details of every entry, and the answers write
 * each price into its credential. createRequest maps a product to its credential for the purchase
 * flow, findProductBySku maps a SKU back to a product, and the developer payload is the current
 * user's id.
 */
package io.bayan.quran.service.billing;

import com.teldatec.controllers.activities.QuranActivity;
import com.teldatec.core.app.BayanQuranApplication;

import io.bayan.common.service.identity.Credential;
import io.bayan.common.service.identity.TokenCredential;
import io.bayan.common.util.Logger;
import io.bayan.quran.user.Product;
import io.bayan.quran.user.User;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public final class PlayStoreBilling extends PurchaseManager {
	private static PlayStoreBilling INSTANCE;
	/**
	 * Keyed by native product id, for example 70003L to the credential whose id is
	 * "subscription.70003"; filled only in the static block.
	 */
	private static Map<Long, Credential> products;

	public static PlayStoreBilling getInstance() {
		return INSTANCE;
	}

	/**
	 * Captures whichever activity is active when the class loads; the purchase flows use it until
	 * initHelper replaces it.
	 */
	private PlayStoreBilling() {
		this.mActivity = QuranActivity.getActiveInstance();
	}

	/**
	 * Linear scan, because the map is keyed by product id and not by SKU. For "gift.pack.60004" it
	 * returns Product.findById(60004L), and it returns null when no credential has that SKU.
	 * googleSku must be non-null because equals is called on it.
	 */
	public static Product findProductBySku(String googleSku) {
		Product nativeProduct = null;
		for (Map.Entry<Long, Credential> e : products.entrySet()) {
			Long productKey = e.getKey();
			String googleSkuValue = e.getValue().getId();
			if (googleSku.equals(googleSkuValue)) {
				nativeProduct = Product.findById(productKey);
				break;
			}
		}
		return nativeProduct;
	}

	/**
	 * Returns null for any product whose id was not registered in the static block.
	 */
	@Override
	public Credential createRequest(Product product) {
		return products.get(product.getId());
	}

	static {
		INSTANCE = new PlayStoreBilling();
		products = new TreeMap<Long, Credential>();
		products.put(60002L, new TokenCredential("gift.pack.60002", true));
		products.put(60003L, new TokenCredential("gift.pack.60003", true));
		products.put(60004L, new TokenCredential("gift.pack.60004", true));
		products.put(60005L, new TokenCredential("gift.pack.60005", true));
		products.put(60006L, new TokenCredential("gift.pack.60006", true));
		products.put(60007L, new TokenCredential("gift.pack.60007", true));
		products.put(60008L, new TokenCredential("gift.pack.60008", true));
		products.put(60009L, new TokenCredential("gift.pack.60009", true));
		BayanQuranApplication.isFeatureN();
		products.put(70003L, new TokenCredential("subscription.70003", false));
		products.put(70004L, new TokenCredential("subscription.70004", false));

		// Runs once at class load, after the map is complete. The request is skipped entirely when
		// there is no active activity or no network, and the credentials then keep the tokens they
		// were built with.
		INSTANCE.fetchSkuDetails(new ArrayList<Credential>(products.values()));
	}

	/**
	 * Builds the key by placing the three fragments into the format string's %s slots in order;
	 * initHelper hands the result to the new BillingHelper.
	 */
	@Override
	protected final String getPublicKey() {
		return String.format("MIIBIjAN%sFAAOCAQ8A%sx7pn+5irg2D4OvHpPol80w15g/K1ZVNkVwU090Q0r4dCEyTwb4Km0KIXg/s1GvmC23JNUnFeAWrXeqmt86p4OCbWnkiVf28WmWh1h9SP0hTahHnm1qybJPsJrgFco43BTLX5W9YzWCy2iS/nJ91h0eDlpWj6m2gjAzNdXvbCfv2KGj+jBjkbOm69KEQQH8M+mFIlAwnI3RwrXgp8xUAbN6N/gbuhw5WXe6TfFh0Jo5tnQXtm06P76byByZ4V5tqBCRzoA2dka5QZ%sOHpY0n0KDm5wIDAQAB",
				"BgkqhkiG9w0BAQE",

				"MIIBCgKCAQEApcf3xvE0hRvwddpnjZReEdNfYUim",

				"mh1glb1C7WQa3oDtyBU3xdyYZ4cB790goK");
	}

	/**
	 * PurchaseListener compares this value with the payload on each finished purchase. With no
	 * signed-in user it is an empty string, and that case is logged.
	 */
	@Override
	protected final String getDeveloperPayload() {
		User user = User.getCurrentUser();
		String payloadString;
		if (user == null) {
			Logger.error("current user is null!");
			payloadString = "";
		} else
			payloadString = String.valueOf(user.getId());
		return payloadString;
	}
}
