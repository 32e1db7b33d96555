/*
 * Permission names used as analytics values, each constant returning its fixed PascalCase
 * reference string from getCacheKey, such as ReadPhoneNumber for READ_PHONE_NUMBER.
 */
package io.bayan.quran.service.analytics;

import io.bayan.common.cache.CacheKeyed;

public enum PermissionType implements CacheKeyed {
    GET_NATIVE_ACCOUNTS("GetNativeAccounts"),
    READ_RECEIVED_SMS("ReadReceivedSms"),
    READ_PHONE_NUMBER("ReadPhoneNumber"),
    RECEIVE_PUSH_NOTIFICATION("ReceivePushNotification");

    @Override
    public final String getCacheKey() {
        return mReferenceName;
    }

    private final String mReferenceName;

    PermissionType(final String referenceName) {
        mReferenceName = referenceName;
    }
}
