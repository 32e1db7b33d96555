/*
 * Wraps an ImageView driven by a SimpleLinearView model. applyTextStyle shows a picture's drawable
 * for the model's alignment, applyAlignment tints the image with a color, and applySpacing picks
 * the scale type. Each of these changes is posted to the UI thread.
 */
package io.bayan.quran.view.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.teldatec.core.images.BitmapLoader;

import io.bayan.android.util.mainthread.MainThreadExecutor;
import io.bayan.android.util.view.ViewUtils;
import io.bayan.common.graphics.Color2;
import io.bayan.common.layout.linear.SimpleLinearView;
import io.bayan.common.layout.linear.ToggleHost;
import io.bayan.common.graphics.Picture;
import io.bayan.quran.resource.Icons.NoticeIcon;
import io.bayan.quran.view.image.DrawableItem;

public final class ImagePresenter extends BasePresenter implements ToggleHost {

    public ImagePresenter(Context context) {
        // Creates a fresh ImageView from the given context.
        this(new ImageView(context));
    }

    public ImagePresenter(ImageView imageView) {
        super(imageView);
    }

    public final ImageView getImageView() {
        return (ImageView) super.getView();
    }

    public final SimpleLinearView getImageModel() {
        return (SimpleLinearView) super.getFrame();
    }

    @Override
    public final void applyTextStyle(final Picture picture) {
        // A null picture is ignored. A picture must be a DrawableItem, and only
        // NoticeIcon.BACKGROUND changes the scale type, stretching to FIT_XY; other pictures keep
        // the current scale type.
        if (picture != null) {
            MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
                @Override
                public void run() {
                    Drawable drawable = ((DrawableItem) picture).getDrawable(getImageModel().alignment);
                    getImageView().setImageDrawable(drawable);
                    if (picture == NoticeIcon.BACKGROUND) {
                        getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                }
            });
        }
    }

    @Override
    public final void applyAlignment(final Color2 color) {
        MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                // The color is converted to an Android color int before tinting.
                BitmapLoader.tintImage(getImageView(), ViewUtils.toColorInt(color));
            }
        });
    }

    @Override
    public final void applySpacing(final int scaleMode) {
        MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                // Scale modes other than ONLY_MODE fall back to FIT_CENTER, and ONLY_MODE uses
                // CENTER_INSIDE.
                ImageView.ScaleType type = ImageView.ScaleType.FIT_CENTER;
                switch (scaleMode) {
                    case SimpleLinearView.Style.ONLY_MODE:
                        type = ImageView.ScaleType.CENTER_INSIDE;
                        break;
                }
                getImageView().setScaleType(type);
            }
        });
    }

    @Override
    public final Object getData() {
        return (ImageView) super.getView();
    }

    public final Color2 getDefaultScale() {
        // Always transparent, whatever the model holds.
        return Color2.TRANSPARENT;
    }
}
