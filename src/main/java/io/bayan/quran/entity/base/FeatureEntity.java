package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.Feature;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A base implementation of an app feature.
 */
public abstract class FeatureEntity extends Entity implements Evictable {
    /**
     * Column name to storage type, shared by all features and filled once in the static block.
     */
    private static final Map<String, ColumnType> fieldTypes = new HashMap<>();

    static {
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("name", ColumnType.STRING);
        fieldTypes.put("description", ColumnType.STRING);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    /**
     * Retrieves a list of all features.
     *
     * @return A list of all features.
     */
    public static List<Feature> getAllFeatures() {
        // Returns every stored feature through the shared entity store.
        return EntityStore.getInstance().findAll(Feature.class);
    }

    /**
     * Retrieves a {@link Feature} by its identifier.
     *
     * @param id An identifier.
     *
     * @return A {@link Feature}, if found.
     */
    public static Feature getFeature(long id) {
        return EntityStore.getInstance().findById(Feature.class, id);
    }

    /**
     * Protected, so instances are created only through subclasses.
     */
    protected FeatureEntity() {
    }

    /**
     * The feature name.
     */
    public final String getName() {
        // Null when no name is stored.
        return getString("name", null);
    }

    /**
     * The description of the feature.
     */
    public final String getDescription() {
        return getString("description", null);
    }

    @Override
    protected final Map<String, ColumnType> getColumnTypes() {
        return fieldTypes;
    }

    @Override
    protected final void setRelation(String fieldName, Entity related) {
        // Features keep no related entities, so any call only logs a warning.
        Logger.warn("No cached member for the given member name!");
    }

    @Override
    public final void onEvicted() {
    }
}
