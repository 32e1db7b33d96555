package io.bayan.common.layout;

import io.bayan.common.geometry.Size;
import io.bayan.common.geometry.ViewBounds;
import io.bayan.common.graphics.Color2;
import io.bayan.common.graphics.Insets;
import io.bayan.common.graphics.FontStyle;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.layout.linear.BoundedView;
import io.bayan.common.layout.linear.CheckBox;
import io.bayan.common.layout.linear.DraggableList;
import io.bayan.common.layout.linear.FormView;
import io.bayan.common.layout.linear.Painter;
import io.bayan.common.layout.linear.RemoteLoader;
import io.bayan.common.layout.linear.SimpleLinearView;
import io.bayan.common.layout.linear.TextField;
import io.bayan.common.layout.linear.TextView2;
import io.bayan.common.layout.linear.TooltipView;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.util.Units;
import io.bayan.common.callback.ValueCallback;

/**
 * Static helpers that hand out platform widgets through the factory held by
 * ServiceRegistry.services and apply the shared theme values.
 */
public final class ThemeFactory {
    /**
     * All dimensions here go through Units.scale, so the literals are unscaled units, not pixels.
     */
    public static final Insets defaultPadding = new Insets(Units.scale(20.0));

    public static final Size defaultSize = new Size(Units.scale(540.0), Units.scale(620.0));

    public static final double smallMargin = Units.scale(36.0);

    /**
     * smallMargin and mediumMargin currently hold the same scaled 36.0, but buttons use one and
     * tabs the other, so either can change alone.
     */
    public static final double maxWidth = Units.scale(400.0);

    public static final double mediumMargin = Units.scale(36.0);

    public static final double cornerRadius = Units.scale(3.0);


    /**
     * Each call asks the registered factory for a new object; nothing is cached here, and
     * ServiceRegistry.services must be set before any of these run.
     */
    public static Item getItemFactory() {
        return ServiceRegistry.services.getComponentFactory().createItem();
    }


    public static Scene getSceneFactory() {
        return ServiceRegistry.services.getComponentFactory().createScene();
    }

    public static Painter createPainter() {
        return ServiceRegistry.services.getComponentFactory().createScrollView();
    }

    public static BoundedView createTextStyle() {
        return ServiceRegistry.services.getComponentFactory().createTextView();
    }

    /**
     * Applies weight and color by level family, then size by level number. A level matching no
     * FontSize constant returns the factory default style unchanged.
     */
    public static BoundedView createTextStyle(int style) {
        BoundedView textStyle = createTextStyle();
        if (style == TextView2.FontSize.SIZE_1
                || style == TextView2.FontSize.SIZE_2
                || style == TextView2.FontSize.SIZE_3
                || style == TextView2.FontSize.SIZE_4
                || style == TextView2.FontSize.SIZE_5) {
            textStyle.setFontStyle(FontStyle.BOLD);
            textStyle.setStyle(Color2.PINE_GREEN);
        } else if (style == TextView2.FontSize.SIZE_6
                || style == TextView2.FontSize.SIZE_7
                || style == TextView2.FontSize.SIZE_8
                || style == TextView2.FontSize.SIZE_9
                || style == TextView2.FontSize.SIZE_10) {
            textStyle.setStyle(Color2.DARK_GRAY);
        }
        // Sizes step down with the level number: level 1 is scale(22.0), level 5 is scale(11.0);
        // SIZE_1 to SIZE_5 (primary) and SIZE_6 to SIZE_10 (secondary) share each size.
        if (style == TextView2.FontSize.SIZE_1 || style == TextView2.FontSize.SIZE_6) {
            textStyle.setTextSize(Units.scale(22.0));
        } else if (style == TextView2.FontSize.SIZE_2 || style == TextView2.FontSize.SIZE_7) {
            textStyle.setTextSize(Units.scale(18.0));
        } else if (style == TextView2.FontSize.SIZE_3 || style == TextView2.FontSize.SIZE_8) {
            textStyle.setTextSize(Units.scale(16.0));
        } else if (style == TextView2.FontSize.SIZE_4 || style == TextView2.FontSize.SIZE_9) {
            textStyle.setTextSize(Units.scale(14.0));
        } else if (style == TextView2.FontSize.SIZE_5 || style == TextView2.FontSize.SIZE_10) {
            textStyle.setTextSize(Units.scale(11.0));
        }
        return textStyle;
    }

