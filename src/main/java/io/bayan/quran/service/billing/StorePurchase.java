/*
 * Parses one store purchase record from its JSON text and keeps its type and signature alongside
 * the parsed fields. Missing JSON keys become empty strings or zero through the opt* getters, so
 * only malformed JSON makes the constructor throw. getProduct maps the SKU back through
 * PlayStoreBilling's credential table, and isSubscription compares the type with "subs".
 */
package io.bayan.quran.service.billing;

import io.bayan.common.util.Logger;
import io.bayan.quran.user.Product;

import org.json.JSONException;
import org.json.JSONObject;

public final class StorePurchase implements Purchase2 {
	String type;
	private String json;
	private String signature;
	String productId;
	private String orderId;
	/**
	 * Package-private so that PurchaseListener can compare it directly with the expected payload.
	 */
	String developerPayload;
	String token;
	private String packageName;
	private long purchaseTime;
	private int purchaseState;

	public StorePurchase(String type, String json, String signature) throws JSONException {
		this.type = type;
		this.json = json;
		this.signature = signature;
		JSONObject o = new JSONObject(this.json);
		this.productId = o.optString("productId");
		this.orderId = o.optString("orderId");
		this.packageName = o.optString("packageName");
		this.purchaseTime = o.optLong("purchaseTime");
		this.purchaseState = o.optInt("purchaseState");
		this.developerPayload = o.optString("developerPayload");
		// Uses the "token" key when present, otherwise "purchaseToken", and an empty string if
		// neither exists.
		this.token = o.optString("token", o.optString("purchaseToken"));
	}

	@Override
	public String getSku() {
		return productId;
	}

	@Override
	public String getOrderId() {
		return orderId;
	}

	@Override
	public String getDeveloperPayload() {
		return token;
	}

	@Override
	public long getPurchaseTime() {
		long time = 0;
		try {
			// Parses developerPayload as a number; an empty or non-numeric payload is logged and
			// gives 0.
			time = Long.valueOf(developerPayload);
		} catch (NumberFormatException e) {
			Logger.errorException(e);
		}
		return time;
	}

	@Override
	public Product getProduct() {
		PlayStoreBilling playStoreBilling = PlayStoreBilling.getInstance();
		return playStoreBilling.findProductBySku(this.productId);
	}

	public boolean isSubscription() {
		// type must be non-null; any value other than exactly "subs" counts as an in-app purchase.
		return type.equals("subs");
	}

	@Override
	public String toString() {
		return "Purchase (type:" + type + "): " + json;
	}

}
