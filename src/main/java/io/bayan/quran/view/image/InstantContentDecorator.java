/*
 * Decorates instant content with shadow images and an arrow indicator, built through the image
 * component that serves as the decorator view. The arrow is sized from the bitmap's bounds scaled
 * by the ratio of target to source density, then its image is loaded into a new image view.
 */
package io.bayan.quran.view.image;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.teldatec.core.images.BitmapLoader;

import io.bayan.android.app.BayanApplication;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.Scene;
import io.bayan.common.layout.linear.SimpleLinearView;
import io.bayan.quran.view.component.ImageComponent;
import io.bayan.quran.view.component.ImagePresenter;
import io.bayan.quran.view.content.ContentView;
import io.bayan.quran.view.navigation.ContentDecorator;
import io.bayan.quran.view.navigation.DecoratorView;

public final class InstantContentDecorator extends ContentDecorator {

    public InstantContentDecorator(DecoratorView view) {
        super(view);
    }

    @Override
    protected Item createTopShadow() {
        return ((ImageComponent) super.getDecoratorView()).createImage("instant_content_top_shadow");
    }

    @Override
    protected Item createTopShadowAlt() {
        // The alternate top shadow uses the same image as the main one.
        return ((ImageComponent) super.getDecoratorView()).createImage("instant_content_top_shadow");
    }

    @Override
    protected Item createBottomShadow() {
        return ((ImageComponent) super.getDecoratorView()).createImage("instant_content_bottom_shadow");
    }

    @Override
    protected Item createArrowIndicator() {
        ImageComponent image = (ImageComponent) super.getDecoratorView();
        ImageView imageView = new ImageView(BayanApplication.getInstance());
        int drawableId = BitmapLoader.getResourceId("instant_content_arrow");
        BitmapFactory.Options options = ImageComponent.getBitmapBounds(BayanApplication.getInstance(), drawableId);
        ImagePresenter imagePresenter = new ImagePresenter(imageView);
        // Ratio of target to source density. Example: target 480 and source 160 give 3, so a 24
        // pixel bound becomes 72.
        float resourceDensity = (float) options.inTargetDensity / options.inDensity;

        SimpleLinearView indicator = new SimpleLinearView(imagePresenter);
        // The indicator is sized before the image is loaded, from the bounds alone.
        indicator.setSize(options.outWidth * resourceDensity, options.outHeight * resourceDensity);

        ImageComponent.loadImage(imageView, drawableId);
        return indicator;
    }

    @Override
    public ContentView getView() {
        // The decorator view doubles as the content view and scene.
        return (ImageComponent) super.getDecoratorView();
    }

    @Override
    public Scene getContent() {
        return (ImageComponent) super.getDecoratorView();
    }
}
