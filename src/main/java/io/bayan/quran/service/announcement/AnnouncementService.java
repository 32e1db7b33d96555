/*
 * Singleton client for announcements: one method fetches the list with a GET through ApiBase.send,
 * and the other builds the URL of a single announcement.
 */
package io.bayan.quran.service.announcement;

import io.bayan.common.api.HttpMethod;
import io.bayan.common.api.callback.EntityCallback;
import io.bayan.quran.entity.Announcement;
import io.bayan.quran.network.ApiBase;

import java.util.Locale;
import java.util.TreeMap;

public final class AnnouncementService extends ApiBase{
    private static AnnouncementService sInstance = new AnnouncementService();

    public static AnnouncementService getInstance() { return sInstance; }

    private AnnouncementService() {
    }

    public final void loadAnnouncements(final EntityCallback entityCallback) {
        final TreeMap params = new TreeMap();
        this.send("/announcements", params, HttpMethod.GET, entityCallback);
    }

    public final String getAnnouncementUrl(Announcement announcement){
        // The base comes from the service.base.url system property, with a built-in default when
        // it is unset, and the id is appended to it. For example, id 42 gives the base followed by
        // /announcements/42.
        return System.getProperty("service.base.url", "https://api.service.example") + String.format(Locale.ENGLISH, "/announcements/%s", announcement.getId());
    }
}
