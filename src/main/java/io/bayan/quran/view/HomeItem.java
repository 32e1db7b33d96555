/*
 * Bottom-bar menu entry that links a title, subtitle, icons and badge count to one ViewMode
 * section. Changes to its badge or its source text are pushed to the app's reader view, when one
 * exists, so the bar can redraw that item. A tap is logged to analytics, and performSelect posts
 * ITEM_SELECT, which QuranView listens for.
 */
package io.bayan.quran.view;

import io.bayan.common.cache.CacheKeyed;
import io.bayan.common.layout.TouchHandler;
import io.bayan.common.graphics.Picture;
import io.bayan.common.text.NamedValue;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;

public final class HomeItem extends TouchHandler implements CacheKeyed {

    public NamedValue subtitle;
    public ViewMode section;

    private Picture iconResource;
    
    public int badgeCount;

    public HomeItem(final NamedValue title, final NamedValue name, final Picture iconResource, Picture selectedIcon, final ViewMode section) {
        super(title, iconResource);
        this.subtitle = name;
        this.iconResource = selectedIcon;
        this.section = section;
    }
    
    /**
     * The page of this item's screen to show, 0 for the first.
     */
    public int position;

    public void setPosition(int value) {
        position = value;
    }

    /**
     * The value is stored before notifying, so the reader view reads the new count in
     * onItemBadgeChanged.
     */
    public void setBadgeCount(int value) {
    	this.badgeCount = value;

        final QuranView view = AppBootstrap.getAppComponent().getReaderView();
        if (view != null) {
            view.onItemBadgeChanged(this);
        }
    }
    
    @Override
	public String getCacheKey() {
		// Keyed by section, so two items for the same ViewMode share one cache key.
		return this.section.getCacheKey();
	}
    
    @Override
    public void setSource(final NamedValue source) {
    	this.source = source;
    	final QuranView view = AppBootstrap.getAppComponent().getReaderView();
        if (view != null) {
            view.onItemChanged(this);
        }
    }

    public final void performSelect() {
        this.post(GestureType.ITEM_SELECT, null);
    }

    /**
     * Analytics runs after the superclass tap handling and tags the source as the bottom bar.
     */
    @Override
    public void onTap() {
        super.onTap();
        
        // analytics
        AnalyticsLogger.logSelectItem(this, AnalyticsListSource.BOTTOM_BAR);
    }


}
