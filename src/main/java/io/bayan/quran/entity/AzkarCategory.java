/*
 * A fixed set of ten supplication categories, each pairing a numeric id with an Arabic display
 * title. getId exposes the id through the ReferenceNamed contract, fromId maps a stored id back to
 * its constant, and all lists every constant in declaration order.
 */
package io.bayan.quran.entity;

import io.bayan.common.entity.ReferenceNamed;

import java.util.Arrays;
import java.util.List;

public enum AzkarCategory implements ReferenceNamed {
    MORNING(1, "أذكار الصباح"),
    EVENING(2, "أذكار المساء"),
    PRAYER(3, "أذكار الصلاة"),
    AFTER_PRAYER(4, "أذكار بعد الصلاة"),
    SLEEP(5, "أذكار النوم"),
    FROM_QURAN(6, "أدعية من القرآن"),
    FROM_SUNNAH(7, "أدعية من السنة"),
    RUQIA_QURAN(8, "الرقية بالقرآن"),
    RUQIA_SUNNAH(9, "الرقية بالسنة"),
    MISC(10, "أذكار متفرقة");
    private final int mValue;
    /**
     * This field is public, so callers read the title directly; there is no getter for it.
     */
    public final String mTitle;

    AzkarCategory(final int value, final String title) {
        mValue = value;
        mTitle = title;
    }

    @Override
    public final long getId() {
        return mValue;
    }
    /**
     * Ids 1 to 10 map to constants, and any other id returns null, so callers must check the
     * result. The long is cast to int first, so 4294967297 wraps to 1 and yields MORNING.
     */
    public static AzkarCategory fromId(final long id) {
        AzkarCategory result = null;
        switch ((int) id) {
            case 1:
                result = MORNING;
                break;
            case 2:
                result = EVENING;
                break;
            case 3:
                result = PRAYER;
                break;
            case 4:
                result = AFTER_PRAYER;
                break;
            case 5:
                result = SLEEP;
                break;
            case 6:
                result = FROM_QURAN;
                break;
            case 7:
                result = FROM_SUNNAH;
                break;
            case 8:
                result = RUQIA_QURAN;
                break;
            case 9:
                result = RUQIA_SUNNAH;
                break;
            case 10:
                result = MISC;
                break;
        }
        return result;
    }

    /**
     * The list wraps a fresh values() array and has a fixed size, so add or remove throw
     * UnsupportedOperationException.
     */
    public static List<AzkarCategory> all() {
        return Arrays.asList(values());
    }
}
