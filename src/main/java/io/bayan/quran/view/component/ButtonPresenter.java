package io.bayan.quran.view.component;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import io.bayan.android.util.mainthread.MainThreadExecutor;
import io.bayan.common.ui.control.ButtonComponentView;
import io.bayan.common.ui.control.ButtonModel;
import io.bayan.common.geometry.Size;
import io.bayan.common.ui.graphics.HorizontalAlignment;
import io.bayan.common.graphics.Picture;
import io.bayan.common.util.StringUtils;
import io.bayan.quran.resource.image.NoticeIcon;
import io.bayan.quran.view.image.DrawableItem;

/**
 * Button presenter. When an icon is set it shows the icon as the left compound drawable and sizes
 * itself to that drawable.
 */
public final class ButtonPresenter extends TextComponent implements ButtonComponentView {

    public ButtonPresenter(View view) {
        super(view);
    }

    public final Button getButton() {
        return (Button) super.getTextView();
    }

    public final ButtonModel getButtonModel() {
        return (ButtonModel) super.getModel();
    }

    @Override
    public final void applyImage(Picture icon) {
        if (icon != null) {
            final Picture icon1 = icon;
            // Only DrawableItem pictures are supported, because the cast fails for any other
            // Picture. A null icon leaves the current drawable in place.
            MainThreadExecutor.getInstance().runIfMainThread(new Runnable() {
                @Override
                public void run() {
                    DrawableItem item = (DrawableItem) icon1;
                    getButton().setCompoundDrawablesWithIntrinsicBounds(
                            item.getDrawable(getButtonModel().drawableSize), null, null, null
                    );
                }
            });
        }
    }

    @Override
    public final void refreshIcon() {
        applyImage(((ButtonModel) super.getModel()).icon);
    }

    @Override
    public final void setMaxLines(final int lines) {
        super.setMaxLines(lines);
        MainThreadExecutor.getInstance().runIfMainThread(new Runnable() {
            @Override
            public void run() {
                // All caps is turned on only for buttons without HTML text. It is never turned off
                // here.
                if (StringUtils.isNullOrEmpty(getButtonModel().getHtmlText())) {
                    allCaps = true;
                    getButton().setAllCaps(allCaps);
                }
            }
        });
    }

    @Override
    public final void setIconType(int iconType) {
        Picture icon = null;
        // Zero means no icon, and the button is left untouched. Any nonzero type clears the text,
        // and an unknown type sets a null icon.
        if (iconType != 0) {
            setText("");
            switch (iconType) {
                case ButtonModel.IconType.INFO:
                    icon = NoticeIcon.INFO_ICON;
                    break;
                case ButtonModel.IconType.WARNING:
                    icon = NoticeIcon.WARNING_ICON;
                    break;
                case ButtonModel.IconType.ERROR:
                    icon = NoticeIcon.ERROR_ICON;
                    break;
            }
            ((ButtonModel) super.getModel()).setIcon(icon);
        }
    }

    @Override
    public final void setGravity(int gravity) {
        // With an icon, placement comes from padding in resetLayout, so the gravity argument is
        // ignored.
        if (hasIcon()) {
            resetLayout();
        } else {
            super.setGravity(gravity);
        }
    }

    @Override
    public final Size measureContent() {
        Size size;
        if (hasIcon()) {
            // Falls back to building the drawable from the model when it has not yet been applied
            // to the button.
            Drawable drawable = ((Button) super.getTextView()).getCompoundDrawables()[0];
            if (drawable == null) {
                drawable = ((DrawableItem) ((ButtonModel) super.getModel()).icon).getDrawable((((ButtonModel) super.getModel()).drawableSize));
            }
            size = new Size(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        } else {
            // Measures the width with no wrapping limit. The height is the button's last measured
            // height.
            Size textSize = measureText(Integer.MAX_VALUE);
            size = new Size(textSize.getWidth(), ((Button) super.getTextView()).getMeasuredHeight());
        }
        return size;
    }

    @Override
    public final View getView() {
        return (Button) super.getTextView();
    }

    @Override
    public final Object getViewObject() {
        return (Button) super.getTextView();
    }

    private boolean hasIcon() {
        return ((ButtonModel) super.getModel()).icon != null;
    }

    @Override
    public final void resetLayout() {
        super.resetLayout();
        MainThreadExecutor.getInstance().runIfMainThread(new Runnable() {
            @Override
            public void run() {
                int drawableMode = getButtonModel().getHorizontalAlignment();
                if (hasIcon()) {
                    switch (drawableMode) {
                        case HorizontalAlignment.LEFT:
                            getButton().setPadding(0, 0, 0, 0);
                            break;
                        case HorizontalAlignment.CENTER:
                            // Centres the icon with left padding of half the spare width. For
                            // example, a frame of 100 and an icon of 24 gives a padding of 38.
                            double sideWidth = (getButtonModel().getFrameSize().getWidth() - getButton().getCompoundDrawables()[0].getIntrinsicWidth()) / 2;
                            getButton().setPadding((int) sideWidth, 0, 0, 0);
                            break;
                        case HorizontalAlignment.RIGHT:
                            sideWidth = getButtonModel().getFrameSize().getWidth() - getButton().getCompoundDrawables()[0].getIntrinsicWidth();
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
