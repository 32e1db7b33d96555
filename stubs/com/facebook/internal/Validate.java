// Stand-in for com.facebook.internal.Validate (Facebook Android SDK 4.x, not served): the argument check
// CallbackManagerImpl uses.
package com.facebook.internal;

public final class Validate {
    private Validate() {}

    public static void notNull(Object arg, String name) {
        if (arg == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }
}
