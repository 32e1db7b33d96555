/*
 * Base for per-language product pack names and descriptions: it declares the column types for id,
 * languageId, productPackId, name, description and the two dates. findLocalized finds the row for
 * a product pack in a language. The first time its static lookup is empty, it fills it from every
 * LocalizedProductPack, grouped by language and keyed by the pack's id. Later calls read from that
 * lookup. getLanguage resolves languageId, and the pack comes from setRelation or
 * ProductPack.getProductPackById. onEvicted on any instance clears the shared lookup.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.common.Language;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.LocalizedProductPack;
import io.bayan.quran.entity.ProductPack;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LocalizedProductPackEntity extends Entity implements Evictable {

    private static final Map<String, ColumnType> fieldTypes;

    static {
        fieldTypes = new HashMap<>();

        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("languageId", ColumnType.LONG);
        fieldTypes.put("productPackId", ColumnType.LONG);
        fieldTypes.put("name", ColumnType.STRING);
        fieldTypes.put("description", ColumnType.STRING);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    /**
     * Caching switches shared by every instance. cacheProductPack decides whether a ProductPack
     * looked up during the build is stored on the row, and cacheLanguage does the same for
     * getLanguage.
     */
    protected static boolean cacheLanguage = false;
    protected static boolean cacheProductPack = false;

    private Language language;
    private ProductPack productPack;
    /**
     * A single lookup shared by every instance: outer keys are languages, and inner maps go from
     * ProductPack id to the localized row.
     */
    private static Map<Language, Map<Long, LocalizedProductPack>> cache = new EnumMap<>(Language.class);

    protected LocalizedProductPackEntity() {
        super();
    }

    /**
     * Example: rows (language A, pack 4) and (language B, pack 4) give {A: {4: first row}, B: {4:
     * second row}}. pack 4 in B returns the second row, and a pack with no row in the requested
     * language returns null. Duplicate language and pack pairs keep the last row in list order.
     */
    public static LocalizedProductPack findLocalized(ProductPackEntity productPack, Language language) {
        LocalizedProductPack result = null;

        // Builds the language -> product pack id lookup on first use
        if (cache.isEmpty()) {
            // If the store returns no rows, the lookup remains empty and each later call repeats
            // this load.
            List<LocalizedProductPack> localizedProductPacks = EntityStore.getInstance().findAll(LocalizedProductPack.class);
            if (!ListUtils.isEmpty(localizedProductPacks)) {
                for (LocalizedProductPack i : localizedProductPacks) {
                    Map<Long, LocalizedProductPack> localizedProductPacksMap = cache.get(i.getLanguage());

                    if (localizedProductPacksMap == null) {
                        localizedProductPacksMap = new HashMap<>();
                        cache.put(i.getLanguage(), localizedProductPacksMap);
                    }

                    // The pack set through setRelation wins. Without it, the pack is looked up by
                    // productPackId and kept on the row only when cacheProductPack is true.
                    ProductPack fieldProductPackValue = null;
                    if (((LocalizedProductPackEntity) i).productPack != null) {
                        fieldProductPackValue = (ProductPack) ((LocalizedProductPackEntity) i).productPack;
                    } else {
                        Long fieldProductPackLongValue = i.getLongOrDefault("productPackId", (Long) null);
                        if (fieldProductPackLongValue != null) {
                            if (cacheProductPack) {
                                if (((LocalizedProductPackEntity) i).productPack == null) {
                                    ((LocalizedProductPackEntity) i).productPack = ProductPack.getProductPackById(fieldProductPackLongValue);
                                }
                                fieldProductPackValue = (ProductPack) ((LocalizedProductPackEntity) i).productPack;
                            } else {
                                fieldProductPackValue = ProductPack.getProductPackById(fieldProductPackLongValue);
                            }
                        }
                    }
                    localizedProductPacksMap.put(fieldProductPackValue.getId(), i);
                }
            }
        }

        // A requested language with no rows has no inner map, so the result stays null.
        Map<Long, LocalizedProductPack> localizedProductPacksMap = cache.get(language);
        if (localizedProductPacksMap != null) {
            result = localizedProductPacksMap.get(productPack.getId());
        }
        return result;
    }

    /**
     * Resolves languageId with Language.fromId and keeps the result only when cacheLanguage is
     * true. A row without languageId gives null.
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
        // Only productPackId is stored, so findLocalized can use the pack without a lookup. Other
        // names are logged and their entity discarded.
        switch (propertyName) {
            case "productPackId":
                this.productPack = (ProductPack) entity;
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
     * Clears the static lookup as well as this row's fields, so evicting any one row makes the
     * next findLocalized reload every LocalizedProductPack.
     */
    @Override
    public final void onEvicted() {
        this.language = null;
        this.productPack = null;
        this.cache.clear();
    }
}
