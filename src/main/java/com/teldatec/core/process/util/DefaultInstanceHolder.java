package com.teldatec.core.process.util;

/**
 * Holds a single shared instance
 */
public class DefaultInstanceHolder {

    /** The shared instance */
    private static DefaultInstanceHolder instance = new DefaultInstanceHolder();
    /** The class name */
    @SuppressWarnings("unused")
    private static final String className = DefaultInstanceHolder.class.getName();
    /** Flag that is set by default and not read anywhere */
    @SuppressWarnings("FieldCanBeLocal")
    private static boolean enabled = true;

    /**
     * Gets the shared instance
     * @return This singleton instance
     */
    public static DefaultInstanceHolder getInstance() {
        return instance;
    }

    /**
     * Private so the eagerly created static instance stays the only one; getInstance never returns
     * null.
     */
    private DefaultInstanceHolder() {
    }
}
