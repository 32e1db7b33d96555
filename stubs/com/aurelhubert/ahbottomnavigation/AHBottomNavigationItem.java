// Stand-in for com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem (AHBottomNavigation 2.1.0;
// served, but there title and titleRes are private, and the app writes them): only the members the app
// uses. A non-zero titleRes wins over title, as in the library.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class AHBottomNavigationItem {
    public String title = "";
    public int titleRes = 0;
    private Drawable drawable;

    public AHBottomNavigationItem(String title, Drawable drawable) {
        this.title = title;
        this.drawable = drawable;
    }

    public String getTitle(Context context) {
        return titleRes != 0 ? context.getString(titleRes) : title;
    }

    /**
     * The context is unused here; the library loads a drawable resource through it when one is
     * set.
     */
    public Drawable getDrawable(Context context) {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
