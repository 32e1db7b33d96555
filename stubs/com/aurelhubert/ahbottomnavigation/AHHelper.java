// Stand-in for com.aurelhubert.ahbottomnavigation.AHHelper (AHBottomNavigation 2.1.0; its aar is
// served but keeps the item fields private and names refresh() differently): only the member the app
// calls.
package com.aurelhubert.ahbottomnavigation;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

public final class AHHelper {
    private AHHelper() {}

    /** Returns the drawable tinted with color: in place with a color filter when forceTint, else a tinted wrapper. */
    public static Drawable getTintDrawable(Drawable drawable, int color, boolean forceTint) {
        if (forceTint) {
            drawable.clearColorFilter();
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawable.invalidateSelf();
            return drawable;
        }
        Drawable wrapDrawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(wrapDrawable, color);
        return wrapDrawable;
    }
}
