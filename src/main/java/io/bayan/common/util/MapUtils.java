/*
 * Map helpers: null-as-empty checks, a builder that turns alternating key and value arguments into
 * a HashMap with string keys, and an in-place pass that turns Double values into longs, recursing
 * into nested maps and, through ListUtils.convertDoublesToLongs, into nested lists.
 */
package io.bayan.common.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MapUtils {

    public static boolean isEmpty(Map map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map map) {
        return !isEmpty(map);
    }

    public static Map<String, Object> mapSkippingNulls(Object... args) {
        return buildMap(true, args);
    }

    public static Map<String, Object> mapOf(Object... args) {
        return buildMap(false, args);
    }

    public static Map<String, Object> buildMap(boolean skipNulls, Object... args) {
        Map<String, Object> result = null;
        // Null, empty or odd-length arguments give null rather than an empty map, e.g. ("a", 1,
        // "b") returns null.
        if (args != null && args.length != 0 && args.length % 2 == 0) {
            result = new HashMap<>();
            for (int i = 0; i < args.length; i += 2) {
                Object key = args[i];
                Object value = args[i + 1];
                // With skipNulls, a pair with a null key or value is left out; without it the pair
                // is kept, and a null key then throws a NullPointerException at toString. Keys go
                // through toString, so 1 and "1" collide and the later pair wins.
                if ((key != null && value != null) || !skipNulls) {
                    result.put(args[i].toString(), args[i + 1]);
                }
            }
        }
        return result;
    }

    /**
     * Recursively converts Double values, also inside nested maps and lists, to longs,
     * except for values under the "credit" key.
     */
    @SuppressWarnings("unchecked")
    public static void normalizeMap(Map<String, Object> map) {
        if (isEmpty(map)) return;
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            // Values under "credit" keep their Double, so {"n": 3.0, "credit": 3.5} becomes {"n":
            // 3, "credit": 3.5}; nested maps and lists are still walked under any key.
            boolean removal = value instanceof Double && !entry.getKey().equals("credit");
            if (value instanceof Map) {
                normalizeMap((Map<String, Object>) value);
            } else if (value instanceof List) {
                ListUtils.convertDoublesToLongs((List<Object>) value);
            } else if (removal) {
                // Putting to a key that is already present is not a structural change for HashMap,
                // so the entry iteration goes on.
                map.put(entry.getKey(), ((Double) value).longValue());
            }
        }
    }

}
