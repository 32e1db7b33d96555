/*
 * Drives an Android TextView from a text frame model. The setters for text, color, gravity, size,
 * line count and typeface each post their change to the UI thread. measureText2 works on the
 * calling thread from the model's text and size, a StaticLayout and font metrics. The allCaps flag
 * links these paths so that measurement upper-cases text as the view shows it. Font type and style
 * live in the TextView2 frame, and setting one reads the other back before applyTypeface builds
 * the pair.
 */
package io.bayan.quran.view.component;

import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.teldatec.core.ui.UiUtils;

import io.bayan.android.util.view.ViewUtils;
import io.bayan.common.layout.Frame;
import io.bayan.common.graphics.Color2;
import io.bayan.common.graphics.FontStyle;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.layout.linear.CompactHost;
import io.bayan.common.layout.linear.TextView2;
import io.bayan.common.geometry.Size;
import io.bayan.common.util.StringUtils;
import io.bayan.common.util.Units;

public class TextComponent extends BasePresenter implements CompactHost {
    /**
     * True when the view shows its text through an all-caps transformation; measureText2 reads it
     * and setHtmlText clears it.
     */
    protected boolean allCaps;

    @Override
    public View getView() {
        return getTextView();
    }

    @Override
    public Object getData() {
        return getTextView();
    }

    public TextComponent(View view) {
        super(view);
        this.resetPadding();

        // Detected once, from the transformation method the view has at construction.
        allCaps = getTextView().getTransformationMethod() instanceof android.support.v7.text.AllCapsTransformationMethod;

        getTextView().setTypeface(Typeface.DEFAULT);
    }

    public TextView getTextView() {
        return (TextView) super.getView();
    }

