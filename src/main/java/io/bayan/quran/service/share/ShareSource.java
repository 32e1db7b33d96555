/*
 * Names where shared content comes from, and each constant returns its label, for example "Verse
 * Content", as its cache key.
 */
package io.bayan.quran.service.share;

import io.bayan.common.cache.CacheKeyed;

public enum ShareSource implements CacheKeyed
{
    APP("App"),
    NOTE("Note"),
    VERSE("Verse"),
    VERSE_CONTENT("Verse Content"),
    WORD_CONTENT("Word Content");

    ShareSource(String value)
    {
        mValue = value;
    }

    @Override
    public final String getCacheKey()
    {
        return mValue;
    }

    private final String mValue;
}
