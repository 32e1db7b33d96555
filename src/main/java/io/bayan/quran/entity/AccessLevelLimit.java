/*
 * Looks up access-level limits and works out what each one allows. findByLevelAndFeature scans all
 * limits for a matching tier and feature id. getSurahs loads the allowed surahs and keeps them in
 * a static tier-to-feature map shared by every instance, so a later call for the same pair returns
 * the stored list. getSubFeatureLimits turns a comma-separated id string into entitlement types.
 */
package io.bayan.quran.entity;

import io.bayan.common.entity.Entity;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.util.MapUtils;
import io.bayan.common.util.StringUtils;
import io.bayan.quran.entity.base.AccessLevelLimitEntity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Model class for {@link AccessLevelLimitEntity}
 */
public class AccessLevelLimit extends AccessLevelLimitEntity {

    private static Map<SubscriptionTier, Map<ProductFeature, List<Surah>>> surahCache;

    /**
     * Find a limit by access level and premium feature
     *
     * @param level   The limit access level
     * @param feature The limit feature
     * @return The corresponding limit
     */
    public static AccessLevelLimit findByLevelAndFeature(SubscriptionTier level, ProductFeature feature) {

        for (AccessLevelLimit limit : getAllAccessLevelLimits()) {

            // A missing id field reads as 0. The first match in list order wins, and null means no
            // limit matched.
            if (limit.getLong("accessLevelId", Long.valueOf(0)).longValue() == level.getId()
                    && limit.getLong("premiumFeatureId", Long.valueOf(0)).longValue() == feature.getId()) {
                return limit;
            }
        }

        return null;
    }

    /**
     * Get the list of allowed surahs for a corresponding limit
     *
     * @return The allowed list of surahs
     */
    public final synchronized List<Surah> getSurahs() {

        // A cache hit needs both the tier entry and its feature entry, and it returns the stored
        // list instance itself.
        if (!MapUtils.isEmpty(surahCache) && surahCache.containsKey(getAccessLevel())) {

            Map<ProductFeature, List<Surah>> subMap = surahCache.get(getAccessLevel());
            if (!MapUtils.isEmpty(subMap) && subMap.containsKey(getPremiumFeature())) {

                return subMap.get(getPremiumFeature());
            }
        }

        if (surahCache == null) {
            surahCache = new EnumMap<SubscriptionTier, Map<ProductFeature, List<Surah>>>(SubscriptionTier.class);
        }

        Map<ProductFeature, List<Surah>> subMap = null;
        if (surahCache.containsKey(getAccessLevel())) {
            subMap = surahCache.get(getAccessLevel());
        }

        // An existing but empty feature map for the tier is replaced by a fresh one.
        if (MapUtils.isEmpty(subMap)) {
            subMap = new EnumMap<ProductFeature, List<Surah>>(ProductFeature.class);
        }

        List<Surah> allowedSurahs = Entity.loadByIds(Surah.class, getSurahLimit());
        // Only a non-empty result is cached, so a limit with no allowed surahs is loaded again on
        // every call.
        if (!ListUtils.isEmpty(allowedSurahs)) {
            subMap.put(getPremiumFeature(), allowedSurahs);
            surahCache.put(getAccessLevel(), subMap);
        }

        return allowedSurahs;
    }

    public final List<EntitlementType> getSubFeatureLimits() {

        String serializedLimits = getSubFeatureLimit();
        if (StringUtils.isNullOrEmpty(serializedLimits)) {
            return null;
        }

        List<EntitlementType> features = new ArrayList<EntitlementType>();
        // Example: "3,5" yields the types for ids 3 and 5, and split drops a trailing comma. ",3"
        // or "3, 5" contain a piece that parseLong rejects, so the whole result is null rather
        // than a partial list.
        String[] items = serializedLimits.split(",");
        try {
            for (String showId : items) {
                features.add(EntitlementType.fromId(Long.parseLong(showId)));
            }
        } catch (NumberFormatException ex) {
            Logger.error("Invalid SubFeatureLimit format");
            return null;
        }

        return features;
    }

}