    public static FormView createFormView() {
        return ServiceRegistry.services.getComponentFactory().createButton();
    }

    /**
     * The mode, text size, alignment, padding, corner and a pine-green background are set for
     * every type; only FIRST_MODE (primary) and SECOND_MODE (ghost, without the background) then
     * set text and border.
     */
    public static FormView createButtonStyle(int type) {
        FormView button = createFormView();
        button.setHorizontalSizing(ModeFlags.MODE_TWO);
        button.setTextSize(Units.scale(15.0));
        button.setAlignment(ModeFlags.MODE_TWO);
        button.setContentInsets(new Insets(smallMargin, 0));
        button.setCornerRadius(cornerRadius);
        button.setCursor(Color2.PINE_GREEN);
        // A type that is neither FIRST_MODE nor SECOND_MODE keeps the shared settings with no
        // text or border color set.
        if (type == FormView.FirstMode.FIRST_MODE) {
            button.setStyle(Color2.WHITE);
            button.setBorderStyle(Color2.PINE_GREEN);
            button.setBorderWidth(0.0);
        } else if (type == FormView.FirstMode.SECOND_MODE) {
            // a ghost has no fill: its pine-green text and border stand on the screen's own background
            button.setStyle(Color2.PINE_GREEN);
            button.setCursor(Color2.TRANSPARENT);
            button.setBorderStyle(Color2.PINE_GREEN);
            button.setBorderWidth(1.0);
        }
        return button;

    }

    public static SimpleLinearView createSimpleLinearView() {
        return ServiceRegistry.services.getComponentFactory().createImageView();
    }

    public static CheckBox createCheckBox() {
        return ServiceRegistry.services.getComponentFactory().createPlaceholder();
    }

    /**
     * The factory's RemoteLoader is wrapped in a new TooltipView on every call.
     */
    public static TooltipView createTooltipView() {
        RemoteLoader dialog = ServiceRegistry.services.getComponentFactory().createWebView();
        TooltipView view = new TooltipView(dialog);
        return view;
    }

    public static TextField createTabStyle(int style) {
        TextField tabStyle = ServiceRegistry.services.getComponentFactory().createAutoCompleteTextView();
        tabStyle.setHorizontalSizing(ModeFlags.MODE_TWO);
        tabStyle.setContentInsets(new Insets(mediumMargin, 0));
        // Only DEFAULT gets text size, text color and an indicator; other kinds get just mode and
        // padding.
        if (style == TextField.Alignment.DEFAULT) {
            tabStyle.setTextSize(Units.scale(14.0));
            tabStyle.setStyle(Color2.PINE_GREEN);
            // The indicator color is stored on the field and also passed to its host underline so both
            // show gray.
            Color2 indicatorColor = tabStyle.style2 = Color2.GRAY;
            tabStyle.getEditableHost().setGravity(indicatorColor);
        }
        return tabStyle;
    }

    public static DraggableList createDraggableList(ViewBounds viewBounds) {
        return ServiceRegistry.services.getComponentFactory().createAdapter(viewBounds);
    }

    public static void showAlert(String title, String message) {
        ServiceRegistry.services.getComponentFactory().showAlert(title, message);
    }

    public static void showConfirm(String title, String message, String positiveButton,
                                         String negativeButton, ValueCallback<Boolean> callback) {
        ServiceRegistry.services.getComponentFactory().showConfirm(title, message,
                positiveButton, negativeButton, callback);
    }

    public static void showProgress(String message) {
        ServiceRegistry.services.getComponentFactory().showProgress(message);
    }

    public static void hideProgress() {
        ServiceRegistry.services.getComponentFactory().clearCache();
    }
}
