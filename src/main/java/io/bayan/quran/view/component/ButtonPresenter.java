/*
 * Presents a Button whose model is a FormView. The model's textStyle works as an icon: when it is
 * set, the button shows it as a left compound drawable and places it with left padding chosen by
 * the model's alignment mode. When it is unset, the button behaves as a text button measured from
 * its text. Changes to the Button are posted to the UI thread through MainThreadExecutor.
 */
package io.bayan.quran.view.component;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import io.bayan.android.util.mainthread.MainThreadExecutor;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.layout.linear.FormView;
import io.bayan.common.layout.linear.LinearViewHost;
import io.bayan.common.geometry.Size;
import io.bayan.common.graphics.Picture;
import io.bayan.common.util.StringUtils;
import io.bayan.quran.resource.Icons.NoticeIcon;
import io.bayan.quran.view.image.DrawableItem;

public final class ButtonPresenter extends TextComponent implements LinearViewHost {

    public ButtonPresenter(View view) {
        super(view);
    }

    public final Button getButton() {
        return (Button) super.getTextView();
    }

    public final FormView getButtonModel() {
        return (FormView) super.getFrame();
    }

    @Override
    public final void applyTextStyle(Picture icon) {
        if (icon != null) {
            final Picture icon1 = icon;
            MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
                @Override
                public void run() {
                    DrawableItem item = (DrawableItem) icon1;
                    getButton().setCompoundDrawablesWithIntrinsicBounds(
                            item.getDrawable(getButtonModel().alignment2), null, null, null
                    );
                }
            });
        }
    }

    @Override
    public final void onAlignmentChanged() {
        // Re-applies the model's current icon so the drawable matches the new alignment.
        applyTextStyle(getButtonModel().textStyle);
    }

    /**
     * A frame that changes size places its icon again, as the padding depends on the width.
     */
    @Override
    public final void onFrameUpdated() {
        if (hasIcon()) {
            resetLayout();
        }
    }

    @Override
    public final void setMaxLines2(final int lines) {
        // After the base class applies the line limit, a button whose model has no HTML text is
        // switched to all caps. allCaps is never switched back here.
        super.setMaxLines2(lines);
        MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                if (StringUtils.isNullOrEmpty(getButtonModel().getHtmlText())) {
                    allCaps = true;
                    getButton().setAllCaps(allCaps);
                }
            }
        });
    }

    @Override
    public final void applySpacing(int iconType) {
        Picture icon = null;
        if (iconType != 0) {
            setText2("");
            switch (iconType) {
                case FormView.Alignment.START:
                    icon = NoticeIcon.INFO;
                    break;
                case FormView.Alignment.CENTER:
                    icon = NoticeIcon.WARNING_ICON;
                    break;
                case FormView.Alignment.END:
                    icon = NoticeIcon.ERROR_ICON;
                    break;
            }
            getButtonModel().setTextStyle(icon);
        }
    }

    @Override
    public final void setGravity2(int gravity) {
        // A button with an icon ignores the text gravity and places its icon with padding instead.
        if (hasIcon()) {
            resetLayout();
        } else {
            super.setGravity2(gravity);
        }
    }

    @Override
    public final Size getContentBounds() {
        Size size;
        if (hasIcon()) {
            // The drawable shown on the left is used first. If applyTextStyle's posted work has
            // not run yet, it falls back to the model's drawable for alignment2.
            Drawable drawable = ((Button) super.getTextView()).getCompoundDrawables()[0];
            if (drawable == null) {
                drawable = ((DrawableItem) getButtonModel().textStyle).getDrawable(getButtonModel().alignment2);
            }
            size = new Size(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        } else {
            // Without an icon, the width is the text measured with no width limit and the height
            // is the button's last measured height.
            Size textSize = measureText2(Integer.MAX_VALUE);
            size = new Size(textSize.getWidth(), ((Button) super.getTextView()).getMeasuredHeight());
        }
        return size;
    }

    @Override
    public final View getView() {
        return (Button) super.getTextView();
    }

    @Override
    public final Object getData() {
        return (Button) super.getTextView();
    }

    private boolean hasIcon() {
        return getButtonModel().textStyle != null;
    }

    public final void resetLayout() {
        // Padding is reset right away, then the icon is placed on the UI thread. MODE_ONE puts it
        // at the left edge, MODE_TWO centers it and MODE_THREE pushes it to the right. For
        // example, width 100 and a 24-wide icon give left padding 38 for MODE_TWO and 76 for
        // MODE_THREE.
        super.resetPadding();
        MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                int drawableMode = getButtonModel().getAlignment();
                if (hasIcon()) {
                    switch (drawableMode) {
                        case ModeFlags.MODE_ONE:
                            getButton().setPadding(0, 0, 0, 0);
                            break;
                        case ModeFlags.MODE_TWO:
                            double sideWidth = (getButtonModel().getSize().getWidth() - getButton().getCompoundDrawables()[0].getIntrinsicWidth()) / 2;
                            getButton().setPadding((int) sideWidth, 0, 0, 0);
                            break;
                        case ModeFlags.MODE_THREE:
                            sideWidth = getButtonModel().getSize().getWidth() - getButton().getCompoundDrawables()[0].getIntrinsicWidth();
                            getButton().setPadding((int) sideWidth, 0, 0, 0);
                            break;
                    }
                } else {
                    getButton().setPadding(0, 0, 0, 0);
                }
            }
        });
    }
}
