/*
 * Collection helpers that treat null as empty, so isEmpty is true and size is 0 for null;
 * ListUtils inherits them.
 */
package io.bayan.common.util;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isEmpty(Collection c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection c) {
        return !isEmpty(c);
    }

    public static int size(Collection c) {
        return isEmpty(c) ? 0 : c.size();
    }

}
