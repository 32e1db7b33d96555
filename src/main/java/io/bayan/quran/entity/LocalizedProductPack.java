/*
 * Declares LocalizedProductPack with no members; everything comes from its base entity.
 */
package io.bayan.quran.entity;

import io.bayan.quran.entity.base.LocalizedProductPackEntity;

public class LocalizedProductPack extends LocalizedProductPackEntity {

}
