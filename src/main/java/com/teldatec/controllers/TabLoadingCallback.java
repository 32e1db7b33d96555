/*
 * Lets a tab report and change its loading state and ask to be reloaded.
 */
package com.teldatec.controllers;

public interface TabLoadingCallback {
    void setLoading(boolean isLoading);

    boolean isLoading();

    void reload();
}
