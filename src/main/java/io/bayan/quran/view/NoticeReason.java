/*
 * Reasons a notice may be shown, each with a numeric id and a reference name used as its cache
 * key.
 */
package io.bayan.quran.view;

import io.bayan.common.cache.CacheKeyed;
import io.bayan.common.entity.ReferenceNamed;

/**
 * Reason for displaying a notice.
 */
public enum NoticeReason implements CacheKeyed, ReferenceNamed {

    SHARE_APP(1, "ShareApp"),
    LOCATION_DISABLED(2, "LocationDisabled"),
    LOCATION_PERMISSION_DENIED(4, "LocationPermissionDenied"),
    PUSH_NOTIFICATION_DISABLED(3, "PushNotificationDisabled");

    private final int mValue;
    private final String mReferenceName;

    NoticeReason(final int value, final String referenceName) {
        mValue = value;
        mReferenceName = referenceName;
    }

    /**
     * Ids are set explicitly and do not follow declaration order: PUSH_NOTIFICATION_DISABLED is 3
     * but is declared after LOCATION_PERMISSION_DENIED, which is 4.
     */
    @Override
    public long getId() {
        return mValue;
    }

    @Override
    public String getCacheKey() {
        return mReferenceName;
    }
}
