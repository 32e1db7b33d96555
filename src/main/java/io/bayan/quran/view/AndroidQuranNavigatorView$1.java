package io.bayan.quran.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.teldatec.views.IhdaPageView;

import io.bayan.android.util.view.ViewUtils;

/**
 * Releases the bitmap memory of page views it visits. After a visit, those views must not draw
 * their old bitmaps again.
 */
public final class AndroidQuranNavigatorView$1 implements ViewUtils.ViewVisitor {

    final AndroidQuranNavigatorView navigatorView;

    public AndroidQuranNavigatorView$1(AndroidQuranNavigatorView navigatorView) {
        this.navigatorView = navigatorView;
    }

    @Override
    public final void visit(View view) {
        if (view instanceof AndroidQuranContentView) {
            final AndroidQuranContentView androidQuranContentView =
                    (AndroidQuranContentView)view;
            if (androidQuranContentView.quranContentBitmap != null) {
                androidQuranContentView.quranContentBitmap.recycle();
                // The field is nulled so onDraw skips the recycled bitmap instead of drawing it.
                androidQuranContentView.quranContentBitmap = null;
            }
        } else if (view instanceof IhdaPageView) {
            final IhdaPageView pageView = (IhdaPageView)view;
            if (pageView.pageImage != null) {
                final Drawable drawable = pageView.pageImage.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    final Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                    if (bitmap != null) {
                        // The recycled bitmap stays attached to the ImageView's drawable, so that
                        // view needs a new image before its next draw.
                        bitmap.recycle();
                    }
                }
            }
        }
    }
}
