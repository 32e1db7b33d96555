/*
 * Maps a purchase row to typed getters and finds purchases by user, product or id through the
 * EntityStore singleton. The user, product and origin-type getters return a memoized value first,
 * then read their id column and look it up, keeping the result only when the matching static flag
 * is set. setRelation lets a loader push a User or Product in directly, so later getter calls skip
 * the lookup; onEvicted clears all of these.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.util.Logger;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.quran.entity.Purchase;
import io.bayan.quran.entity.UserSubscription;
import io.bayan.quran.service.billing.PurchaseType;
import io.bayan.quran.user.Product;
import io.bayan.quran.user.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PurchaseEntity extends Entity implements Evictable {
	// region Data
	private static final Map<String, ColumnType> fieldTypes = new HashMap<String, ColumnType>();
	/**
	 * All flags start false, so by default each relation getter queries again on every call.
	 */
	protected static boolean cacheSubscriptions = false;
	protected static boolean cacheUser = false;
	protected static boolean cacheProduct = false;
	protected static boolean cachePurchaseOrigin = false;

	static {
		fieldTypes.put("id", ColumnType.LONG);
		fieldTypes.put("userId", ColumnType.LONG);
		fieldTypes.put("productId", ColumnType.LONG);
		fieldTypes.put("purchaseOriginTypeId", ColumnType.LONG);
		fieldTypes.put("purchaseOriginId", ColumnType.LONG);
		fieldTypes.put("shareable", ColumnType.BOOLEAN);
		fieldTypes.put("createdDate", ColumnType.DATE);
		fieldTypes.put("modifiedDate", ColumnType.DATE);
	}

	private Product product;
	private List<UserSubscription> subscriptions;
	private User user;
	private PurchaseType purchaseOrigin;

	// endregion
	// region Static Data Access
	private static List<Purchase> queryPurchases(String columnName, Long value, Entity... additionalParts) {
		return EntityStore.getInstance().findByField(Purchase.class, columnName, value, additionalParts);
	}

	public static List<Purchase> getAllPurchases() {
		return EntityStore.getInstance().findAll(Purchase.class);
	}

	public static Purchase getPurchaseById(long id) {
		return EntityStore.getInstance().findById(Purchase.class, id);
	}

	public static List<Purchase> getPurchasesByUser(User user) {
		// user.getId() is dereferenced, so a null user throws NullPointerException; the same holds
		// for getPurchasesByProduct.
		return queryPurchases("userId", user.getId());
	}

	public static List<Purchase> getPurchasesByProduct(Product product) {
		return queryPurchases("productId", product.getId());
	}

	// endregion
	// region One To Many Relationships
	public final List<UserSubscription> getSubscriptions() {
		// When cached, the first list is reused until eviction; the cast to Purchase fails with
		// ClassCastException if this object is not a Purchase.
		if (cacheSubscriptions) {
			if (subscriptions == null) {
				subscriptions = UserSubscription.listByPurchase((Purchase) this);
			}
			return subscriptions;
		} else {
			return UserSubscription.listByPurchase((Purchase) this);
		}
	}


	// endregion
	// region Foreign Key Relationships
	public final User getUser() {
		// A user set by setRelation or an earlier cached lookup is returned without reading
		// userId.
		if (user != null) {
			return user;
		}

		Long userId = getLong("userId", (Long) null);
		if (userId != null) {
			if (cacheUser) {
				if (user == null) {
					user = User.findById(userId);
				}
				return user;
			} else {
				return User.findById(userId);
			}
		}

		return null;
	}

	public final Product getProduct() {
		if (product != null) {
			return product;
		}

		Long productId = getLong("productId", (Long) null);
		if (productId != null) {
			if (cacheProduct) {
				if (product == null) {
					product = Product.findById(productId);
				}
				return product;
			} else {
				return Product.findById(productId);
			}
		}

		return null;
	}

	public final PurchaseType getPurchaseOrigin() {
		if (purchaseOrigin != null) {
			return purchaseOrigin;
		}

		// The type id is resolved through PurchaseType.fromId; the row's separate purchaseOriginId
		// is exposed as a plain number by getPurchaseOriginId.
		Long purchaseOriginTypeId = getLong("purchaseOriginTypeId", (Long) null);
		if (purchaseOriginTypeId != null) {
			if (cachePurchaseOrigin) {
				if (purchaseOrigin == null) {
					purchaseOrigin = PurchaseType.fromId(purchaseOriginTypeId);
				}
				return purchaseOrigin;
			} else {
				return PurchaseType.fromId(purchaseOriginTypeId);
			}
		}

		return null;
	}

	// endregion
	// region Plain Fields
	public final long getPurchaseOriginId() {
		// A missing purchaseOriginId reads as 0.
		return (long) getLong("purchaseOriginId", (long) 0L);
	}

	// endregion
	// region Inherited
	@Override
	protected final Map<String, ColumnType> getColumnTypes() {
		return fieldTypes;
	}

	@Override
	protected final void setRelation(String memberName, Entity item) {
		// "userId" and "productId" store the item, cast to User or Product, into the fields their
		// getters check first; any other name only logs a warning.
		switch (memberName) {
			case "userId":
				user = (User) item;
				break;
			case "productId":
				product = (Product) item;
				break;
			default:
				Logger.warn("No cached member for the given member name!");
				break;
		}
	}

	// endregion
	// region Evictable
	@Override
	public final void onEvicted() {
		// Clears every cached relation so the next access reads the id columns again.
		subscriptions = null;
		user = null;
		product = null;
		purchaseOrigin = null;
	}

	// endregion
}
