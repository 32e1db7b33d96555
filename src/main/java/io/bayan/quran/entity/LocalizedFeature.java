/*
 * Declares LocalizedFeature with no members; everything comes from LocalizedFeatureEntity.
 */
package io.bayan.quran.entity;

import io.bayan.quran.entity.base.LocalizedFeatureEntity;

public class LocalizedFeature extends LocalizedFeatureEntity {

}
