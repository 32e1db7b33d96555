/*
 * Holds one eagerly created shared instance; its prepare method has an empty body.
 */
package com.teldatec.core.process.util;

public final class ProcessUtils {

    private static ProcessUtils instance = new ProcessUtils();

    public static ProcessUtils getInstance() {
        return instance;
    }

    private ProcessUtils() {
    }

    public static void prepare() {
    }
}
