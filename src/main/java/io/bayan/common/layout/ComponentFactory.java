package io.bayan.common.layout;

import io.bayan.common.geometry.ViewBounds;
import io.bayan.common.layout.linear.BoundedView;
import io.bayan.common.layout.linear.CheckBox;
import io.bayan.common.layout.linear.DraggableList;
import io.bayan.common.layout.linear.FormView;
import io.bayan.common.layout.linear.Painter;
import io.bayan.common.layout.linear.RemoteLoader;
import io.bayan.common.layout.linear.SimpleLinearView;
import io.bayan.common.layout.linear.TextField;
import io.bayan.common.callback.ValueCallback;

/**
 * Platform hook behind ThemeFactory: each create method returns a new object, and the rest act
 * through the platform.
 */
public interface ComponentFactory {

    Item createItem();

    Scene createScene();

    Painter createScrollView();

    BoundedView createTextView();

    FormView createButton();

    SimpleLinearView createImageView();

    TextField createAutoCompleteTextView();

    CheckBox createPlaceholder();

    /**
     * Returns the bare RemoteLoader; ThemeFactory wraps it in a TooltipView.
     */
    RemoteLoader createWebView();

    DraggableList createAdapter(ViewBounds viewBounds);

    /**
     * Shows a message with the given title and an OK button.
     */
    void showAlert(String title, String message);

    /**
     * The callback receives the user's choice as a Boolean, from a prompt using the given title,
     * message and button labels.
     */
    void showConfirm(String title, String message, String positiveButton,
                           String negativeButton, ValueCallback<Boolean> callback);

    void showProgress(String message);

    /**
     * Dismisses the progress shown by showProgress.
     */
    void clearCache();
}
