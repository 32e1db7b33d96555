package io.bayan.quran.service.billing;

import io.bayan.common.entity.ReferenceNamed;

/**
 * List of different product types (e.g. application, books, audio)
 */
public enum ProductType implements ReferenceNamed {

    /**
     * Books that contain only words
     */
    WORD_BOOK(0x1),

    /**
     * Books that are linked to the verses
     */
    VERSE_BOOK(0x2),

    /**
     * Audio recitations
     */
    RECIATION(0x3),

    /**
     * Application
     */
    APP(0x5),

    /**
     * A pack of products
     */
    PRODUCT_PACK(0x6),

    /**
     * Subscription to a service
     */
    SUBSCRIPTION(0x7),

    /**
     * Video
     */
    VIDEO(0x8);

    /**
     * Ids are not contiguous: there is no type with id 4, so ids cannot be used as array indexes.
     */
    private final int mValue;

    /**
     * Gets the reference name value from its long value.
     * Unknown ids map to WORD_BOOK.
     * @param id    The long value of the reference name
     * @return      The enum value
     */
    public static ProductType fromId(long id) {
        ProductType result;
        // The long is cast to int before matching, so values beyond int range wrap first and
        // usually end in the default.
        switch ((int) id) {
            case 0x2:
                result = VERSE_BOOK;
                break;
            case 0x3:
                result = RECIATION;
                break;
            case 0x5:
                result = APP;
                break;
            case 0x6:
                result = PRODUCT_PACK;
                break;
            case 0x7:
                result = SUBSCRIPTION;
                break;
            case 0x8:
                result = VIDEO;
                break;
            // Every unknown id, including 0 and 4, becomes WORD_BOOK, so a lookup never returns
            // null.
            default:
                result = WORD_BOOK;
                break;
        }
        return result;
    }

    ProductType(int value) {
        mValue = value;
    }

    @Override
    public final long getId() {
        // Returns the int id widened to long, so fromId(getId()) gives back the same constant.
        return mValue;
    }
}
