/*
 * Loads and shows one page image from a directory of image files, or shows the cover-art layout in
 * its place. Each constructor runs initialize, which inflates the layout, keeps the image view and
 * the cover-art group, hides the cover art and gives the image a default nine-patch background.
 * loadImage picks one file from the directory: a name matching the device type first, then
 * ihdaImage.png, then the first listed entry. It reads the file with decodeFile, rescales it with
 * scaleForDensity and sets it on pageImage. The size helpers at the end read declared layout sizes
 * of child views in the inflated layout.
 */
package com.teldatec.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teldatec.core.ui.UiUtils;
import com.teldatec.quran.R;

import io.bayan.android.util.DimenUtils;
import io.bayan.common.geometry.Size;
import io.bayan.common.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class IhdaPageView extends RelativeLayout {

    // region UI
    public ImageView pageImage;
    /**
     * Cover-art group. initialize hides it, and within this class only showDefaultImage makes it
     * visible.
     */
    private ViewGroup coverArtLayout;
    // endregion

    public IhdaPageView(Context context) {
        super(context);

        initialize(context);
    }

    public IhdaPageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context);
    }

    public IhdaPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize(context);
    }

    /**
     * returns bottom margin when using ihda.
     */
    private int getIhdaaBottomMargin(){
        // The result is 84% of the bottom-left corner view's declared layout height, truncated:
        // 100 px gives 84. A MATCH_PARENT or WRAP_CONTENT height is a negative constant and gives
        // 0 or -1.
        onWindowFocusChanged(true);

        ImageView ihda_bottom_left_corner = (ImageView) findViewById(R.id.ihdaaCornerBottomLeft);
        ViewGroup.LayoutParams bottom_left_corner_rectangle = ihda_bottom_left_corner.getLayoutParams();
        return (int)(bottom_left_corner_rectangle.height*0.84);

    }

    /**
     * Shows quran cover art.
     */
    public final void showDefaultImage() {
        pageImage.setVisibility(View.GONE);
        coverArtLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Loads an ihda image from the specified directory to be shown.
     *
     * @param page Directory holding the images
     * @return true if an image was shown
     */
    public final boolean loadImage(String page) {
        // page must name a directory. The method returns false when it does not exist, cannot be
        // listed or is empty.
        File f = new File(page);

        if (!f.exists()) {
            return false;
        }

        // File.list returns null when the path is not a directory or cannot be read, so the null
        // check covers both cases.
        String[] files = f.list();

        if (files != null && files.length > 0) {
            // Token matched as a substring of file names: "handset" on handsets, otherwise
            // "tablet".
            String size = "handset";

            if (!UiUtils.isHandset()) {
                size = "tablet";
            }

            // prefer an image made for this device type
            for (String imageList : files) {
                // The first entry containing the token decides the result. A decoded image returns
                // true, and a failure returns false without trying the other choices. File.list
                // gives no ordering, so with several matches any one may be taken.
                if (imageList.contains(size)) {
                    f = new File(page, imageList);

                    try {
                        Bitmap pageBitmap = decodeFile(f);

                        if (pageBitmap == null) {
                            // decodeStream returns null for an undecodable file. Deleting it means
                            // a later call skips it and can reach the other choices.
                            f.delete();
                            return false;
                        }

                        pageImage.setImageBitmap(scaleForDensity(pageBitmap));
                        return true;
                    } catch (FileNotFoundException e) {
                        Logger.errorException(e);
                        return false;
                    }
                }
            }

            // Second choice, used only when no name contains the device token.
            f = new File(page, "ihdaImage.png");

            if (f.exists()) {
                try {
                    Bitmap pageBitmap = decodeFile(f);

                    if (pageBitmap == null) {
                        f.delete();
                        return false;
                    }

                    pageImage.setImageBitmap(scaleForDensity(pageBitmap));
                    return true;
                } catch (FileNotFoundException e) {
                    Logger.errorException(e);
                    return false;
                }
            }

            // Last choice: whichever entry File.list returned first, whatever its name or type.
            f = new File(page, files[0]);

            try {
                Bitmap pageBitmap = decodeFile(f);

                if (pageBitmap == null) {
                    f.delete();
                    return false;
                }

                pageImage.setImageBitmap(scaleForDensity(pageBitmap));
                return true;
            } catch (FileNotFoundException e) {
                Logger.errorException(e);
                return false;
            }
        }

        return false;
    }

    private void initialize(Context context) {
        inflate(context, R.layout.view_ihdaa_page, this);

        pageImage = (ImageView) findViewById(R.id.ihdaaImage);
        coverArtLayout = (ViewGroup) findViewById(R.id.layout_quran_cover_art);
        coverArtLayout.setVisibility(View.GONE);

        NinePatchDrawable ninePath = UiUtils.createDefaultNinePatch();

        pageImage.setBackground(ninePath);
    }

    /**
     * Returns the same bitmap for LDPI through XHDPI. Any other bucket scales both sides by
     * density divided by the default scale, truncated: a ratio of 1.5 turns 400x600 into 600x900.
     */
    private static Bitmap scaleForDensity(Bitmap pageBitmap){

        switch (DimenUtils.getDensityBucket()) {
            case LDPI:
            case MDPI:
            case HDPI:
            case XHDPI:
                break;
            default:
                float scale = DimenUtils.getDensity() / DimenUtils.getDefaultScale();

                pageBitmap = Bitmap.createScaledBitmap(pageBitmap, (int) (pageBitmap.getWidth() * scale), (int) (pageBitmap.getHeight() * scale), true);
        }

        return pageBitmap;
    }

    /**
     * Throws FileNotFoundException when the file cannot be opened and returns null when it cannot
     * be decoded. The finally block closes the stream even if decoding throws, and a close failure
     * is only logged.
     */
    private static Bitmap decodeFile(File f) throws FileNotFoundException {
        FileInputStream in = new FileInputStream(f);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                Logger.errorException(e);
            }
        }
    }

    private Size getBottomLeftCornerRectangle() {
        return getRectangleForView(R.id.ihdaaCornerBottomLeft);
    }

    private Size getBottomRightCornerRectangle() {
        return getRectangleForView(R.id.ihdaaCornerBottomRight);
    }

    private Size getBottombBorderRectangle(){
        return getRectangleForView(R.id.ihdaaBorderBottom);
    }

    /**
     * The child's layout params are cast to FrameLayout.LayoutParams, so the view must sit in a
     * FrameLayout. The size is the declared width and height, not the measured one, so
     * MATCH_PARENT or WRAP_CONTENT come back as their constants.
     */
    private Size getRectangleForView(int id){
        ImageView ihda_bottom_left_corner = (ImageView) findViewById(id);
        FrameLayout.LayoutParams bottom_left_corner_rectangle = (FrameLayout.LayoutParams) ihda_bottom_left_corner.getLayoutParams();
        return new Size(bottom_left_corner_rectangle.width,bottom_left_corner_rectangle.height);
    }

}
