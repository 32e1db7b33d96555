/*
 * Recitation kinds with numeric ids, NORMAL being 1 and PHONICS 2; getId returns the id and fromId
 * maps it back.
 */
package io.bayan.quran.service.mediaplayer;

import io.bayan.common.entity.ReferenceNamed;

public enum RecitationType implements ReferenceNamed {
    /**
     * Normal, i.e. Recitation without segmentation
     */
    NORMAL(1),

    /**
     * Phonics segmentation
     */
    PHONICS(2);


    public static RecitationType fromId(long id) {
        RecitationType recitationType;
        switch ((int) id) {
            case 1:
                recitationType = NORMAL;
                break;
            case 2:
                recitationType = PHONICS;
                break;
            // Any id other than 1 or 2, including values altered by the int cast, yields NORMAL.
            default:
                recitationType = NORMAL;
        }
        return recitationType;
    }



    private final int mValue;

    RecitationType(int value) {
        mValue = value;
    }

    @Override
    public long getId() {
        return mValue;
    }
}
