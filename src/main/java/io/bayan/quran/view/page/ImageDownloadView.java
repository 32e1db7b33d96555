/*
 * Content block that hosts a DownloadableContentView and forwards its settings to it. setMode
 * passes the mode as the download slot, and setDownloadInfoHidden passes the hidden flag; each
 * value is also kept in a field. Layout is handed entirely to the content view's render. New
 * instances start in MODE_ONE with download info hidden, and isSamePage never matches another
 * block.
 */
package io.bayan.quran.view.page;

import io.bayan.common.callback.VoidCallback;
import io.bayan.common.event.EventBus;
import io.bayan.common.layout.Scene;
import io.bayan.quran.entity.IhdaImage;
import io.bayan.quran.view.content.ContentBlockView;
import io.bayan.quran.view.content.DownloadableContentView;

public class ImageDownloadView extends ContentBlockView {

    /**
     * Integer constants for the download slot handed to the content view.
     */
    public final static class DownloadMode {
        public static final int MODE_ONE = 1;
        public static final int MODE_TWO = 2;

        // Disables constructor
        protected DownloadMode() {
        }

        private static final int[] MODES = {
                MODE_ONE, MODE_TWO
        };

        /**
         * Returns a copy so callers cannot change the shared MODES array.
         */
        public static int[] values() {
            return MODES.clone();
        }
    }

    private int mode;

    private boolean downloadInfoHidden;

    @Override
    public final Scene getView() {
        return (DownloadableContentView) super.getContent();
    }

    /**
     * True when IhdaImage reports no user image; it reads no state of this view.
     */
    public static boolean isImageMissing() {
        return !IhdaImage.hasUserImage();
    }

    /**
     * super must run first, because setMode and setDownloadInfoHidden reach the content through
     * getContent.
     */
    public ImageDownloadView(DownloadableContentView contentView) {
        super(contentView);
        setMode(DownloadMode.MODE_ONE);
        setDownloadInfoHidden(true);
    }

    @Override
    public final boolean isSamePage(ContentBlockView contentBlock) {
        return false;
    }

    /**
     * Stores the flag and pushes it to the content view at once.
     */
    public final void setDownloadInfoHidden(final boolean hidden) {
        this.downloadInfoHidden = hidden;
        ((DownloadableContentView) super.getContent()).setDownloadInfoHidden(hidden);
    }

    /**
     * No range check is done: any int is stored and forwarded as the slot, not only the
     * DownloadMode values.
     */
    public final void setMode(int mode) {
        this.mode = mode;
        ((DownloadableContentView) super.getContent()).setDownloadSlot(mode);
    }

    /**
     * Nothing is laid out here; the content view draws the download prompt.
     */
    @Override
    public void performLayout(VoidCallback callback) {
        ((DownloadableContentView) super.getContent()).render(callback);
    }

    public enum DownloadAction implements EventBus.EventKey {
        USER_SHOULD_SIGNOUT(0);

        DownloadAction(int value) {
        }
    }
}
