/*
 * Entity whose behavior all comes from its base class.
 */
package io.bayan.quran.entity;

import io.bayan.quran.entity.base.RecitationSurahMediaQualityEntity;

public class RecitationSurahMediaQuality extends RecitationSurahMediaQualityEntity
{
}
