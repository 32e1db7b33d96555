/*
 * Enumerates the two user roles. Each carries a numeric id, exposed through getId, and a reference
 * name, exposed as the cache key.
 */
package io.bayan.quran.user;

import io.bayan.common.cache.CacheKeyed;
import io.bayan.common.entity.ReferenceNamed;

import java.util.EnumSet;

public enum UserRole implements CacheKeyed, ReferenceNamed {
    GUEST(1, "Guest"),
    REGULAR(2, "Regular");

    private final int mValue;
    private final String mReferenceName;

    /**
     * Maps a stored id back to a role and returns null for any other value. The id is cast to int
     * first, so 4294967297 wraps to 1 and yields GUEST.
     */
    public static UserRole fromId(long id)
    {
        switch ((int) id)
        {
            case 1:
                return GUEST;

            case 2:
                return REGULAR;

            default:
                return null;
        }
    }

    UserRole(int value, String referenceName) {
        mValue = value;
        mReferenceName = referenceName;
    }

    @Override
    public final long getId() {
        return mValue;
    }

    /**
     * Roles are cached under their reference name, such as "Regular", not under their numeric id.
     */
    @Override
    public final String getCacheKey() {
        return mReferenceName;
    }

    private EnumSet<?> mPermissions;
}