    @Override
    public final void setText2(final String text) {
        io.bayan.android.util.mainthread.MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                // Calls setText only when the shown text differs as a plain string from the new
                // one, so identical text causes no relayout.
                if (!StringUtils.equals(getTextView().getText().toString(), text)) {
                    getTextView().setText(text);
                }
            }
        });
    }

    @Override
    public final void setHtmlText(final String htmlText) {
        // Cleared on the calling thread before posting, so a measurement taken right after this
        // call no longer upper-cases.
        allCaps = false;
        io.bayan.android.util.mainthread.MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                getTextView().setText(ViewUtils.fromHtml(htmlText));
                getTextView().setAllCaps(allCaps);
            }
        });
    }

    @Override
    public final void setTextColor2(final Color2 color) {
        io.bayan.android.util.mainthread.MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                int androidColor = android.graphics.Color.argb(color.alpha,
                        color.red, color.green, color.blue);

                getTextView().setTextColor(androidColor);
            }
        });
    }

    @Override
    public void setGravity2(final int mode) {
        io.bayan.android.util.mainthread.MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                // MODE_TWO centers for any frame. MODE_THREE and all other modes change gravity
                // only when the frame is a TextView2, aligning to the end or the start and
                // centering vertically.
                switch (mode) {
                    case ModeFlags.MODE_TWO:
                        getTextView().setGravity(Gravity.CENTER);
                        break;
                    case ModeFlags.MODE_THREE:
                        Frame layoutView = getFrame();

                        if (layoutView instanceof TextView2) {
                            // From API 17 on, END and START follow the layout direction
                            // and flip in RTL. Before it, RIGHT and LEFT stay absolute.
                            if (android.os.Build.VERSION.SDK_INT >= 17) {
                                getTextView().setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                            } else {
                                getTextView().setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                            }
                        }

                        break;
                    default:
                        layoutView = getFrame();
                        if (layoutView instanceof TextView2) {
                            if (android.os.Build.VERSION.SDK_INT >= 17) {
                                getTextView().setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                            } else {
                                getTextView().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                            }
                        }
                        break;
                }
            }
        });
    }

    @Override
    public final void setTextSize2(final double fontSize) {
        io.bayan.android.util.mainthread.MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                // COMPLEX_UNIT_PX takes fontSize as raw pixels, with no scaling for density or the
                // user's font size setting.
                getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) fontSize);
            }
        });
    }

    @Override
    public final void setFontStyle(int fontStyle) {
        // The frame must be a TextView2, or this cast throws.
        applyTypeface(((TextView2) getFrame()).getFontType(), fontStyle);
    }

    @Override
    public void setMaxLines2(final int maxLines) {
        io.bayan.android.util.mainthread.MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                // Any value of 1 or less, including 0 and negatives, means a single line cut with
                // an ellipsis at the end.
                if (maxLines > 1) {
                    getTextView().setSingleLine(false);
                    getTextView().setMaxLines(maxLines);
                } else {
                    getTextView().setMaxLines(1);
                    getTextView().setSingleLine();
                    getTextView().setEllipsize(TextUtils.TruncateAt.END);
                }
            }
        });
    }

    @Override
    public final Size measureText2(double maxWidth) {
        // A non-positive width returns a zero size before the frame is read.
        if (maxWidth <= 0) {
            return Size.ZERO;
        }

        // The frame must be a TextView2; its text, text size and alignment feed the measurement.
        TextView2 model = (TextView2) getFrame();

        String text = model.getText();
        if (allCaps) {
            text = text.toUpperCase();
        }

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize((float) ((TextView2) getFrame()).getTextSize());
        textPaint.setTypeface(getTextView().getTypeface());

        // Wraps at maxWidth truncated to int, with a spacing multiplier of 1, no added spacing and
        // font padding included. MODE_TWO centers the lines; any other mode uses normal alignment.
        StaticLayout staticLayout = new StaticLayout(text, textPaint, (int) maxWidth,
                model.getAlignment() == ModeFlags.MODE_TWO ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);

        // maxHeight holds the text's single-line width, measured with the view's own paint, plus
        // Units.scale(3); it becomes the width of the result.
        double maxHeight = getTextView().getPaint().measureText(text) + Units.scale(3);
        // The gap between the font's ascent and its top, rounded up. Example: an ascent of -28.3
        // and a top of -31.7 give 3.4, so the margin is 4.
        double margin = Math.ceil(Math.abs(Math.abs(textPaint.getFontMetrics().ascent) - Math.abs(textPaint.getFontMetrics().top)));

        // The width is the smaller of the single-line width and maxWidth: with maxWidth 150 and a
        // single-line width of 200, it is 150. The height adds the descent and the margin to the
        // layout height.
        return new Size(Math.min(maxHeight, maxWidth), staticLayout.getHeight() + textPaint.getFontMetrics().descent + margin);
    }

    @Override
    public final void setFontType(int fontType) {
        // Keeps the frame's current style and changes only the font type.
        applyTypeface(fontType, ((TextView2) getFrame()).getFontStyle());
    }

    @Override
    protected Size createDefaultSize() {
        return measureContent();
    }

    private void applyTypeface(int fontType, int fontStyle) {
        final int typefaceStyle;
        // Any style other than the three listed maps to NORMAL.
        switch (fontStyle) {
            case FontStyle.BOLD:
                typefaceStyle = Typeface.BOLD;
                break;
            case FontStyle.ITALIC:
                typefaceStyle = Typeface.ITALIC;
                break;
            case FontStyle.BOLD_ITALIC:
                typefaceStyle = Typeface.BOLD_ITALIC;
                break;
            default:
                typefaceStyle = Typeface.NORMAL;
        }

        final Typeface typeface;
        // An unknown font type keeps the view's current typeface, read here on the calling thread.
        switch (fontType) {
            case TextView2.FontType.DEFAULT:
                typeface = Typeface.DEFAULT;
                break;

            case TextView2.FontType.CUSTOM:
                typeface = UiUtils.getCustomFont();
                break;

            default:
                typeface = getTextView().getTypeface();
        }

        // Only setTypeface is posted. TextView synthesizes bold or slant when the typeface lacks
        // the requested style.
        io.bayan.android.util.mainthread.MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                getTextView().setTypeface(typeface, typefaceStyle);
            }
        });
    }
}
