/*
 * Maps a product pack row (product id, amount, name, description) to typed getters and resolves
 * its product. getProduct first returns any product pushed in through setRelation or memoized
 * earlier; otherwise it reads productId and looks the product up, keeping the result only when
 * cacheProduct is set. onEvicted drops both cached references.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.util.Logger;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.quran.entity.Ihda;
import io.bayan.quran.entity.ProductPack;
import io.bayan.quran.user.Product;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ProductPackEntity extends Entity implements Evictable {
	// region Data
	private static final Map<String, ColumnType> fieldTypes = new HashMap<String, ColumnType>();
	/**
	 * Both flags default false, so getProduct does a fresh Product.findById on each call unless a
	 * subclass enables caching.
	 */
	protected static boolean cacheProductPacks = false;
	protected static boolean cacheProduct = false;

	static {
		fieldTypes.put("id", ColumnType.LONG);
		fieldTypes.put("productId", ColumnType.LONG);
		fieldTypes.put("amount", ColumnType.LONG);
		fieldTypes.put("name", ColumnType.STRING);
		fieldTypes.put("description", ColumnType.STRING);
		fieldTypes.put("createdDate", ColumnType.DATE);
		fieldTypes.put("modifiedDate", ColumnType.DATE);
	}

	private List<Ihda> ihdas;
	private Product product;

	// endregion
	// region Static Data Access
	public static ProductPack getProductPackById(long id) {
		return EntityStore.getInstance().findById(ProductPack.class, id);
	}

	// endregion
	// region Foreign Key Relationships
	public final Product getProduct() {
		// A product pushed in by setRelation is returned here before the column is read.
		if (product != null) {
			return product;
		}

		// A null default lets a missing productId produce null instead of looking up id 0.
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

	// endregion
	// region Plain Fields
	public final long getAmount() {
		// A missing amount reads as 0.
		return (long) getLong("amount", (long) 0L);
	}

	public final String getName() {
		// Name and description return null when the column is absent.
		return getString("name", null);
	}

	public final String getDescription() {
		return getString("description", null);
	}

	// endregion
	// region Inherited
	@Override
	protected final Map<String, ColumnType> getColumnTypes() {
		return fieldTypes;
	}

	@Override
	protected final void setRelation(String memberName, Entity item) {
		// Only "productId" is stored, cast to Product, which throws ClassCastException for any
		// other entity type; other names log a warning and discard the item.
		switch (memberName) {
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
		// After eviction a pushed product is gone too, so getProduct falls back to reading
		// productId.
		ihdas = null;
		product = null;
	}

	// endregion
	// region Constructors
	protected ProductPackEntity() {
	}

	// endregion
}
