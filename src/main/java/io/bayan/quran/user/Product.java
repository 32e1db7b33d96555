/*
 * Product entity with static lookups and caches. Pack and app products are fixed id lists loaded
 * once on first call; book products are collected from active verse and word books. A second cache
 * maps each product type to its products keyed by item id, built lazily under cacheLock and
 * dropped and rebuilt by resetCache. Instance methods classify a product by item type, price and
 * stored purchases.
 */
package io.bayan.quran.user;

import io.bayan.common.entity.EntityStore;
import io.bayan.common.entity.annotations.CacheOptions;
import io.bayan.common.sql.Condition;
import io.bayan.common.sql.QueryBuilder.ComparisonOperator;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.MapUtils;
import io.bayan.quran.book.Book;
import io.bayan.quran.entity.VerseBook;
import io.bayan.quran.entity.WordBook;
import io.bayan.quran.entity.base.ProductEntity;
import io.bayan.quran.service.billing.ProductType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@CacheOptions(size = 100)
public class Product extends ProductEntity
{
	/**
	 * Guards cacheByTypeAndId; the static synchronized methods lock on the class instead, so
	 * findByTypeAndId holds both.
	 */
	private static final Object cacheLock = new Object();
	private static Map<ProductType, Map<Long, Product>> cacheByTypeAndId;
	private static List<Product> packProducts;
	private static List<Product> appProducts;

	public static List<Product> findByIds(List<Long> ids)
	{
		List<Condition> filters = new ArrayList<>();
		filters.add(new Condition("id", ComparisonOperator.IN, ids.toArray()));
		return EntityStore.getInstance().findByFilters(Product.class, filters);
	}

	public static List<Product> getBookProducts()
	{
		List<Product> ret = new ArrayList<>();
		List<Book> books = new ArrayList<>();
		books.addAll(VerseBook.listAll());
		books.addAll(WordBook.listAll());
		// Books that are null or not active are skipped; getProduct results are added without a
		// null check.
		for (Book book : books)
			if (book != null && book.isActive())
				ret.add(book.getProduct());
		return ret;
	}

	/**
	 * Loaded once and kept for the life of the process; resetCache does not clear it.
	 */
	public static synchronized List<Product> getPackProducts()
	{
		if (packProducts == null)
			packProducts = findByIds(Arrays.asList(60002L, 60003L, 60004L, 60005L, 60006L, 60007L, 60008L, 60009L));
		return packProducts;
	}

	public static synchronized List<Product> getAppProducts()
	{
		if (appProducts == null)
			appProducts = findByIds(Collections.singletonList(60001L));
		return appProducts;
	}

	/**
	 * Allows the product cache to be rebuilt.
	 */
	public static void resetCache()
	{
		synchronized (cacheLock)
		{
			cacheByTypeAndId = null;
			buildCache();
		}
	}

	public static synchronized Product findByTypeAndId(ProductType productType, long productId)
	{
		buildCache();
		// Returns null when the cache could not be built, the type has no products, or no product
		// of that type has this item id.
		return cacheByTypeAndId == null || MapUtils.isEmpty(cacheByTypeAndId.get(productType)) ? null : cacheByTypeAndId.get(productType).get(productId);
	}

	private static void buildCache()
	{
		synchronized (cacheLock)
		{
			if (cacheByTypeAndId != null)
				return;
			// Every type gets an empty map first, so a type with no products still has an entry.
			Map<ProductType, Map<Long, Product>> cache = new EnumMap<>(ProductType.class);
			for (ProductType productType : Arrays.asList(ProductType.values()))
				cache.put(productType, new TreeMap<Long, Product>());
			List<Product> products = listAll();
			if (!ListUtils.isEmpty(products))
			{
				for (Product product : products)
					cache.get(product.getItemType()).put(product.getItemId(), product);
				// With no products the cache stays null, so the next lookup tries to build it
				// again.
				cacheByTypeAndId = cache;
			}
		}
	}

	public static Product getPrimaryProduct()
	{
		return findById(70003L);
	}

	public static Product getSecondaryProduct()
	{
		return findById(70004L);
	}

	public static void sortDescending(List<Product> products)
	{
		if (ListUtils.isEmpty(products))
			return;
		// The comparator orders by ascending priority and reverseOrder flips it, so a priority-5
		// product comes before a priority-2 one.
		Collections.sort(products, Collections.reverseOrder(new Comparator<Product>() {
			@Override
			public int compare(Product product1, Product product2)
			{
				if (product1 == null)
					return 1;
				if (product2 == null)
					return - 1;
				return (int) (product1.getPriority() - product2.getPriority());
			}
		}));
	}

	public final boolean isFree()
	{
		// A price of zero or below counts as free.
		return getPrice() <= 0;
	}

	public final boolean isPackOrApp()
	{
		return getItemType() == ProductType.PRODUCT_PACK || getItemType() == ProductType.APP;
	}

	/**
	 * Purchased when a purchase row of this product is stored on this device, whichever user made it.
	 */
	public final boolean isPurchased()
	{
		return !ListUtils.isEmpty(getPurchases());
	}

	public final boolean isSubscription()
	{
		return getItemType() == ProductType.SUBSCRIPTION;
	}

	/**
	 * Only verse-book and word-book products resolve to a book; every other type returns null.
	 */
	public final Book getBook()
	{
		Book book = null;
		if (getItemType() == ProductType.VERSE_BOOK)
			book = VerseBook.findById(getItemId());
		else if (getItemType() == ProductType.WORD_BOOK)
			book = WordBook.findById(getItemId());
		return book;
	}

	public final boolean isVideo()
	{
		return getItemType() == ProductType.VIDEO;
	}
}
