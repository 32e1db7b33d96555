/*
 * Styles buttons and view backgrounds and shows error dialogs. styleButton asks resolveColor for
 * the fill, border and text colours of a state and sets a rounded background built from them.
 * setBackgroundForSlot maps slot constants to palette colours. showDownloadError picks a title and
 * message from the download error's exception class and hands them to showDialog, which builds a
 * non-cancelable OK dialog inside a task given to TaskScheduler.runOnUi.
 */
package com.teldatec.core.ui;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import com.teldatec.download.DownloadEvent;
import com.teldatec.exceptions.QuranException;
import com.teldatec.exceptions.ValidationException;

import io.bayan.android.app.BayanApplication;
import io.bayan.android.util.view.ViewUtils;
import io.bayan.common.graphics.Color2;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.common.util.Units;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.view.color.ColorPalette;

public final class ViewStyles {

    public enum ButtonState {
        ENABLED, DISALBED, SELECTED;

        /**
         * True for ENABLED and SELECTED, false for DISALBED.
         */
        public final boolean isClickable() {
            return this == ENABLED || this == SELECTED;
        }
    }

    /**
     * Slot ids matched by the switch in setBackgroundForSlot; copyValues returns a clone, so
     * callers cannot alter the shared array.
     */
    public static final class ColorSlot {
        protected ColorSlot() {
        }

        public static final int primarySlot = 1;
        public static final int secondarySlot = 2;
        public static final int tertiarySlot = 3;
        public static final int quaternarySlot = 4;
        private static final int[] slotValues = {primarySlot, secondarySlot, tertiarySlot, quaternarySlot};

        public static int[] copyValues() {
            return slotValues.clone();
        }
    }

    /**
     * Part ids passed to resolveColor as targetPart.
     */
    public static final class ButtonPart {
        public static final int borderPart = 1;
        public static final int fillPart = 2;
        public static final int textPart = 3;
        private static final int[] partValues = {borderPart, fillPart, textPart};

        protected ButtonPart() {
        }
    }

    public static void styleButton(final Button button, final ButtonState state) {
        // One radius for all four corners, with a one-unit border scaled by Units.
        float radius = (float) ThemeFactory.cornerRadius;
        double strokeWidth = Units.scale(1.0);

        int fillColor = resolveColor(state, ButtonPart.fillPart);
        int borderColor = resolveColor(state, ButtonPart.borderPart);
        int textColor = resolveColor(state, ButtonPart.textPart);

        Drawable backgroundDrawable = ViewUtils.createRoundedDrawable(
                radius, radius, radius, radius, borderColor, strokeWidth, fillColor);
        button.setBackground(backgroundDrawable);
        button.setTextColor(textColor);
    }

    public static void setBackgroundForSlot(View view, int colorSlot) {
        // Any value outside the four slot constants matches no case and stays white.
        Color2 slotColor = Color2.WHITE;

        switch (colorSlot) {
            case ColorSlot.primarySlot:
                slotColor = ColorPalette.lightGrey;
                break;
            case ColorSlot.secondarySlot:
                slotColor = ColorPalette.mediumGrey;
                break;
            case ColorSlot.tertiarySlot:
                slotColor = ColorPalette.accentColor;
                break;
            case ColorSlot.quaternarySlot:
                slotColor = ColorPalette.almostWhite;
                break;
        }

        view.setBackgroundColor(ViewUtils.toColorInt(slotColor));
    }

    public static int resolveColor(ButtonState state, int targetPart) {
        // Results: ENABLED gives a transparent border with pine green fill and text. SELECTED
        // gives white text on pine green. DISALBED gives a transparent border with dark gray fill
        // and text. Any other part id is pine green, or dark gray when disabled.
        Color2 targetColor = Color2.PINE_GREEN;

        if (state == ButtonState.ENABLED && targetPart == ButtonPart.borderPart) {
            targetColor = Color2.TRANSPARENT;
        } else if (state == ButtonState.SELECTED && targetPart == ButtonPart.textPart) {
            targetColor = Color2.WHITE;
        } else if (state == ButtonState.DISALBED) {
            if (targetPart == ButtonPart.borderPart) {
                targetColor = Color2.TRANSPARENT;
            } else {
                targetColor = Color2.DARK_GRAY;
            }
        }

        return ViewUtils.toColorInt(targetColor);
    }

    public static void showDownloadError(Activity activity, DownloadEvent event) {
        final QuranException ex = event.error;

        final String title = Strings.Download.ERROR_TITLE.value();
        final String dlDownloadErrorString = Strings.Download.ERROR_MESSAGE.value();

        try {
            // A missing error shows the generic download message.
            if (ex == null) {
                showDialog(activity, title, dlDownloadErrorString);
                return;
            }

            // Class identity is compared with ==, so subclasses of these exceptions get the
            // generic message.
            if (ex.exceptionClass == ValidationException.class) {
                showDialog(activity, title, Strings.System.INSUFFICIENT_DISK_SPACE_MESSAGE.value());
            } else if (ex.exceptionClass == NetworkErrorException.class) {
                showDialog(activity, Strings.System.INTERNET_OFF_TITLE.value(),
                        Strings.System.INTERNET_OFF_MESSAGE.value());
            } else {
                showDialog(activity, title, dlDownloadErrorString);
            }
        } catch (Exception e) {
            showDialog(activity, title, dlDownloadErrorString);
        }
    }

    public static void showDialog(final Activity activity, final String title, final String message) {
        TaskScheduler.runOnUi(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder;
                // A null activity falls back to the application's current activity.
                if (activity != null) {
                    builder = new AlertDialog.Builder(activity);
                } else {
                    builder = new AlertDialog.Builder(BayanApplication.getInstance().getCurrentActivity());
                }
                builder.setTitle(UiUtils.withCustomFont(title));
                // Back or an outside tap will not close it; only OK does, by cancelling the
                // dialog.
                builder.setMessage(UiUtils.withCustomFont(message)).setCancelable(false).setPositiveButton(UiUtils.withCustomFont(Strings.Common.OK.value()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
                final AlertDialog alert11 = builder.create();
                alert11.show();
            }
        });
    }
}
