package io.bayan.quran.entity;

import io.bayan.common.cache.CacheKeyed;
import io.bayan.common.entity.annotations.CacheOptions;
import io.bayan.common.hittest.IndexedPoint;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.base.WordEntity;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Represents a word entity.
 */
@CacheOptions(size = 600)
public class Word extends WordEntity implements CacheKeyed {
    /**
     * The word segments represented as indexed two dimensional points.
     */
    private final List<IndexedPoint> segments2 = new ArrayList<>();

    /**
     * @return the rendered output as an array of segments
     */
    public final List<IndexedPoint> getSegments() {
        // Locking the list keeps concurrent callers from decoding and appending segments twice.
        synchronized (this.segments2) {
            // An empty list means not yet decoded, so a word with no glyph data is decoded again
            // on every call.
            if (this.segments2.isEmpty()) {
                List<IndexedPoint> segPoints = new LinkedList<>();

                try {
                    byte[] rawGlyphs = this.getRenderedGlyphs();
                    if (null != rawGlyphs && rawGlyphs.length > 0) {
                        ByteArrayInputStream bais = new ByteArrayInputStream(rawGlyphs);
                        DataInputStream dis = new DataInputStream(bais);
                        // Each record is three big-endian shorts, 6 bytes, so trailing bytes under
                        // 6 are ignored; e.g. 20 bytes give 3 records.
                        int maxIter = rawGlyphs.length / 6;
                        for (int i = 0; i < maxIter; i++) {
                            short idx = dis.readShort();
                            // Coordinates are stored in hundredths, e.g. 1250 becomes 12.5.
                            double x = dis.readShort() / 100.0;
                            double y = dis.readShort() / 100.0;
                            segPoints.add(new IndexedPoint(idx, x, y));
                        }
                        // Points are added only after the whole buffer decodes, so a failed read
                        // leaves the list empty.
                        this.segments2.addAll(segPoints);
                    }
                } catch (IOException e) {
                    Logger.errorException(e);
                }
            }
            return this.segments2;
        }
    }

    /**
     * @return the rendered width divided by 100
     */
    public final double getScore() {
        return this.getRenderedWidth() / 100.0;
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Word) {
            Word word = (Word) o;
            return (null != word) && (this.getId() == word.getId());
        }
        return false;
    }

    /**
     * Checks the word's stored verse id against the given verse.
     *
     * @param verse the verse that contains this word
     * @return true if this word belongs to verse.
     */
    public final boolean belongsToVerse(Verse verse) {
        // Compares the raw verseId field, so the verse entity need not be loaded; a missing field
        // reads as 0.
        return null != verse && verse.getId() == this.getLong("verseId", 0L);
    }

    /**
     * Checks if this word's id is after word's id
     *
     * @param word the other word to compare
     * @return true if succeeds
     */
    public final boolean isAfter(Word word) {
        // A null word counts as before this one, so the result is true.
        return word == null || this.getId() > word.getId();
    }

    /**
     * Gets the word unique identifiable key.
     *
     * @return a string representation of the word.
     */
    @Override
    public final String getCacheKey() {
        // Loads the verse and surah to build the key, e.g. "Word-2:255:1234" for word id 1234.
        return String.format(Locale.US, "Word-%d:%d:%d",
                getVerse().getSurah().getNumber(),
                getVerse().getNumber(),
                getId());
    }
}
