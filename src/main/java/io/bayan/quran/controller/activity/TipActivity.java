/*
 * Shows a text tip in a TextView created in code. measureTip lets a caller size the bubble before
 * showing it, using the same text size and padding that onCreate applies, so the measured size
 * matches the view.
 */
package io.bayan.quran.controller.activity;

import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.TextView;

import com.teldatec.components.popover.BasePopoverActivity;

import io.bayan.android.app.BayanApplication;
import io.bayan.common.geometry.Size;

/**
 * A tip bubble ("tipText"). It closes on a touch inside when "hide_on_touch_inside" is set.
 */
public class TipActivity extends BasePopoverActivity {

    public static final int REQUEST_CODE = 2204;

    private static final float TEXT_SIZE_SP = 15f;
    private static final float PADDING_DP = 12f;
    private static final float MAX_WIDTH_DP = 300f;

    /**
     * The bubble size that fits the tip: its text wrapped at most 300dp wide, plus the padding.
     */
    public static Size measureTip(String tip) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTextSize(toPixels(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP));
        int padding = (int) toPixels(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP);
        // Example: where 1dp is 2px, padding is 24px and the text may be 600 - 48 = 552px wide at
        // most.
        int maxTextWidth = (int) toPixels(TypedValue.COMPLEX_UNIT_DIP, MAX_WIDTH_DP) - 2 * padding;
        // Text that would run wider than the limit is capped there, and StaticLayout then wraps it
        // over more lines, which adds to the height.
        int textWidth = Math.min((int) Math.ceil(StaticLayout.getDesiredWidth(tip, paint)), maxTextWidth);
        // The width is at least 1, because an empty tip measures 0 wide.
        StaticLayout layout = new StaticLayout(tip, paint, Math.max(textWidth, 1), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
        return new Size(textWidth + 2 * padding, layout.getHeight() + 2 * padding);
    }

    private static float toPixels(int unit, float value) {
        return TypedValue.applyDimension(unit, value, BayanApplication.getAppResources().getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tipView = new TextView(this);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        int padding = (int) toPixels(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP);
        tipView.setPadding(padding, padding, padding, padding);
        tipView.setText(data.getString("tipText", ""));
        setContentView(tipView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tip closes only when the finger lifts and the extra is set; all other touches go to
        // the superclass.
        if (event.getAction() == MotionEvent.ACTION_UP && data.getBoolean("hide_on_touch_inside", false)) {
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
