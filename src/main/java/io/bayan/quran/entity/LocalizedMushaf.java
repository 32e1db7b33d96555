/*
 * Declares LocalizedMushaf with no members; everything comes from LocalizedMushafEntity.
 */
package io.bayan.quran.entity;

import io.bayan.quran.entity.base.LocalizedMushafEntity;

public class LocalizedMushaf extends LocalizedMushafEntity {

}
