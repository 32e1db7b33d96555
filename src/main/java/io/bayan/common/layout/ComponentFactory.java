package io.bayan.common.layout;

import io.bayan.common.layout.geometry.ViewBounds;
import io.bayan.common.layout.widget.ButtonStyle;
import io.bayan.common.layout.widget.ControlStyle;
import io.bayan.common.layout.widget.Dialog;
import io.bayan.common.layout.widget.Menu;
import io.bayan.common.layout.widget.Panel;
import io.bayan.common.layout.widget.Popup;
import io.bayan.common.layout.widget.TabStyle;
import io.bayan.common.layout.widget.TextStyle;
import io.bayan.common.callback.ValueCallback;

/**
 * Platform hook behind ThemeFactory: each create method returns a new object, and the rest act
 * through the platform.
 */
public interface ComponentFactory {

    Item createItem();

    Scene createScene();

    Panel createPanel();

    TextStyle createTextStyle();

    ButtonStyle createButtonStyle();

    ControlStyle createControlStyle();

    TabStyle createTabStyle();

    Menu createMenu();

    /**
     * Returns the bare Dialog; ThemeFactory wraps it in a DialogView.
     */
    Dialog createDialog();

    Popup createPopup(ViewBounds viewBounds);

    /**
     * Stores a string value under the key in platform storage.
     */
    void saveValue(String key, String highValue);

    /**
     * The callback receives the user's choice as a Boolean, from a prompt using the given title,
     * message and button labels.
     */
    void requestPermission(String title, String message, String positiveButton,
                           String negativeButton, ValueCallback<Boolean> callback);

    void openUrl(String siteUrl);

    void clearCache();
}
