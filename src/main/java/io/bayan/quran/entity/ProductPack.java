/*
 * Product packs offered for sale, each linked to a Product and ordered by amount. Two lazily built
 * static lists hold the packs whose ids match the item ids of the pack products and of the app
 * products. Each list is loaded with one IN query and then reused. findPackAtLeast sorts the pack
 * list and picks the smallest pack that covers a required amount.
 */
package io.bayan.quran.entity;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import io.bayan.common.cache.CacheKeyed;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.entity.annotations.PrefetchRelations;
import io.bayan.common.entity.annotations.Relation;
import io.bayan.common.sql.Condition;
import io.bayan.common.sql.QueryBuilder;
import io.bayan.quran.entity.base.ProductPackEntity;
import io.bayan.quran.service.billing.ProductType;
import io.bayan.quran.user.Product;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@PrefetchRelations({
        @Relation(name = "productId", type = Product.class)
})
public class ProductPack extends ProductPackEntity implements CacheKeyed, Comparable
{
    // Turns on caching for the prefetched product relation.
    static
    {
        cacheProduct = true;
    }

    @Override
    public final String getCacheKey()
    {
        // Packs are cached under their name, so two packs with the same name would share one cache
        // key.
        return getName();
    }

    @Override
    public int compareTo(Object another)
    {
        ProductPack p = (ProductPack) another;
        // Orders by amount ascending; amounts 100 and 500 give -400, so the 100 pack sorts first.
        return (int)(getAmount() - p.getAmount());
    }

    public static synchronized List<ProductPack> getPacks()
    {
        // Built on the first call and reused afterward; the method is synchronized, so concurrent
        // first callers share one query.
        if(packs == null) {
            // Maps each pack product to its item id, which is matched against the pack ids.
            List<Long> ids = Lists.transform(Product.getPackProducts(), new Function<Product, Long>()
            {
                @Override
                public Long apply(Product product)
                {
                    return product.getItemId();
                }
            });
            packs = queryPacksByIds(ids);
        }
        return packs;
    }

    public static synchronized List<ProductPack> getAlternatePacks()
    {
        if(alternatePacks == null) {
            // Same as getPacks, but uses the item ids of the app products.
            List<Long> ids = Lists.transform(Product.getAppProducts(), new Function<Product, Long>()
            {
                @Override
                public Long apply(Product product)
                {
                    return product.getItemId();
                }
            });
            alternatePacks = queryPacksByIds(ids);
        }
        return alternatePacks;
    }

    /**
     * Searches for a {@link io.bayan.quran.entity.ProductPack} with minimum price.
     * @param minimumAmount the minimum amount of the pack.
     * @return the pack entity or {@code null}.
     */
    public static ProductPack findPackAtLeast(long minimumAmount)
    {
        List<ProductPack> packs = getPacks();
        // Sorts the shared cached list in place, so it stays ordered by amount for later callers.
        // With amounts 100, 500 and 1000 and a minimum of 300, the loop returns the 500 pack; a
        // minimum above 1000 returns null.
        Collections.sort(packs);

        for(ProductPack pp : packs)
        {
            if(pp.getAmount() >= minimumAmount)
                return pp;
        }
        return null;
    }

    /**
     * Finds a list of product packs by IDs.
     * @param ids list of IDs.
     * @return list of packs.
     */
    private static List<ProductPack> queryPacksByIds(List<Long> ids)
    {
        // IN ($productIds)
        List<Condition> cc = new ArrayList<Condition>();
        // The ids list becomes the value array of a single IN condition on id.
        cc.add(new Condition("id", QueryBuilder.ComparisonOperator.IN, ids.toArray()));
        return EntityStore.getInstance().findByFilters(ProductPack.class, cc);
    }

    // Lazily filled caches, written only inside the synchronized getters.
    private static List<ProductPack> packs;
    private static List<ProductPack> alternatePacks;

    public final Product getProduct2()
    {
        // Looks the product up by pack type and this pack's id rather than through the prefetched
        // productId relation.
        return Product.findByTypeAndId(ProductType.PRODUCT_PACK, getId());
    }
}
