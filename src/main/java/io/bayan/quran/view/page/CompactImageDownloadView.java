/*
 * Image download view that switches its content to download slot MODE_TWO right after the parent
 * sets MODE_ONE.
 */
package io.bayan.quran.view.page;

import io.bayan.quran.view.content.DownloadableContentView;

public final class CompactImageDownloadView extends ImageDownloadView {

    public CompactImageDownloadView(final DownloadableContentView contentView) {
        super(contentView);
        setMode(DownloadMode.MODE_TWO);
    }
}
