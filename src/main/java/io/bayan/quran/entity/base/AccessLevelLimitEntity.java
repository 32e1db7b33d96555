package io.bayan.quran.entity.base;

import io.bayan.common.cache.AnnotatedEntityCache;
import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.AccessLevelLimit;
import io.bayan.quran.entity.ProductFeature;
import io.bayan.quran.entity.SubscriptionTier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base implementation for a limitation on a subscription tier for a premium feature, including the user-data limit, the premium subscription
 * limit, and the premium surah limit.
 */
public abstract class AccessLevelLimitEntity extends Entity implements Evictable {

    /**
     * The tier level that has this limitation.
     */
    private SubscriptionTier accessLevel;

    /**
     * The premium feature to which this limitation applies.
     */
    private ProductFeature premiumFeature;

    /**
     * A cache of all limits.
     */
    protected static AnnotatedEntityCache<AccessLevelLimit> allItemsCache;

    /**
     * The list of all limits.
     */
    protected static List<AccessLevelLimit> allItemsList;
    /**
     * Column name to storage type for every instance of this entity; shared and filled once in the
     * static block.
     */
    private static final Map<String, ColumnType> fieldTypes = new HashMap<>();

    /**
     * Determines whether the {@link #accessLevel} property is to be cached.
     */
    protected static boolean accessLevelCached = false;

    /**
     * Determines whether the {@link #premiumFeature} property is to be cached.
     */
    protected static boolean premiumFeatureCached = false;

    static {
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("accessLevelId", ColumnType.STRING);
        fieldTypes.put("premiumFeatureId", ColumnType.STRING);
        fieldTypes.put("userDataLimit", ColumnType.LONG);
        fieldTypes.put("surahLimit", ColumnType.STRING);
        fieldTypes.put("subFeatureLimit", ColumnType.STRING);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    public AccessLevelLimitEntity() {
        // The first instance builds the shared cache, but only once the service registry exists.
        // Instances created earlier leave the cache null, and a later constructor or
        // getAllAccessLevelLimits builds it.
        if (allItemsCache == null && ServiceRegistry.services != null) {
            refreshCache();
        }
    }

    /**
     * Static and synchronized, so building or reloading the shared cache and list happens on one
     * thread at a time.
     */
    private static synchronized void refreshCache() {
        if (allItemsCache == null) {
            // A capacity of Integer.MAX_VALUE and no auto-eviction keep every limit resident once
            // loaded.
            allItemsCache = AnnotatedEntityCache.forEntityWithSize(AccessLevelLimit.class, Integer.MAX_VALUE);
            // allItemsCache.setAutoEvict(false); (an Integer.MAX_VALUE cache never evicts)

            allItemsList = EntityStore.getInstance().findAll(AccessLevelLimit.class);
            // The cache is marked dirty after each load. The else-if branch reloads when the cache
            // is not dirty, is empty, or holds fewer entries than the list.
            allItemsCache.setDirty(true);
        } else if (!allItemsCache.isDirty() || allItemsCache.isEmpty() || allItemsCache.size() < allItemsList.size()) {
            // A non-empty cache that is smaller than the list is logged as fatal before the list
            // is reloaded.
            if (!allItemsCache.isEmpty() && allItemsCache.size() < allItemsList.size()) {
                Logger.fatal("sAllItemsCache.size() < sAllItemsList.size()");
            }

            allItemsList = EntityStore.getInstance().findAll(AccessLevelLimit.class);
            allItemsCache.setDirty(true);
        }
    }

    /**
     * Each call may reload the list first. The returned list is the shared static instance, which
     * a later reload replaces.
     */
    public static List<AccessLevelLimit> getAllAccessLevelLimits() {
        refreshCache();

        return allItemsList;
    }

    /**
     * The tier level that has this limitation.
     */
    public final SubscriptionTier getAccessLevel() {
        // Returns the stored relation if present. Otherwise it resolves the id, keeping the result
        // only when accessLevelCached is set. Returns null when no id is stored.
        SubscriptionTier result = null;
        if (accessLevel != null) {
            result = accessLevel;
        } else {
            Long id = getLongOrDefault("accessLevelId", (Long) null);
            if (id != null) {
                if (accessLevelCached) {
                    if (accessLevel == null) {
                        accessLevel = SubscriptionTier.fromId(id);
                    }
                    result = accessLevel;
                } else {
                    result = SubscriptionTier.fromId(id);
                }
            }
        }
        return result;
    }

    /**
     * The premium feature to which this limitation applies.
     */
    public final ProductFeature getPremiumFeature() {
        // Same lookup as getAccessLevel; without premiumFeatureCached the feature is resolved
        // again on every call.
        ProductFeature result = null;
        if (premiumFeature != null) {
            result = premiumFeature;
        } else {
            Long id = getLongOrDefault("premiumFeatureId", (Long) null);
            if (id != null) {
                if (premiumFeatureCached) {
                    if (premiumFeature == null) {
                        premiumFeature = ProductFeature.fromId(id);
                    }
                    result = premiumFeature;
                } else {
                    result = ProductFeature.fromId(id);
                }
            }
        }
        return result;
    }

    /**
     * The value of the user-data limit.
     */
    public final long getUserDataLimit() {
        // A missing value reads as 0.
        return getLongOrDefault("userDataLimit", 0L);
    }

    /**
     * The surah limit.
     */
    public final String getSurahLimit() {
        return getString("surahLimit", null);
    }

    /**
     * The sub-feature limit.
     */
    public final String getSubFeatureLimit() {
        return getString("subFeatureLimit", null);
    }

    @Override
    protected final Map<String, ColumnType> getColumnTypes() {
        return fieldTypes;
    }

    /**
     * This entity keeps no related entities, so every call only logs a warning.
     */
    @Override
    protected final void setRelation(String fieldName, Entity related) {
        Logger.warn("No cached member for the given member name!");
    }

    /**
     * Clearing the cached relations makes the next getter call resolve them again from the stored
     * ids.
     */
    @Override
    public final void onEvicted() {
        accessLevel = null;
        premiumFeature = null;
    }
}
