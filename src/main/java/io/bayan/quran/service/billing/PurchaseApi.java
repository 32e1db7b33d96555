/*
 * Singleton that turns billing operations into HTTP requests through the inherited send method,
 * each with a caller-supplied EntityCallback that receives the response. Listings of books,
 * purchases and subscriptions are GET requests. Purchase registrations are POST requests whose
 * parameters go into a TreeMap, so their keys are kept in sorted order.
 */
package io.bayan.quran.service.billing;

import io.bayan.common.api.HttpMethod;
import io.bayan.common.api.callback.EntityCallback;
import io.bayan.quran.network.ApiBase;
import io.bayan.quran.user.Product;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class PurchaseApi extends ApiBase {
	private static PurchaseApi instance = new PurchaseApi();
	
	public static PurchaseApi getInstance() {
		return instance;
	}
	
	private PurchaseApi() {}
	
	public final void getPrimaryBooks(EntityCallback callback) {
		String url = "/user/products/primaryBooks";
		Map<String, Object> params = new TreeMap<String, Object>();
		send(url, params, HttpMethod.GET, callback);
	}

	public final void purchaseProduct(Product product, Purchase2 purchase, EntityCallback callback) {
		String url = String.format(Locale.ENGLISH, "/products/%s/purchase", product.getId());
		Map<String, Object> params = new TreeMap<String, Object>();
		// With a null purchase the POST is still sent, just with an empty parameter map.
		if (purchase != null) {
			params.put("transactionId", purchase.getOrderId());
			params.put("purchaseToken", purchase.getDeveloperPayload());
		}
		send(url, params, HttpMethod.POST, callback);
	}

	/**
	 * Duplicate product ids are dropped and first-seen order is kept; for example, products with
	 * ids 5, 7, 5 send [5, 7]. The token list is sent as given, so its length can differ from the
	 * id list.
	 */
	public final void purchaseProducts(List<Product> products, List<String> tokens, EntityCallback callback) {
		List<Long> productIds = new ArrayList<Long>();
		for (Product product:products) {
			if (!productIds.contains(product.getId()))
				productIds.add(product.getId());
		}
		Map<String, Object> params = new TreeMap<String, Object>();
		params.put("productIds", productIds);
		params.put("purchaseTokens", tokens);
		send("/products/purchase", params, HttpMethod.POST, callback);
	}

	public final void getPurchases(EntityCallback callback) {
		send("/user/purchases", null, HttpMethod.GET, callback);
	}

	public final void getSubscriptions(EntityCallback callback) {
		send("/user/userSubscriptions", null, HttpMethod.GET, callback);
	}
}
