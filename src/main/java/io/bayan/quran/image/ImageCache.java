/*
 * Starts background downloads of announcement images into the paths ResourceLocator gives,
 * skipping any image whose file already exists. The raw request writes to a temporary path, and
 * the VideoDownloadCallback wrapped in a CallbackAdapter moves the file into place when it
 * arrives. No follow-up callback is passed, so no caller hears when the image is ready.
 */
package io.bayan.quran.image;

import com.teldatec.download.DownloadManager;

import io.bayan.common.api.callback.CallbackAdapter;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.quran.download.DownloadUrls;
import io.bayan.quran.entity.Announcement;
import io.bayan.quran.media.VideoDownloadCallback;
import io.bayan.quran.resource.ResourceLocator;

import java.io.File;

/**
 * Keeps the downloaded images of the synced items in their local files.
 */
public final class ImageCache {
    private static final ImageCache instance = new ImageCache();

    public static ImageCache getInstance() {
        return instance;
    }

    /**
     * Like the video images: only a missing image downloads; it goes to a ".temp" path and is
     * renamed into place when done.
     */
    public final void downloadAnnouncementImage(Announcement announcement) {
        String imagePath = ResourceLocator.getInstance().getAnnouncementImagePath(announcement);
        // Only the final path is checked, so a leftover temp file does not block a new download,
        // which writes to that same temp path.
        if (!new File(imagePath).exists()) {
            String imageUrl = DownloadUrls.getInstance().getAnnouncementImageUrl(announcement);
            ServiceRegistry.services.getApiRequester().requestRaw(imageUrl, imagePath + ".temp",
                    new CallbackAdapter<String>(new VideoDownloadCallback(DownloadManager.getInstance(), imagePath, null)));
        }
    }
}
