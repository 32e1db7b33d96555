/*
 * Rendered syllable that also gives its start and end percents as fractions, so 25 becomes 0.25.
 */
package io.bayan.quran.entity;

import io.bayan.quran.entity.base.RenderedSyllableEntity;

public class RenderedSyllable extends RenderedSyllableEntity
{
    public final double getStartFraction()
    {
        return getStartPercent() / 100.0;
    }

    public final double getEndFraction()
    {
        return getEndPercent() / 100.0;
    }
}
