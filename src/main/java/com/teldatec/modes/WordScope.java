/*
 * Text units from a syllable up to a whole verse, each paired with an integer code from 1 to 4.
 */
package com.teldatec.modes;

public enum WordScope {
    SYLLABLE(0x00000001),
    ONE_WORD(0x00000002),
    TWO_WORDS(0x00000003),
    VERSE(0x00000004);

    private final int mValue;

    private WordScope(final int value) {
        mValue = value;
    }
}
