/*
 * Location entity whose default is the stored row with id 1.
 */
package io.bayan.quran.entity;

import io.bayan.quran.entity.base.LocationEntity;

public class Location extends LocationEntity {

    public static Location getDefault() {
        return findById(1);
    }

}
