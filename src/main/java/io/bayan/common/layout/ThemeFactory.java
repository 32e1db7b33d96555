package io.bayan.common.layout;

import io.bayan.common.layout.geometry.Size;
import io.bayan.common.layout.geometry.ViewBounds;
import io.bayan.common.graphics.Color2;
import io.bayan.common.layout.graphics.FontWeight;
import io.bayan.common.graphics.Insets;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.layout.widget.ButtonStyle;
import io.bayan.common.layout.widget.ControlStyle;
import io.bayan.common.layout.widget.Dialog;
import io.bayan.common.layout.widget.DialogView;
import io.bayan.common.layout.widget.Menu;
import io.bayan.common.layout.widget.Panel;
import io.bayan.common.layout.widget.Popup;
import io.bayan.common.layout.widget.TabStyle;
import io.bayan.common.layout.widget.TextSpec;
import io.bayan.common.layout.widget.TextStyle;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.util.Units;
import io.bayan.common.callback.ValueCallback;

/**
 * Static helpers that hand out platform widgets through the factory held by
 * ServiceRegistry.instance and apply the shared theme values.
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
     * ServiceRegistry.instance must be set before any of these run.
     */
    public static Item getItemFactory() {
        return ServiceRegistry.instance.getFactory().createItem();
    }


    public static Scene getSceneFactory() {
        return ServiceRegistry.instance.getFactory().createScene();
    }

    public static Panel createPanel() {
        return ServiceRegistry.instance.getFactory().createPanel();
    }

    public static TextStyle createTextStyle() {
        return ServiceRegistry.instance.getFactory().createTextStyle();
    }

    /**
     * Applies weight and color by level family, then size by level number. A level matching no
     * PRIMARY or SECONDARY constant returns the factory default style unchanged.
     */
    public static TextStyle createTextStyle(int style) {
        TextStyle textStyle = createTextStyle();
        if (style == TextSpec.Level.PRIMARY_1
                || style == TextSpec.Level.PRIMARY_2
                || style == TextSpec.Level.PRIMARY_3
                || style == TextSpec.Level.PRIMARY_4
                || style == TextSpec.Level.PRIMARY_5) {
            textStyle.setWeight(FontWeight.VALUE_TWO);
            textStyle.setTextColor(Color2.PINE_GREEN);
        } else if (style == TextSpec.Level.SECONDARY_1
                || style == TextSpec.Level.SECONDARY_2
                || style == TextSpec.Level.SECONDARY_3
                || style == TextSpec.Level.SECONDARY_4
                || style == TextSpec.Level.SECONDARY_5) {
            textStyle.setTextColor(Color2.DARK_GRAY);
        }
        // Sizes step down with the level number: level 1 is scale(22.0), level 5 is scale(11.0);
        // primary and secondary share each size.
        if (style == TextSpec.Level.PRIMARY_1 || style == TextSpec.Level.SECONDARY_1) {
            textStyle.setTextSize(Units.scale(22.0));
        } else if (style == TextSpec.Level.PRIMARY_2 || style == TextSpec.Level.SECONDARY_2) {
            textStyle.setTextSize(Units.scale(18.0));
        } else if (style == TextSpec.Level.PRIMARY_3 || style == TextSpec.Level.SECONDARY_3) {
            textStyle.setTextSize(Units.scale(16.0));
        } else if (style == TextSpec.Level.PRIMARY_4 || style == TextSpec.Level.SECONDARY_4) {
            textStyle.setTextSize(Units.scale(14.0));
        } else if (style == TextSpec.Level.PRIMARY_5 || style == TextSpec.Level.SECONDARY_5) {
            textStyle.setTextSize(Units.scale(11.0));
        }
        return textStyle;
    }

    public static ButtonStyle createButtonStyle() {
        return ServiceRegistry.instance.getFactory().createButtonStyle();
    }

    /**
     * The mode, text size, alignment, padding, corner and a pine-green background are set for
     * every type; only PRIMARY and GHOST then set text and border.
     */
    public static ButtonStyle createButtonStyle(int type) {
        ButtonStyle button = createButtonStyle();
        button.setMode(ModeFlags.MODE_TWO);
        button.setTextSize(Units.scale(15.0));
        button.setAlignment(ModeFlags.MODE_TWO);
        button.setPadding(smallMargin);
        button.setCornerRadius(cornerRadius);
        button.setBackgroundColor(Color2.PINE_GREEN);
        // A type that is neither PRIMARY nor GHOST keeps the shared settings with no text or
        // border color set.
        if (type == ButtonStyle.Variant.PRIMARY) {
            button.setTextColor(Color2.WHITE);
            button.setBorderColor(Color2.PINE_GREEN);
            button.setBorderWidth(0.0);
        } else if (type == ButtonStyle.Variant.GHOST) {
            button.setTextColor(Color2.PINE_GREEN);
            button.setBorderColor(Color2.TRANSPARENT);
            button.setBorderWidth(1.0);
        }
        return button;

    }

    public static ControlStyle createControlStyle() {
        return ServiceRegistry.instance.getFactory().createControlStyle();
    }

    public static Menu createMenu() {
        return ServiceRegistry.instance.getFactory().createMenu();
    }

    /**
     * The factory's Dialog is wrapped in a new DialogView on every call.
     */
    public static DialogView createDialogView() {
        Dialog dialog = ServiceRegistry.instance.getFactory().createDialog();
        DialogView view = new DialogView(dialog);
        return view;
    }

    public static TabStyle createTabStyle(int style) {
        TabStyle tabStyle = ServiceRegistry.instance.getFactory().createTabStyle();
        tabStyle.setMode(ModeFlags.MODE_TWO);
        tabStyle.setPadding(mediumMargin);
        // Only SELECTED gets text size, text color and an indicator; other kinds get just mode and
        // padding.
        if (style == TabStyle.Kind.SELECTED) {
            tabStyle.setTextSize(Units.scale(14.0));
            tabStyle.setTextColor(Color2.PINE_GREEN);
            // The indicator color is stored on the style and also copied to its underline so both
            // show gray.
            Color2 indicatorColor = tabStyle.indicatorColor = Color2.GRAY;
            tabStyle.getUnderline().setColor(indicatorColor);
        }
        return tabStyle;
    }

    public static Popup createPopup(ViewBounds viewBounds) {
        return ServiceRegistry.instance.getFactory().createPopup(viewBounds);
    }

    public static void saveValue(String key, String highValue) {
        ServiceRegistry.instance.getFactory().saveValue(key, highValue);
    }

    public static void requestPermission(String title, String message, String positiveButton,
                                         String negativeButton, ValueCallback<Boolean> callback) {
        ServiceRegistry.instance.getFactory().requestPermission(title, message,
                positiveButton, negativeButton, callback);
    }

    public static void openUrl(String siteUrl) {
        ServiceRegistry.instance.getFactory().openUrl(siteUrl);
    }

    public static void clearCache() {
        ServiceRegistry.instance.getFactory().clearCache();
    }
}
