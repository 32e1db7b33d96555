/*
 * List helpers built on the null-as-empty check of CollectionUtils: first and last element or
 * null, insert-or-replace by equality, and an in-place pass that turns Double values into longs.
 * That pass calls MapUtils.normalizeMap for nested maps, and that method calls back here for
 * nested lists.
 */
package io.bayan.common.util;

import java.util.List;
import java.util.Map;

public final class ListUtils extends CollectionUtils {

    public static <T> T first(List<T> list) {
        return isEmpty(list) ? null : list.get(0);
    }

    public static <T> T last(List<T> list) {
        return isEmpty(list) ? null : list.get(list.size() - 1);
    }

    public static <T> void addOrReplace(List<T> list, T item) {
        if (list == null || item == null) return;
        // indexOf uses equals, so an item equal to one already present replaces the first match in
        // place, and any other item is appended; a null list or item changes nothing.
        int index = list.indexOf(item);
        if (index >= 0) {
            list.set(index, item);
        } else {
            list.add(item);
        }
    }

    /**
     * Recursively converts Double elements, also inside nested maps and lists, to longs.
     */
    @SuppressWarnings("unchecked")
    public static void convertDoublesToLongs(List<Object> list) {
        if (isEmpty(list)) return;
        for (int i = 0; i < list.size(); i++) {
            Object element = list.get(i);
            if (element instanceof Map) {
                MapUtils.normalizeMap((Map<String, Object>) element);
            } else if (element instanceof List) {
                convertDoublesToLongs((List) element);
            } else if (element instanceof Double) {
                final Double value = (Double) element;
                // longValue truncates toward zero, e.g. 2.9 becomes 2 and -2.9 becomes -2; set
                // keeps the size unchanged, so the index loop stays valid.
                list.set(i, value.longValue());
            }
        }
    }

}
