/*
 * Two bookmark kinds, page and verse, keyed by ids 1 and 2; fromId and fromValue both resolve an
 * id back to its constant.
 */
package io.bayan.quran.entity;

import io.bayan.common.entity.ReferenceNamed;

public enum BookmarkType implements ReferenceNamed {
    PAGE_BOOKMARK(1),
    VERSE_BOOKMARK(2);

    /**
     * This field is public, so callers can read the id without going through getId.
     */
    public final int mValue;

    BookmarkType(final int value) {
        mValue = value;
    }

    @Override
    public final long getId() {
        return mValue;
    }

    /**
     * The long is narrowed to int before the lookup, so only its low 32 bits count.
     */
    public static BookmarkType fromId(final long id) {
        return fromValue((int) id);
    }

    /**
     * Returns null for any value other than 1 or 2.
     */
    public static BookmarkType fromValue(final int value) {
        BookmarkType bookmarkType = null;
        switch (value) {
            case 1:
                bookmarkType = PAGE_BOOKMARK;
                break;
            case 2:
                bookmarkType = VERSE_BOOKMARK;
                break;
        }
        return bookmarkType;
    }
}
