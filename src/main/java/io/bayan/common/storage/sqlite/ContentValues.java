/*
 * Mutable, string-keyed set of column values passed into the database layer. It has typed getters
 * and a copy that duplicates the map but not the values.
 */
package io.bayan.common.storage.sqlite;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ContentValues implements Cloneable
{
    @Override
    public final Object clone() throws CloneNotSupportedException
    {
        return copy();
    }

    /**
     * Public and mutable; the map constructor stores the caller's map itself, so later puts are
     * visible there.
     */
    public Map<String, Object> values;

    public ContentValues()
    {
        values = new HashMap<>();
    }

    public ContentValues(Map<String, Object> values)
    {
        this.values = values;
    }

    public final Object get(String key)
    {   return values.get(key);
    }

    /**
     * Plain cast, so a stored Integer throws ClassCastException; getLongLenient converts instead.
     */
    public final Long getLong(String key)
    {   return (Long) get(key);
    }

    public final String getString(String key)
    {   return (String) get(key);
    }

    // Accepts any number or a parsable string; returns null if the value can't be parsed
    public final Long getLongLenient(String key)
    {
        Object result = get(key);
        if (result instanceof Number)
        {
            // Fractions are truncated: 3.9 gives 3.
            return ((Number) result).longValue();
        }
        else if (result != null)
        {
            try
            {
                // Parses the toString form: "42" gives 42, "4.2" gives null.
                return Long.parseLong(result.toString());
            }
            catch (NumberFormatException nfe)
            {
                return null;
            }
        }
        // Reached only when the value is null.
        return (Long) result;
    }

    public final void put(String key, Object value)
    {
        this.values.put(key, value);
    }

    public final Set<String> keys()
    {
        return values.keySet();
    }

    @Override
    public final String toString()
    {
        // Produces, for example, {\n\tid: 5, \n\tname: x\n}; an empty map gives {\n\n}.
        StringBuilder stringBuilder = new StringBuilder("{\n");
        boolean needDelimiter = false;

        for (Map.Entry<String, Object> entry : values.entrySet())
        {
            if (needDelimiter) stringBuilder.append(", \n");
            stringBuilder.append('\t').append(entry.getKey()).append(": ").append(entry.getValue());
            needDelimiter = true;
        }
        stringBuilder.append("\n}");
        return stringBuilder.toString();
    }

    public final ContentValues copy() throws CloneNotSupportedException
    {
        // super.clone copies only the field reference; the new HashMap keeps the two maps
        // independent while the value objects stay shared.
        ContentValues clone = (ContentValues) super.clone();
        clone.values = new HashMap<>(values);
        return clone;
    }
}
