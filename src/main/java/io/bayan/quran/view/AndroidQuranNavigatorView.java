/*
 * Hosts page views in a frame and routes touches by hand. dispatchTouchEvent offers each event to
 * the children from the topmost down, skipping instant content views, switches and text fields.
 * When no child consumes the event, the frame's normal dispatch runs. Below API level 18 every
 * draw requests another one. BitmapReleaser is a visitor that recycles bitmaps held by content and
 * page views.
 */
package io.bayan.quran.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.teldatec.views.IhdaPageView;

import io.bayan.android.util.view.ViewUtils;

public class AndroidQuranNavigatorView extends FrameLayout {

    public AndroidQuranNavigatorView(Context context) {
        this(context, null);
    }

    public AndroidQuranNavigatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AndroidQuranNavigatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Dispatches a touch event to the children of this view.
     *
     * @param ev The touch event
     * @return true if the event has been consumed, false otherwise
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Go in reverse order to dispatch the touch event to the last view first
        for (int i = getChildCount() - 1; i >= 0; i--) {
            // Skipped children can still get the event from the default dispatch at the end, if no
            // other child consumed it.
            final View veryChild = getChildAt(i);
            if (veryChild instanceof AndroidInstantContentView
                    || veryChild instanceof SwitchCompat
                    || veryChild instanceof EditText) {
                continue;
            }

            // The event is moved into the child's coordinates before dispatch and moved back on
            // both paths, so the next child and the caller see the original location.
            ev.offsetLocation(-veryChild.getX(), -veryChild.getY());
            if (veryChild.dispatchTouchEvent(ev)) {
                ev.offsetLocation(veryChild.getX(), veryChild.getY());
                return true;
            }
            ev.offsetLocation(veryChild.getX(), veryChild.getY());
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Requests another draw after each one, so on these versions the frame redraws
        // continuously.
        if (Build.VERSION.SDK_INT < 18)
            invalidate();
    }

    /**
     * Visits views to free bitmap memory. Content views have their text bitmap recycled and set to
     * null, so their onDraw skips it. IhdaPageView instances have the bitmap behind their image
     * drawable recycled.
     */
    public static final class BitmapReleaser implements ViewUtils.ViewVisitor {

        final AndroidQuranNavigatorView navigatorView;

        public BitmapReleaser(AndroidQuranNavigatorView navigatorView) {
            this.navigatorView = navigatorView;
        }

        @Override
        public final void visit(View view) {
            if (view instanceof AndroidQuranContentView) {
                final AndroidQuranContentView androidQuranContentView =
                        (AndroidQuranContentView)view;
                if (androidQuranContentView.quranContentBitmap != null) {
                    androidQuranContentView.quranContentBitmap.recycle();
                    androidQuranContentView.quranContentBitmap = null;
                }
            } else if (view instanceof IhdaPageView) {
                final IhdaPageView pageView = (IhdaPageView)view;
                if (pageView.pageImage != null) {
                    final Drawable drawable = pageView.pageImage.getDrawable();
                    if (drawable instanceof BitmapDrawable) {
                        final Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                }
            }
        }
    }
}
