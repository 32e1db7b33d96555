/*
 * Base for font rows with glyph and layout metrics, plus a class-wide store of all fonts: fontList
 * comes from EntityStore.findAll(Font.class), and fontCache is an AnnotatedEntityCache for Font.
 * The first constructor call after ServiceRegistry.services is set, or the first getAllFonts or
 * getFontById call, builds both through refreshCache. Every later static lookup calls refreshCache
 * again, and it reloads the list when the cache looks stale. Metric getters read columns by key,
 * passing 0 as the fallback argument.
 */
package io.bayan.common.entity.base;

import io.bayan.common.cache.AnnotatedEntityCache;
import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.entity.Font;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.common.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FontEntity extends Entity implements Evictable {

    protected static AnnotatedEntityCache<Font> fontCache = null;
    protected static List<Font> fontList = null;


    private final static Map<String, ColumnType> fieldTypes = new HashMap<String, ColumnType>();

    static {
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("family", ColumnType.STRING);
        fieldTypes.put("baseGlyphIndex", ColumnType.LONG);
        fieldTypes.put("baseLineShift", ColumnType.DOUBLE);
        fieldTypes.put("whitespaceWidth", ColumnType.DOUBLE);
        fieldTypes.put("upperMarkSpaceWidthFactor", ColumnType.DOUBLE);
        fieldTypes.put("upperMarkOffsetXFactor", ColumnType.DOUBLE);
        fieldTypes.put("upperMarkOffsetYFactor", ColumnType.DOUBLE);
        fieldTypes.put("widthFactor", ColumnType.DOUBLE);
        fieldTypes.put("aspectRatio", ColumnType.DOUBLE);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    protected FontEntity() {
        // Without the registry check, construction leaves the cache null, but the static getters
        // still build it because they call refreshCache unconditionally.
        if (fontCache == null && ServiceRegistry.services != null) {
            refreshCache();
        }
    }

    /**
     * Simple cache implementation for all fonts available in local db!
     */

    private static synchronized void refreshCache() {
        // cache not built yet...
        if (fontCache == null) {
            // On the first call the cache is sized at Integer.MAX_VALUE, so no size limit stops it
            // from holding every font; it is marked dirty after the list is loaded.
            fontCache =
                    AnnotatedEntityCache.forEntityWithSize(
                            Font.class,
                            Integer.MAX_VALUE
                    );
            fontCache.setEnabled(false);
            // first fetch all items from local database
            fontList = EntityStore.getInstance().findAll(Font.class);
            fontCache.setDirty(true);

        } else if (!fontCache.isDirty() || fontCache.isEmpty() || fontCache.size() < fontList.size()) {
            // A reload runs when the cache is not dirty, is empty, or holds fewer fonts than the
            // list. For example, 3 cached against 5 listed logs a fatal message and then reloads,
            // while 0 cached reloads without logging.
            if (!fontCache.isEmpty() && fontCache.size() < fontList.size()) {
                // for the same type we expect the cache to hold every item
                Logger.fatal("sAllItemsCache.size() < sAllItemsList.size()");
            }

            // fetch all items from local database again
            fontList =
                    EntityStore.getInstance().findAll(Font.class);
            // Unless other code clears the flag, later calls reload only while the cache is empty
            // or shorter than the list.
            fontCache.setDirty(true);
        }
    }

    public static List<Font> getAllFonts() {
        refreshCache();

        return fontList;

    }

    public static Font getFontById(long _id) {
        refreshCache();

        // Returns whatever the cache holds for the id, cast to Font; fontList is not searched.
        return (Font) fontCache.get(_id);

    }

    public final long getBaseGlyphIndex() {
        return getLong("baseGlyphIndex", 0l);
    }
    public final double getBaseLineShift() {
        return getDouble("baseLineShift", 0d);
    }
    public final double getWhitespaceWidth() {
        return getDouble("whitespaceWidth", 0d);
    }
    public final double getUpperMarkSpaceWidthFactor() {
        return getDouble("upperMarkSpaceWidthFactor", 0d);
    }
    public final double getUpperMarkOffsetXFactor() {
        return getDouble("upperMarkOffsetXFactor", 0d);
    }
    public final double getUpperMarkOffsetYFactor() {
        return getDouble("upperMarkOffsetYFactor", 0d);
    }
    public final double getWidthFactor() {
        return getDouble("widthFactor", 0d);
    }
    public final double getAspectRatio() {
        return getDouble("aspectRatio", 0d);
    }

    @Override
    protected final Map<String, ColumnType> getColumnTypes() {
        return fieldTypes;
    }

    @Override
    protected final void setRelation(String fieldName, Entity model) {
        Logger.warn("No cached member for the given member name!");
    }

    @Override
    public final void onEvicted() {
    }
}
