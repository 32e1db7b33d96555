/*
 * Declares Lemma with no members; everything comes from LemmaEntity.
 */
package io.bayan.quran.entity;

import io.bayan.quran.entity.base.LemmaEntity;

public class Lemma extends LemmaEntity {

}
