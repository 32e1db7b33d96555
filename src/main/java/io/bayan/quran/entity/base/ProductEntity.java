/*
 * Maps a product row to typed getters over the column storage inherited from Entity, with static
 * finders that query the EntityStore singleton. Relation getters read an id column and resolve it
 * either on every call or, when the matching static cache flag is set, once into an instance
 * field. Any such memoized field is returned until onEvicted clears it, after which the next
 * getter call looks the value up again.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.entity.EntityMode;
import io.bayan.common.util.Logger;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.quran.entity.IhdaItem;
import io.bayan.quran.entity.ProductPack;
import io.bayan.quran.entity.Purchase;
import io.bayan.quran.entity.SubscriptionTier;
import io.bayan.quran.service.billing.ProductType;
import io.bayan.quran.user.Product;
import io.bayan.quran.user.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ProductEntity extends Entity implements Evictable {
	// region Data
	private static final Map<String, ColumnType> fieldTypes = new HashMap<String, ColumnType>();
	/**
	 * All cache flags start false, so each relation getter re-queries on every call unless a
	 * subclass switches its flag on; being static, a flag change affects all instances at once.
	 */
	protected static boolean cachePurchases = false;
	protected static boolean cacheProductPacks = false;
	protected static boolean cacheUsers = false;
	protected static boolean cacheIhdaItems = false;
	protected static boolean cacheItemType = false;
	protected static boolean cacheAccessLevel = false;

	static {
		fieldTypes.put("id", ColumnType.LONG);
		fieldTypes.put("productItemTypeId", ColumnType.LONG);
		fieldTypes.put("itemId", ColumnType.LONG);
		fieldTypes.put("price", ColumnType.DOUBLE);
		fieldTypes.put("fileSize", ColumnType.LONG);
		fieldTypes.put("accessLevelId", ColumnType.LONG);
		fieldTypes.put("priority", ColumnType.LONG);
		fieldTypes.put("hidden", ColumnType.BOOLEAN);
		fieldTypes.put("createdDate", ColumnType.DATE);
		fieldTypes.put("modifiedDate", ColumnType.DATE);
	}

	private List<ProductPack> productPacks;
	private SubscriptionTier accessLevel;
	private List<IhdaItem> ihdaItems;
	private List<Purchase> purchases;
	private List<User> users;
	private ProductType itemType;

	// endregion
	// region Static Data Access
	public static List<Product> listAll() {
		return EntityStore.getInstance().findAll(Product.class);
	}

	public static Product findById(long id) {
		return EntityStore.getInstance().findById(Product.class, id);
	}

	/**
	 * Joins Product with Purchase and filters on the purchase's userId; user.getId() is
	 * dereferenced, so a null user throws NullPointerException.
	 */
	public static List<Product> getProductsByUser(User user) {
		return EntityStore.getInstance().findJoined(Product.class, Purchase.class, EntityMode.FIRST, "userId", user.getId());
	}

	// endregion
	// region One To Many Relationships
	public final List<Purchase> getPurchases() {
		// With caching on, the first query result is kept and reused until eviction; the casts
		// require this object to actually be a Product, or a ClassCastException is thrown.
		if (cachePurchases) {
			if (purchases == null) {
				purchases = Purchase.getPurchasesByProduct((Product) this);
			}
			return purchases;
		} else {
			return Purchase.getPurchasesByProduct((Product) this);
		}
	}


	// endregion
	// region Foreign Key Relationships
	public final ProductType getItemType() {
		// A memoized type is returned before the flag is checked, so it stays in use even if
		// cacheItemType is later turned off, until onEvicted runs.
		if (itemType != null) {
			return itemType;
		}

		// A null default separates a missing column from id 0; a missing column makes the method
		// return null.
		Long itemTypeId = getLong("productItemTypeId", (Long) null);
		if (itemTypeId != null) {
			if (cacheItemType) {
				if (itemType == null) {
					itemType = ProductType.fromId(itemTypeId);
				}
				return itemType;
			} else {
				return ProductType.fromId(itemTypeId);
			}
		}

		return null;
	}

	public final long getItemId() {
		// A row without itemId reads as 0, the same as a stored 0.
		return (long) getLong("itemId", (long) 0L);
	}

	public final double getPrice() {
		return (double) getDouble("price", (double) 0.0);
	}

	public final long getFileSize() {
		return (long) getLong("fileSize", (long) 0L);
	}

	public final SubscriptionTier getAccessLevel() {
		if (accessLevel != null) {
			return accessLevel;
		}

		Long accessLevelId = getLong("accessLevelId", (Long) null);
		if (accessLevelId != null) {
			if (cacheAccessLevel) {
				if (accessLevel == null) {
					accessLevel = SubscriptionTier.fromId(accessLevelId);
				}
				return accessLevel;
			} else {
				return SubscriptionTier.fromId(accessLevelId);
			}
		}

		return null;
	}

	// endregion
	// region Plain Fields
	public final long getPriority() {
		return (long) getLong("priority", (long) 0L);
	}

	public final boolean isHidden() {
		// A missing hidden column reads as visible (false).
		return (boolean) getBooleanOrDefault("hidden", false);
	}

	// endregion
	// region Inherited
	@Override
	protected final Map<String, ColumnType> getColumnTypes() {
		// Returns the shared static map itself, so a change made through it is seen by every
		// product instance.
		return fieldTypes;
	}

	@Override
	protected final void setRelation(String memberName, Entity item) {
		// No member accepts a pushed entity here, so every name only logs a warning and the item
		// is dropped.
		switch (memberName) {
			default:
				Logger.warn("No cached member for the given member name!");
				break;
		}
	}

	// endregion
	// region Evictable
	@Override
	public final void onEvicted() {
		// Clears every memoized relation so the next getter call resolves it again through the
		// store or fromId.
		purchases = null;
		users = null;
		productPacks = null;
		ihdaItems = null;
		itemType = null;
		accessLevel = null;
	}

	// endregion
	// region Constructors
	protected ProductEntity() {
	}

	// endregion
}
