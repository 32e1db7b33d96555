/*
 * Holds one shared instance, created when the class loads, behind a private constructor.
 */
package com.teldatec.core.process.util;

public final class SharedInstance {

    private static SharedInstance instance = new SharedInstance();

    public static SharedInstance getInstance() {
        return instance;
    }

    private SharedInstance() {
    }
}
