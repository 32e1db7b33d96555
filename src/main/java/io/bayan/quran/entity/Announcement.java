/*
 * Fetches announcements through the announcement service, saves each one into the entity store and
 * starts an image download for those that have an image, then reports to an optional callback.
 * getActive reads back only the announcements whose start/end window contains the current moment.
 */
package io.bayan.quran.entity;

import io.bayan.common.api.ApiException;
import io.bayan.common.api.ApiResponse;
import io.bayan.common.api.callback.EntityCallback;
import io.bayan.common.callback.VoidCallback;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.annotations.CacheOptions;
import io.bayan.common.util.ListUtils;
import io.bayan.common.sql.QueryBuilder;
import io.bayan.common.entity.EntityStore;
import io.bayan.quran.entity.base.AnnouncementEntity;
import io.bayan.quran.image.ImageCache;
import io.bayan.quran.service.announcement.AnnouncementService;

import java.util.Date;
import java.util.List;

@CacheOptions(size = Integer.MAX_VALUE)
public class Announcement extends AnnouncementEntity {

    /**
     * Sync all announcements
     */
    public static void syncAnnouncements(final VoidCallback callback) {
        AnnouncementService announcementSyncApi = AnnouncementService.getInstance();
        announcementSyncApi.loadAnnouncements(new EntityCallback() {

            @Override
            public void onSuccess(ApiResponse result) {

                ApiResponse response = result;
                // Entities are read from the "announcements" key of the response. An empty or
                // missing list saves nothing, but the callback still gets onSuccess.
                List<Announcement> announcements = response.getEntityList(Announcement.class, "announcements");
                if (ListUtils.isNotEmpty(announcements)) {

                    for (Announcement announcement : announcements) {

                        // Store the entity into entity store
                        announcement.save(Entity.EMPTY);
                        if (announcement.hasImage()) {

                            // Download the image into the cache
                            ImageCache.getInstance().downloadAnnouncementImage(announcement);
                        }
                    }
                }

                // The callback may be null; in that case the result is dropped.
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(ApiException ex) {
                ApiException error = ex;
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Find all currently active announcements
     *
     * @return List of active announcements
     */
    public static List<Announcement> getActive() {
        // Both comparisons are strict, so an announcement whose startDate or endDate equals this
        // instant is left out. Ordering by endDate lists the soonest-ending ones first.
        Date current = new Date();
        QueryBuilder builder = QueryBuilder.select()
                .from(Announcement.class.getSimpleName())
                .where().addCondition(QueryBuilder.ComparisonOperator.LESS_THAN, "startDate", current).and()
                .addCondition(QueryBuilder.ComparisonOperator.GREATER_THAN, "endDate", current)
                .orderBy("endDate");

        return EntityStore.getInstance().query(Announcement.class, builder);
    }

}
