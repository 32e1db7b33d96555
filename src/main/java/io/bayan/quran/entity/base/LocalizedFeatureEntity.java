/*
 * Base for per-language feature names and descriptions: it declares the column types for id,
 * languageId, featureId, name, description and the two dates. findLocalized returns the row for a
 * feature in a language. On its first call with an empty lookup, it groups every LocalizedFeature
 * row by language and keys each group by the feature's id. Later calls answer from that static
 * lookup. getLanguage resolves languageId, and the feature comes from setRelation or
 * Feature.getFeature. onEvicted on any instance clears the shared lookup.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.common.Language;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.Feature;
import io.bayan.quran.entity.LocalizedFeature;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LocalizedFeatureEntity extends Entity implements Evictable {

    private static final Map<String, ColumnType> fieldTypes;

    static {
        fieldTypes = new HashMap<>();

        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("languageId", ColumnType.LONG);
        fieldTypes.put("featureId", ColumnType.LONG);
        fieldTypes.put("name", ColumnType.STRING);
        fieldTypes.put("description", ColumnType.STRING);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    /**
     * Caching switches shared by every instance. cacheFeature decides whether a Feature looked up
     * during the build is stored on the row, and cacheLanguage does the same for getLanguage.
     */
    protected static boolean cacheLanguage = false;
    protected static boolean cacheFeature = false;

    private Language language;
    private Feature feature;
    /**
     * A single lookup shared by every instance: outer keys are languages, and inner maps go from
     * Feature id to the localized row.
     */
    private static Map<Language, Map<Long, LocalizedFeature>> cache = new EnumMap<>(Language.class);

    protected LocalizedFeatureEntity() {
        super();
    }

    /**
     * Example: rows (language A, feature 3) and (language A, feature 5) give {A: {3: first row, 5:
     * second row}}. feature 5 in A returns the second row, and feature 5 in any other language
     * returns null. Rows repeating a language and feature pair overwrite earlier ones in list
     * order.
     */
    public static LocalizedFeature findLocalized(FeatureEntity feature, Language language) {
        LocalizedFeature result = null;

        // Builds the language -> feature id lookup on first use
        if (cache.isEmpty()) {
            // Reads every LocalizedFeature row. If none come back, the lookup stays empty and the
            // next call loads again.
            List<LocalizedFeature> localizedFeatures = EntityStore.getInstance().findAll(LocalizedFeature.class);
            if (!ListUtils.isEmpty(localizedFeatures)) {
                for (LocalizedFeature i : localizedFeatures) {
                    Map<Long, LocalizedFeature> localizedFeaturesMap = cache.get(i.getLanguage());

                    if (localizedFeaturesMap == null) {
                        localizedFeaturesMap = new HashMap<>();
                        cache.put(i.getLanguage(), localizedFeaturesMap);
                    }

                    // Prefers the Feature set through setRelation and falls back to
                    // Feature.getFeature on featureId. The result's id becomes the inner map key.
                    Feature fieldFeatureValue = null;
                    if (((LocalizedFeatureEntity) i).feature != null) {
                        fieldFeatureValue = ((LocalizedFeatureEntity) i).feature;
                    } else {
                        Long fieldFeatureLongValue = i.getLongOrDefault("featureId", (Long) null);
                        if (fieldFeatureLongValue != null) {
                            if (cacheFeature) {
                                if (((LocalizedFeatureEntity) i).feature == null) {
                                    ((LocalizedFeatureEntity) i).feature = Feature.getFeature(fieldFeatureLongValue);
                                }
                                fieldFeatureValue = ((LocalizedFeatureEntity) i).feature;
                            } else {
                                fieldFeatureValue = Feature.getFeature(fieldFeatureLongValue);
                            }
                        }
                    }
                    localizedFeaturesMap.put(fieldFeatureValue.getId(), i);
                }
            }
        }

        // No rows for the requested language means no inner map, so the result stays null.
        Map<Long, LocalizedFeature> localizedFeaturesMap = cache.get(language);
        if (localizedFeaturesMap != null) {
            result = localizedFeaturesMap.get(feature.getId());
        }
        return result;
    }

    /**
     * Resolves languageId with Language.fromId and keeps the result only when cacheLanguage is
     * true. The result is null when the row has no languageId.
     */
    public final Language getLanguage() {
        Language result = null;
        if (this.language != null) {
            result = this.language;
        } else {
            Long fieldValue = this.getLongOrDefault("languageId", (Long) null);
            if (fieldValue != null) {
                if (cacheLanguage) {
                    if (this.language == null) {
                        this.language = Language.fromId(fieldValue);
                    }
                    result = this.language;
                } else {
                    result = Language.fromId(fieldValue);
                }
            }
        }
        return result;
    }

    public final String getName() {
        String content = getString("name", null);
        return content;
    }

    public final String getDescription() {
        String content = getString("description", null);
        return content;
    }

    @Override
    protected final void setRelation(final String propertyName, final Entity entity) {
        // Only featureId is stored, which lets findLocalized skip the Feature lookup for that row.
        // Other names are logged and their entity dropped.
        switch (propertyName) {
            case "featureId":
                this.feature = (Feature) entity;
                break;
            default:
                Logger.warn("No cached member for the given member name!");
                break;
        }
    }

    @Override
    protected final Map<String, ColumnType> getColumnTypes() {
        return fieldTypes;
    }

    /**
     * Also empties the static lookup, so eviction of any single row forces a full reload on the
     * next findLocalized.
     */
    @Override
    public final void onEvicted() {
        this.language = null;
        this.feature = null;
        this.cache.clear();
    }
}
