/*
 * Builds image nodes for the linear layout from drawables named by a string. createImage resolves
 * the name to a resource id and reads only the drawable's bounds. It then sizes a SimpleLinearView
 * to the scaled height and loads the drawable into a new ImageView that stretches to fill.
 */
package io.bayan.quran.view.component;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.teldatec.core.images.BitmapLoader;
import android.content.Context;

import io.bayan.android.app.BayanApplication;
import io.bayan.common.layout.linear.SimpleLinearView;
import io.bayan.quran.view.navigation.DecoratorView;

public final class ImageComponent extends SizedViewPresenter implements DecoratorView {
    public ImageComponent(View view) {
        super(view);
    }

    /**
     * Reads only the size and densities of a drawable resource; no pixels are decoded.
     */
    public static BitmapFactory.Options getBitmapBounds(Context context, int resourceId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resourceId, options);
        return options;
    }

    public static void loadImage(final ImageView imageView, final int imageResourceId) {
        // FIT_XY stretches the image to the view's bounds without keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(imageResourceId);
    }

    @Override
    public SimpleLinearView createImage(String imageName) {
        ImageView imageView = new ImageView(BayanApplication.getInstance());

        int resourceId = BitmapLoader.getResourceId(imageName);
        BitmapFactory.Options options = getBitmapBounds(BayanApplication.getInstance(), resourceId);
        // Example: an inDensity of 160 with an inTargetDensity of 480 gives a factor of 3, so an
        // outHeight of 40 sets the node height to 120.
        float scaleFactor = (float) options.inTargetDensity / (float) options.inDensity;

        ImagePresenter imageViewPresenter = new ImagePresenter(imageView);
        SimpleLinearView imageComponent = new SimpleLinearView(imageViewPresenter);
        imageComponent.setHeight(scaleFactor * options.outHeight);

        loadImage(imageView, resourceId);

        return imageComponent;
    }
}
