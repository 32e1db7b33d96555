/*
 * Wraps an image that comes either from a named resource or from a file path, loading its Android
 * drawable on first use and keeping it. Each getDrawable call returns a fresh mutable drawable
 * built from the kept one, tinted when a color is given, except the notice icon, which always
 * comes from UiUtils.
 */
package io.bayan.quran.view.image;

import android.graphics.drawable.Drawable;

import com.teldatec.core.images.BitmapLoader;
import com.teldatec.core.ui.UiUtils;
import io.bayan.android.util.BitmapUtils;

import io.bayan.android.app.BayanApplication;
import io.bayan.android.util.view.ViewUtils;
import io.bayan.common.graphics.Color2;
import io.bayan.common.graphics.Picture;
import io.bayan.common.geometry.Size;
import io.bayan.quran.resource.Icons;

import java.io.File;

public final class DrawableItem extends Picture {

    /**
     * Read only when resourceId is null; exists() checks this file.
     */
    public String filePath;
    public String resourceId;
    public Drawable drawable;

    @Override
    public String getId() {
        return resourceId;
    }

    @Override
    public Size getDimensions() {
        // Loads the drawable first if needed, so dimensions come from its intrinsic size.
        if (drawable == null) {
            getDrawable(null);
        }
        return new Size(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    @Override
    public boolean exists() {
        // Items with no file path count as present.
        return filePath == null ? true : new File(filePath).exists();
    }

    public Drawable getDrawable(Color2 color) {
        if (drawable == null) {
            // The resource name wins over the file path when both are set.
            if (resourceId != null) {
                if (this == Icons.NOTICE_ICON) {
                    drawable = UiUtils.getNoticeIconDrawable();
                } else {
                    drawable = BitmapLoader.getExternalDrawable(BitmapLoader.toVectorResourceName(resourceId));
                }
            } else if (filePath != null) {
                drawable = BitmapUtils.loadBitmapDrawable(BayanApplication.getInstance(), filePath);
            }
        }

        // Building from the constant state and calling mutate gives a drawable whose tint does not
        // change the kept one.
        Drawable drawable = this.drawable.getConstantState().newDrawable().mutate();
        if (this == Icons.NOTICE_ICON) {
            // The notice icon ignores color and is fetched again each time.
            drawable = UiUtils.getNoticeIconDrawable();
        } else if (color != null) {
            drawable = BitmapLoader.tintDrawable(drawable, ViewUtils.toColorInt(color));
        }

        return drawable;
    }
}
