/*
 * Wraps the platform slider in a layout frame so the navigator can size and place it. Its
 * package-private setPage passes the current page on to the slider.
 */
package io.bayan.quran.view.navigation;

import io.bayan.common.layout.Frame;
import io.bayan.quran.entity.Page;

/**
 * Frame over the navigator's page slider; the page being read is passed on to the slider.
 */
public final class PageSliderView extends Frame {

    public PageSliderView(PageSliderHost host) {
        super(host);
    }

    final void setPage(Page page) {
        ((PageSliderHost) super.getView()).setPage(page);
    }
}
