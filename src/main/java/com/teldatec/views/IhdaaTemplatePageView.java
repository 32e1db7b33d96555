/*
 * Gift-text page where the user types into templateEditor over a page image, and exportToPng saves
 * that text as a PNG. Export copies the text into a second editor, renderEditor, draws it onto an
 * ARGB_8888 bitmap of its measured size and compresses that to the file. If the bitmap cannot be
 * created or drawn, captureTemplateImage saves templateEditor's drawing cache to the same path
 * instead. setTextRegion gives both editors the same fractional region of the page, so the
 * rendered copy lines up with what the user sees. The resize helpers size child images from
 * dimension resources times a scale such as the one computeScale returns.
 */
package com.teldatec.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teldatec.core.app.BayanQuranApplication;
import com.teldatec.core.ui.UiUtils;
import io.bayan.android.util.BitmapUtils;
import com.teldatec.quran.R;

import io.bayan.android.util.DimenUtils;
import io.bayan.common.geometry.Size;
import io.bayan.common.util.Logger;
import io.bayan.quran.resource.Strings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class IhdaaTemplatePageView extends RelativeLayout {

    // region UI
    public ImageView pageImage;
    public EditText templateEditor;
    public EditText renderEditor;
    public int pageWidth, pageHeight;
    // endregion

    public IhdaaTemplatePageView(Context context) {
        super(context);

        initialize(context);
    }

    public IhdaaTemplatePageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context);
    }

    public IhdaaTemplatePageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize(context);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    public String getTemplateText() {
        return templateEditor.getText().toString();
    }

    public EditText getEditTextTemplate() {
        return templateEditor;
    }

    /**
     * Hides the cursor so it does not appear in the image, then saves the editor's drawing cache
     * through BitmapUtils. Returns false when the cache is null or the save fails. The cursor and
     * the cache setting are put back only after a successful save.
     */
    private boolean captureTemplateImage(String path) {
        boolean isSucceeded = false;
        templateEditor.setCursorVisible(false);
        templateEditor.invalidate();
        templateEditor.setDrawingCacheEnabled(true);
        Bitmap map = templateEditor.getDrawingCache();
        if (map != null)
            isSucceeded = BitmapUtils.saveBitmapAsPng(map, path);
        if (!isSucceeded) {
            return isSucceeded;
        } else {
            templateEditor.setCursorVisible(true);
            templateEditor.setDrawingCacheEnabled(false);
        }
        return isSucceeded;
    }

    /**
     * Renders the template text into a PNG file at the given path.
     */
    public final boolean exportToPng(String imageTempFile) {


        // Missing parent directories are created, and any existing file at the path is removed
        // before anything is written.
        File image_file = new File(imageTempFile);

        File parent = image_file.getParentFile();

        parent.mkdirs();

        if (image_file.exists())
            image_file.delete();

        boolean ihdaImg = true;


        // The gravity applies to the visible editor. renderEditor receives only the text, so its
        // own gravity shapes the image.
        templateEditor.setGravity(Gravity.CENTER);
        renderEditor.setText(templateEditor.getText());
        renderEditor.setCursorVisible(false);
        renderEditor.invalidate();
        Bitmap ihdaImgBitmap = null;

        try {
            // The measured size comes from the last layout pass. A zero width or height makes
            // createBitmap throw IllegalArgumentException, which the catch below turns into the
            // drawing-cache fallback.
            ihdaImgBitmap = Bitmap.createBitmap(renderEditor.getMeasuredWidth(), renderEditor.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(ihdaImgBitmap);
            renderEditor.draw(bitmapCanvas);
        } catch (Exception exce) {
            // Both an exception and running out of memory fall back to templateEditor's drawing
            // cache, written to the same path.
            return captureTemplateImage(imageTempFile);
        } catch (OutOfMemoryError exce) {
            return captureTemplateImage(imageTempFile);
        }
        FileOutputStream fout = null;

        try {
            // If the file cannot be opened, export fails at once, without the drawing-cache
            // fallback.
            fout = new FileOutputStream(image_file);
        } catch (FileNotFoundException e) {
            Logger.errorException(e);
            ihdaImg = false;
            return ihdaImg;
        }

        if (ihdaImgBitmap != null) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            ihdaImgBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
            templateEditor.setCursorVisible(true);
            renderEditor.setDrawingCacheEnabled(false);
        } else {

            ihdaImg = captureTemplateImage(imageTempFile);
        }
        try {
            // A close failure makes the whole export report false, even after the bitmap was
            // compressed.
            fout.close();
        } catch (IOException e) {
            Logger.errorException(e);
            ihdaImg = false;
        }
        return ihdaImg;

    }

    public void setIhdaText(String text) {
        if (templateEditor != null) {
            templateEditor.setText(text);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public static float computeScale(float width, float height) {
        float ret_scale = 1;

        float deviceCurrentRatio = width / height;

        int ihdaaImageWidth = (int) BayanQuranApplication.getInstance().getResources().getDimension(R.dimen.ihdaa_background_image_width);
        int ihdaaImageHeight = (int) BayanQuranApplication.getInstance().getResources().getDimension(R.dimen.ihdaa_background_image_height);

        float ihdaaImageOriginalRatio = (float) ihdaaImageWidth / ihdaaImageHeight;

        if (deviceCurrentRatio > ihdaaImageOriginalRatio) {
            ret_scale = height / ihdaaImageHeight;
        } else if (deviceCurrentRatio < ihdaaImageOriginalRatio) {
            ret_scale = width / ihdaaImageWidth;
        } else {
            ret_scale = height / ihdaaImageHeight;
        }

        return ret_scale;
    }

    /**
     * orientation true makes a horizontal strip: full image width by sub-image thickness. false
     * makes a vertical strip: sub-image thickness by full image height. With width 800, sub width
     * 40 and scale 0.75, a horizontal strip is 600x30. The child must sit in a FrameLayout.
     */
    public void resizePageImage(float scale, int view_id, boolean orientation) {
        ImageView currentImage = (ImageView) findViewById(view_id);

        int ihdaaImageWidth = (int) BayanQuranApplication.getInstance().getResources().getDimension(R.dimen.ihdaa_background_image_width);
        int ihdaaImageHeight = (int) BayanQuranApplication.getInstance().getResources().getDimension(R.dimen.ihdaa_background_image_height);
        int ihdaaSubImageWidth = (int) BayanQuranApplication.getInstance().getResources().getDimension(R.dimen.ihdaa_background_sub_image_width);


        FrameLayout.LayoutParams imageLayout_param = (FrameLayout.LayoutParams) currentImage.getLayoutParams();

        if (orientation) {
            //horizontal
            imageLayout_param.width = (int) (ihdaaImageWidth * scale);
            imageLayout_param.height = (int) (ihdaaSubImageWidth * scale);

            currentImage.setLayoutParams(imageLayout_param);
        } else {
            //vertical
            imageLayout_param.width = (int) (ihdaaSubImageWidth * scale);
            imageLayout_param.height = (int) (ihdaaImageHeight * scale);

            currentImage.setLayoutParams(imageLayout_param);
        }

    }

    /**
     * Lays both editors over the part of a width x height page that region gives as fractions of
     * the page, with the text size as a fraction of the page height.
     */
    public void setTextRegion(int width, int height, RectF region, float textSizeRatio) {
        // Both editors get identical geometry, so the bitmap drawn from renderEditor matches
        // templateEditor. On a 1000x1500 page, region (0.1, 0.2, 0.9, 0.6) with ratio 0.03 gives
        // margins 100 and 300, a size of 800x600 and 45 px text.
        for (EditText editor : new EditText[]{templateEditor, renderEditor}) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) editor.getLayoutParams();
            params.leftMargin = (int) (region.left * width);
            params.topMargin = (int) (region.top * height);
            params.width = (int) (region.width() * width);
            params.height = (int) (region.height() * height);
            params.gravity = Gravity.TOP | Gravity.LEFT;
            editor.setLayoutParams(params);
            editor.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeRatio * height);
        }
    }

    /**
     * Makes the child a square whose side is the corner dimension times scale, truncated. It needs
     * FrameLayout params, as resizePageImage does.
     */
    public void resizeCornerImage(float scale, int view_id) {
        ImageView currentImage = (ImageView) findViewById(view_id);
        int ihdaaCornerImageSize = (int) BayanQuranApplication.getInstance().getResources().getDimension(R.dimen.ihdaa_background_corner_image_size);

        FrameLayout.LayoutParams imageLayout_param = (FrameLayout.LayoutParams) currentImage.getLayoutParams();

        imageLayout_param.width = (int) (ihdaaCornerImageSize * scale);
        imageLayout_param.height = (int) (ihdaaCornerImageSize * scale);

        currentImage.setLayoutParams(imageLayout_param);
    }

    private void initialize(Context context) {
        inflate(context, R.layout.view_ihdaa_template, this);

        pageImage = (ImageView) findViewById(R.id.ihdaaImage);
        templateEditor = (EditText) findViewById(R.id.ihdaaTemplateEditor);
        renderEditor = (EditText) findViewById(R.id.ihdaaRenderEditor);
        templateEditor.setHint(Strings.Gift.GIFT_TEXT_PLACEHOLDER.value());
        // The first touch clears the placeholder hint, and nothing in this class sets it again.
        templateEditor.setOnTouchListener(new HintClearingTouchListener(this));

        NinePatchDrawable background = null;

        // Only tablets hosted in an Activity get a nine-patch sized from the display's
        // diagonal. Every other case uses the default nine-patch.
        if ((context instanceof Activity) && UiUtils.isTablet()) {
            Activity activity = (Activity) context;
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();

            Size ihdaaRectangle = new Size(displayMetrics.widthPixels, displayMetrics.heightPixels);
            // The nine-patch is sized from the diagonal of the full display size in pixels, not
            // from this view's size.
            background = UiUtils.createNinePatch(DimenUtils.diagonalInches(ihdaaRectangle));
        } else {
            background = UiUtils.createDefaultNinePatch();
        }

        pageImage.setBackground(background);
    }

    /**
     * Returns false, so the editor still handles the touch itself: focus, cursor placement and the
     * keyboard.
     */
    public static final class HintClearingTouchListener implements View.OnTouchListener {
        final IhdaaTemplatePageView pageView;

        public HintClearingTouchListener(IhdaaTemplatePageView pageview) {
            this.pageView = pageview;
        }

        @Override
        public final boolean onTouch(View view, MotionEvent motionevent) {
            pageView.templateEditor.setHint("");
            return false;
        }
    }
}
