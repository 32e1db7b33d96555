package io.bayan.quran.view.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.teldatec.core.images.BitmapLoader;

import io.bayan.android.util.mainthread.MainThreadExecutor;
import io.bayan.android.util.view.ViewUtils;
import io.bayan.common.ui.control.ImageComponentView;
import io.bayan.common.ui.control.ImageModel;
import io.bayan.common.ui.graphics.Color;
import io.bayan.common.graphics.Picture;
import io.bayan.quran.resource.image.NoticeIcon;
import io.bayan.quran.view.image.DrawableItem;

public final class ImagePresenter extends BasePresenter implements ImageComponentView {

    /**
     * Wraps a new plain ImageView for the given context.
     */
    public ImagePresenter(Context context) {
        this(new ImageView(context));
    }

    public ImagePresenter(ImageView imageView) {
        super(imageView);
    }

    public final ImageView getImageView() {
        return (ImageView) super.getView();
    }

    public final ImageModel getImageModel() {
        return (ImageModel) super.getModel();
    }

    @Override
    public final void applyImage(final Picture picture) {
        // A null picture leaves the current image. Pictures must be DrawableItem instances.
        if (picture != null) {
            MainThreadExecutor.getInstance().runIfMainThread(new Runnable() {
                @Override
                public void run() {
                    Drawable drawable = ((DrawableItem) picture).getDrawable(getImageModel().drawableSize);
                    getImageView().setImageDrawable(drawable);
                    // Only the background icon is stretched to fill. Other pictures keep the
                    // existing scale type.
                    if (picture == NoticeIcon.BACKGROUND) {
                        getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                }
            });
        }
    }

    @Override
    public final void applyScale(final Color color) {
        MainThreadExecutor.getInstance().runIfMainThread(new Runnable() {
            @Override
            public void run() {
                BitmapLoader.tintImage(getImageView(), ViewUtils.toColorInt(color));
            }
        });
    }

    @Override
    public final void setScaleMode(final int scaleMode) {
        MainThreadExecutor.getInstance().runIfMainThread(new Runnable() {
            @Override
            public void run() {
                // Every mode other than CENTER_INSIDE falls back to FIT_CENTER.
                ImageView.ScaleType type = ImageView.ScaleType.FIT_CENTER;
                switch (scaleMode) {
                    case ImageModel.ScaleMode.CENTER_INSIDE:
                        type = ImageView.ScaleType.CENTER_INSIDE;
                        break;
                }
                getImageView().setScaleType(type);
            }
        });
    }

    @Override
    public final Object getViewObject() {
        return (ImageView) super.getView();
    }

    @Override
    public final Color getDefaultScale() {
        // Transparent is the default tint returned to callers.
        return Color.TRANSPARENT;
    }
}
