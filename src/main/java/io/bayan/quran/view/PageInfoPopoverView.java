/*
 * Builds a page-info popover made of a rounded body holding page, surah and part text, with a
 * right-pointing triangle arrow joined to its right edge and centered vertically. All sizing is
 * done once, in the constructor, from dimension resources in pixels. The arrow bitmap is filled
 * with the same color as the body, so the two read as one shape. The page and trackBound are
 * package-level fields; only trackBound has a setter here.
 */
package io.bayan.quran.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldatec.core.ui.UiUtils;
import com.teldatec.quran.R;

import io.bayan.android.app.BayanApplication;
import io.bayan.android.util.BitmapUtils;
import io.bayan.common.geometry.Size;
import io.bayan.common.range.LongRange;
import io.bayan.quran.entity.Page;

public class PageInfoPopoverView extends FrameLayout {

    private int popoverColor = BayanApplication.getColorById(R.color.popover_page_info_color);
    private RoundedCornerLinearLayout bodyLayout;
    ImageView arrowView;
    TextView partText;
    TextView surahText;
    TextView pageText;

    double popoverWidth;
    double popoverHeight;
    double arrowHeight;
    private double arrowWidth;
    double cornerRadius;

    Page page;
    LongRange trackBound;

    public PageInfoPopoverView(Context context) {
        this(context, null);
    }

    public PageInfoPopoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageInfoPopoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View.inflate(getContext(), R.layout.view_seekbar_popover, this);
        pageText = (TextView) findViewById(R.id.txtViewPage);
        surahText = (TextView) findViewById(R.id.txtViewSurah);
        partText =  (TextView) findViewById(R.id.txtViewPart);
        arrowView = (ImageView) findViewById(R.id.image_view_arrow);
        bodyLayout =  (RoundedCornerLinearLayout) findViewById(R.id.linear_layout_popover_body);

        cornerRadius = BayanApplication.getDimensionById(R.dimen.popover_content_round_value);

        bodyLayout.setBackgroundColor(popoverColor);
        bodyLayout.setCornerRadius(cornerRadius);

        popoverWidth = getResources().getDimension(R.dimen.page_info_popover_width);
        popoverHeight = getResources().getDimension(R.dimen.page_info_popover_height);

        // Rounded up to whole pixels so the arrow bitmap and its margins line up: 10.3 becomes 11.
        arrowHeight = Math.ceil(getResources().getDimension(R.dimen.page_info_popover_arrow_height));
        arrowWidth = Math.ceil(getResources().getDimension(R.dimen.page_info_popover_arrow_width));

        // The body gets the popover width minus the arrow width, so body and arrow together span
        // the popover: a popover 120 pixels wide with an 11-pixel arrow leaves a 109-pixel body.
        FrameLayout.LayoutParams bodyLp = new FrameLayout.LayoutParams((int) (popoverWidth - arrowWidth), (int) (popoverHeight));
        bodyLp.leftMargin = 0;
        bodyLp.topMargin = 0;
        bodyLayout.setLayoutParams(bodyLp);
        bodyLayout.setLeft(0);
        bodyLayout.setTop(0);

        FrameLayout.LayoutParams arrowLp = (LayoutParams) arrowView.getLayoutParams();
        // The arrow starts where the body ends, at 109 in that example.
        arrowLp.leftMargin = bodyLp.leftMargin + bodyLp.width;
        // Centers the arrow vertically: a 40-pixel popover with a 12-pixel arrow gives a top
        // margin of 14.
        arrowLp.topMargin = (int) (popoverHeight / 2 - arrowHeight / 2);

        arrowView.setLayoutParams(arrowLp);

        // Drawn in popoverColor so it blends with the body's background.
        Bitmap arrow = BitmapUtils.drawShape(new Size(arrowWidth, arrowHeight), popoverColor, BitmapUtils.ShapeType.TRIANGLE_RIGHT);

        arrowView.setImageBitmap(arrow);

        pageText.setTypeface(UiUtils.getCustomFont());
        surahText.setTypeface(UiUtils.getCustomFont());
        partText.setTypeface(UiUtils.getCustomFont());
    }

    public void setTrackBound(LongRange trackBound) {
        this.trackBound = trackBound;
    }

}
