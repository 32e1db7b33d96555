package io.bayan.quran.entity.base;

import io.bayan.common.entity.Entity;
import io.bayan.quran.entity.Hukm;
import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.Word;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kit.base.common.data.type.DataType;
import kit.base.common.entity.CachingEntity;
import kit.base.common.log.ErrorLog;
import kit.base.common.store.EntityStore;
import kit.base.quran.tajweed.type.HukmType;
import kit.base.quran.tajweed.type.LafdthType;

/**
 * Entity with cached word references; the field types keyed by name drive how the stored values
 * are read.
 */
public abstract class HukmEntity extends Entity implements CachingEntity
{
    /**
     * The data types of the hukm fields, keyed by field name.
     */
    public static final Map<String, DataType> fieldTypes = new HashMap<>();

    static {
        // Keys must match the field names used in the getters and in setRelation.
        fieldTypes.put("id", DataType.LONG);
        fieldTypes.put("hukmTypeId", DataType.LONG);
        fieldTypes.put("pageId", DataType.LONG);
        fieldTypes.put("startWordId", DataType.LONG);
        fieldTypes.put("endWordId", DataType.LONG);
        fieldTypes.put("mainCharacter", DataType.LONG);
        fieldTypes.put("characters", DataType.STRING);
        fieldTypes.put("lafdth1TypeId", DataType.LONG);
        fieldTypes.put("lafdth1Characters", DataType.STRING);
        fieldTypes.put("lafdth2TypeId", DataType.LONG);
        fieldTypes.put("lafdth2Characters", DataType.STRING);
        fieldTypes.put("createdDate", DataType.DATE);
        fieldTypes.put("modifiedDate", DataType.DATE);
    }

    public Word startWord;
    public Word endWord;

    /**
     * Looks up hukms whose pageId matches the page's id.
     */
    public static List<Hukm> findByPage(Page page) {
        return EntityStore.instance.findByField(Hukm.class, "pageId", page.getId(), new Entity[0]);
    }

    @Override
    public void setRelation(String memberName, Entity member) {
        switch (memberName) {
            case "pageId":
                // The page is not cached; the cast only checks the member type.
                Page page = (Page) member;
                break;
            case "startWordId":
                startWord = (Word) member;
                break;
            case "endWordId":
                endWord = (Word) member;
                break;
            default:
                // Unknown names are reported, and nothing is stored.
                ErrorLog.assertionFailure("No cached member for the given member name!");
        }
    }

    public HukmType getHukmType() {
        Long value = getLong("hukmTypeId", null);
        // A missing id gives null instead of a lookup.
        if (value == null)  return null;
        return HukmType.fromId(value);
    }

    public LafdthType getLafdth1Type() {
        Long value = getLong("lafdth1TypeId", null);
        // A null id means no first lafdth type.
        if (value == null)  return null;
        return LafdthType.fromId(value);
    }

    public LafdthType getLafdth2Type() {
        Long value = getLong("lafdth2TypeId", null);
        // A null id means no second lafdth type.
        if (value == null)  return null;
        return LafdthType.fromId(value);
    }

    @Override
    public void clearCachedMembers() {
        // Assign all cached members to null.
        startWord = null;
        // Must clear every field that setRelation assigns.
        endWord = null;
    }

    //-------------------------------------------------------

    /**
     * Returns the data types for all the properties of the entity, keyed by property name.
     */
    @Override
    public Map<String, DataType> getColumnTypes() {
        // Returns the shared static map, so changes made through it affect all instances.
        return fieldTypes;
    }
}
