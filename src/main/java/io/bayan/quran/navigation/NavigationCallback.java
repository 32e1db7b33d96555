/*
 * Notified with the target view once a stage transition is ready.
 */
package io.bayan.quran.navigation;

import io.bayan.common.layout.Item;

public interface NavigationCallback {
    void onReady(Item targetView);
}
