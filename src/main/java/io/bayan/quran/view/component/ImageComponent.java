package io.bayan.quran.view.component;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.teldatec.core.images.BitmapLoader;
import io.bayan.android.util.BitmapUtils;

import io.bayan.android.app.BayanApplication;
import io.bayan.common.layout.component.ImageFrame;
import io.bayan.quran.view.contract.ImageFactory;

/**
 * Presenter for image views. createImage builds an ImageFrame whose height comes from the
 * resource's bounds, scaled to the display density.
 */
public final class ImageComponent extends SizedViewPresenter implements ImageFactory {
    public ImageComponent(View view) {
        super(view);
    }

    public static void loadImage(final ImageView imageView, final int imageResourceId) {
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(imageResourceId);
    }

    @Override
    public ImageFrame createImage(String imageName) {
        ImageView imageView = new ImageView(BayanApplication.getContext());

        int resourceId = BitmapLoader.getResourceId(imageName);
        BitmapFactory.Options options = BitmapUtils.getBitmapBounds(BayanApplication.getContext(), resourceId);
        // Ratio of device density to the bitmap's source density; e.g. a 100px-tall image at
        // density 160 shown at 480 has scale 3, so the frame height is 300.
        float scaleFactor = (float) options.inTargetDensity / (float) options.inDensity;

        ImagePresenter imageViewPresenter = new ImagePresenter(imageView);
        ImageFrame imageComponent = new ImageFrame(imageViewPresenter);
        // The height is set from the decoded bounds before the image is loaded, so layout does not
        // have to wait for the bitmap.
        imageComponent.setHeight(scaleFactor * options.outHeight);

        loadImage(imageView, resourceId);

        return imageComponent;
    }
}
