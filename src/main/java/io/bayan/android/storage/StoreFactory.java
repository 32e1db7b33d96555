/*
 * Converts between JSON text and plain Java collections in both directions, recursing through
 * nested values. Parsing walks JSONObject and JSONArray into maps and lists through fromJson.
 * Encoding walks maps, collections and enums back through toJson, then calls toString. Parse
 * errors, including null text, are rethrown as StorageException with the text in the message.
 */
package io.bayan.android.storage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.bayan.common.storage.JsonCodec;
import io.bayan.common.storage.StorageException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The {@link JsonCodec} of the app, over org.json. Parsed objects become HashMaps, arrays
 * ArrayLists and JSON null becomes null; enums are encoded by name.
 */
public final class StoreFactory implements JsonCodec {

    private static StoreFactory instance = new StoreFactory();

    public static StoreFactory getInstance() {
        return instance;
    }

    private StoreFactory() {
    }

    @Override
    public final Map parseMap(String json) throws StorageException {
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException | NullPointerException e) {
            throw new StorageException("Can't parse JSON object: " + json, e);
        }
    }

    @Override
    public final List parseList(String json) throws StorageException {
        try {
            return toList(new JSONArray(json));
        } catch (JSONException | NullPointerException e) {
            throw new StorageException("Can't parse JSON array: " + json, e);
        }
    }

    @Override
    public final String encodeMap(Map<String, Object> map) {
        return toJson(map).toString();
    }

    @Override
    public final String encodeList(List list) {
        return toJson(list).toString();
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        // A HashMap keeps no key order from the text.
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, fromJson(object.get(key)));
        }
        return map;
    }

    private static List<Object> toList(JSONArray array) throws JSONException {
        // Sized to the array up front. Elements keep their order.
        List<Object> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.get(i)));
        }
        return list;
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        } else if (value == JSONObject.NULL) {
            return null;
        } else if (value instanceof Integer) {
            // The app reads whole numbers as Long, as it stores them.
            return ((Integer) value).longValue();
        }
        // Example: 3 parsed as an Integer comes back as 3L. Other number types, strings and
        // booleans pass through unchanged.
        return value;
    }

    private static Object toJson(Object value) {
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                try {
                    // Keys become strings through String.valueOf, so a null key becomes "null".
                    object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
                } catch (JSONException e) {
                    // The failing key is named in the message. JSONObject.put throws JSONException
                    // for a non-finite double such as NaN.
                    throw new StorageException("Can't encode JSON value for key: " + entry.getKey(), e);
                }
            }
            return object;
        } else if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJson(item));
            }
            return array;
        } else if (value instanceof Enum) {
            // Enums are written as their name strings. Parsing reads them back only as plain
            // strings.
            return ((Enum<?>) value).name();
        } else if (value == null) {
            // Null becomes JSONObject.NULL so it is written as null. A plain null given to
            // JSONObject.put would drop the key.
            return JSONObject.NULL;
        }
        // Strings, numbers, booleans and anything else go to JSONObject.wrap, which returns the
        // first three unchanged.
        return JSONObject.wrap(value);
    }
}
