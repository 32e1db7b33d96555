/*
 * Backs the IhdaImage entity: typed columns, a static finder by id used by IhdaCampaignEntity, and
 * a lazily resolved template link. getTemplate and setTemplate use the ihdaImageTemplateId column,
 * holding the template only when cacheTemplate is on. setRelation can inject the template, and
 * onEvicted clears the held template and lists.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.IhdaCampaign;
import io.bayan.quran.entity.IhdaImage;
import io.bayan.quran.entity.IhdaImageTemplate;
import io.bayan.quran.entity.UserIhda;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * This entity represents the IhdaImage entity.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class IhdaImageEntity extends Entity implements Evictable {

    private List<UserIhda> userIhdas;

    private List<IhdaCampaign> campaigns;

    private IhdaImageTemplate template;

    // Class-wide flags, off by default; cacheTemplate governs getTemplate and setTemplate.
    protected static boolean cacheUserIhdas = false;
    private static final Map<String, ColumnType> fieldTypes = new HashMap<>();

    static {
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("ihdaImageTemplateId", ColumnType.LONG);
        fieldTypes.put("textTemplateData", ColumnType.STRING);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    protected static boolean cacheCampaigns = false;
    protected static boolean cacheTemplate = false;

    // Goes straight to EntityStore.findById on every call; IhdaCampaignEntity.getIhdaImage
    // resolves its image through this method.
    public static IhdaImage getIhdaImage(final long id) {
        return EntityStore.getInstance().findById(IhdaImage.class, id);
    }

    // Returns the held template first, then resolves ihdaImageTemplateId through
    // IhdaImageTemplate.getIhdaImageTemplate, or returns null when the column holds no id.
    public final IhdaImageTemplate getTemplate() {
        IhdaImageTemplate result = null;
        if (template != null) {
            result = template;
        } else {
            Long id = getLongOrDefault("ihdaImageTemplateId", (Long) null);
            if (id != null) {
                if (cacheTemplate) {
                    if (template == null) {
                        template = IhdaImageTemplate.getIhdaImageTemplate(id);
                    }
                    result = template;
                } else {
                    result = IhdaImageTemplate.getIhdaImageTemplate(id);
                }
            }
        }
        return result;
    }

    // The template must be non-null, since its id is read first.
    public final void setTemplate(IhdaImageTemplate template) {
        setLong("ihdaImageTemplateId", template.getId());
        if (cacheTemplate) {
            this.template = template;
        }
    }

    // Passes null as the default for the textTemplateData column.
    public final String getTextTemplateData() {
        return getString("textTemplateData", null);
    }

    public final void setTextTemplateData(final String textTemplateData) {
        setString("textTemplateData", textTemplateData);
    }

    /**
     * @return Field column types.
     */
    @Override
    protected final Map<String, ColumnType> getColumnTypes() {
        return fieldTypes;
    }

    @SuppressWarnings("SpellCheckingInspection")
    @Override
    protected final void setRelation(final String name, final Entity entity) {
        // Only ihdaImageTemplateId is handled; any other name logs a warning.
        switch (name) {
            case "ihdaImageTemplateId":
                template = (IhdaImageTemplate) entity;
                return;
            default:
                Logger.warn("No cached member for the given member name!");
        }
    }

    @Override
    public final void onEvicted() {
        // Clears all held references so later reads go back to the store.
        userIhdas = null;
        campaigns = null;
        template = null;
    }
}
