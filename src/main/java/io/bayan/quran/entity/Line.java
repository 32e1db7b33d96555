/*
 * Declares Line with no members; everything comes from LineEntity.
 */
package io.bayan.quran.entity;

import io.bayan.quran.entity.base.LineEntity;

public class Line extends LineEntity {

}
