package io.bayan.quran.entity;

import io.bayan.common.entity.ReferenceNamed;

/**
 * The type of words.
 */
public enum WordType implements ReferenceNamed {

    /**
     * A normal word.
     */
    NORMAL(1),

    /**
     * A verse-number word.
     */
    VERSE_NUMBER(2),

    /**
     * A hizb symbol word.
     */
    HIZB_SYMBOL(3),

    /**
     * A sajdah symbol word.
     */
    SAJDAH_SYMBOL(4),

    /**
     * An upper symbol word.
     */
    UPPER_SYMBOL(5),

    /**
     * A basmalah word.
     */
    BASMALAH(6),

    /**
     * A surah-header word.
     */
    SURAH_HEADER(7);

    /**
     * The value returned by getId; the cases in fromValue must stay in step with the constructor
     * arguments.
     */
    private final int mValue;

    WordType(int value) {
        this.mValue = value;
    }

    /**
     * Retrieves a word type corresponding to the given identifier.
     *
     * @param id The word type identifier.
     * @return The found word type; {@link #NORMAL} for unknown identifiers.
     */
    public static WordType fromValue(long id) {
        WordType result;
        // The narrowing cast keeps only the low 32 bits, so an id of 4294967298 (2^32 + 2) maps to
        // VERSE_NUMBER.
        switch ((int) id) {
            case 2:
                result = VERSE_NUMBER;
                break;
            case 3:
                result = HIZB_SYMBOL;
                break;
            case 4:
                result = SAJDAH_SYMBOL;
                break;
            case 5:
                result = UPPER_SYMBOL;
                break;
            case 6:
                result = BASMALAH;
                break;
            case 7:
                result = SURAH_HEADER;
                break;

            // 1 and every unrecognised id share this branch, so the method never returns null and
            // never throws.
            case 1:
            default:
                result = NORMAL;
                break;
        }
        return result;
    }

    /**
     * The word type identifier.
     *
     * @return {@link #NORMAL}: 1, {@link #VERSE_NUMBER}: 2, {@link #HIZB_SYMBOL}: 3, {@link #SAJDAH_SYMBOL}: 4,
     * {@link #UPPER_SYMBOL}: 5, {@link #BASMALAH}: 6, {@link #SURAH_HEADER}: 7.
     */
    @Override
    public final long getId() {
        return mValue;
    }
}
