/*
 * Gives a word its box on the page and two lazily built lists: glyph segment points from the word
 * itself and syllable boxes from rendered syllables in the entity store. create picks a subtype by
 * word type, layout code assigns bounds later, and each lazy list is filled once under its own
 * lock and then reused. Syllable boxes come from the bounds at the first getSyllables call, so
 * that call has to come after bounds are set.
 */
package io.bayan.quran.layout.word;

import com.google.j2objc.annotations.Weak;

import io.bayan.common.entity.EntityStore;
import io.bayan.common.entity.EntityMode;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.hittest.FontPoint;
import io.bayan.common.hittest.IndexedPoint;
import io.bayan.common.hittest.Placement;
import io.bayan.quran.entity.RenderedSyllable;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.Syllable;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.Word;
import io.bayan.quran.entity.WordType;
import io.bayan.quran.layout2.LineItem;
import io.bayan.quran.layout2.SurahHeaderItem;
import io.bayan.quran.layout2.SurahWord;
import io.bayan.quran.layout2.VerseBlock;
import io.bayan.quran.layout2.VerseWord;
import io.bayan.quran.layout2.WordBox;
import io.bayan.quran.layout2.WordItem;

import java.util.ArrayList;
import java.util.List;

public class WordLayout extends Placement {
    /**
     * Both back-references are marked weak for j2objc, so translated Objective-C code does not
     * retain them.
     */
    @com.google.j2objc.annotations.Weak
    public VerseBlock surahInfo;
    @Weak
    public LineItem segment;
    private final List<FontPoint> blocks = new ArrayList<FontPoint>();
    public Bounds bounds;
    private final List<SyllableLayout> syllableLayouts = new ArrayList<>();

    /**
     * Verse numbers, hizb symbols, basmalah, surah headers and sajdah symbols each map to their
     * own subtype; any other type, normal words included, gets a plain WordLayout.
     */
    public static WordLayout create(Word word, Verse verse, Surah surah) {
        WordLayout layout;
        switch (word.getWordType()) {
            case VERSE_NUMBER:
                layout = new VerseWord(word, verse);
                break;
            case HIZB_SYMBOL:
                layout = new WordItem(word);
                break;
            case BASMALAH:
                layout = new SurahHeaderItem(word, surah);
                break;
            case SURAH_HEADER:
                layout = new SurahWord(word, surah);
                break;
            case SAJDAH_SYMBOL:
                layout = new WordBox(word);
                break;
            default:
                layout = new WordLayout(word);
                break;
        }

        return layout;
    }

    @Override
    public final Bounds toLayout() {
        return bounds;
    }

    protected Word word;

    protected WordLayout(Word word) {
        super();
        this.word = word;
    }


    public final Word getWord() {
        return word;
    }

    public final List<FontPoint> getBlocks() {
        // Filled only by a call that finds the list empty, with one FontPoint per word segment;
        // the same list instance is returned on every call.
        synchronized (blocks) {
            if (blocks.isEmpty()) {
                List<IndexedPoint> segments = word.getSegments();
                for (IndexedPoint indexedPoint : segments) {
                    FontPoint fontPoint = new FontPoint(indexedPoint);
                    blocks.add(fontPoint);
                }
            }
            return blocks;
        }

    }

    public final boolean isUpperSymbol() {
        return word.getWordType() == WordType.UPPER_SYMBOL;
    }

    public final WordType getType() {
        return word.getWordType();
    }





    public final List<SyllableLayout> getSyllables() {
        // Each syllable box covers its start-to-end fraction of the word's width at full word
        // height; bounds at x 100 and width 50 with fractions 0.2 to 0.6 give x 110 and width 20.
        // Later bounds changes are not reflected, and an empty result is queried again on the next
        // call.
        synchronized (syllableLayouts) {
            if (syllableLayouts.isEmpty()) {
                final Word word = this.word;
                List<RenderedSyllable> renderedSyllables = EntityStore.getInstance().findJoined(RenderedSyllable.class, Syllable.class,
                        EntityMode.SECOND, "wordId", word.getId());
                EntityStore.getInstance().loadByReferences(renderedSyllables, "syllableId", Syllable.class);
                for (RenderedSyllable renderedSyllable : renderedSyllables) {
                    Bounds bounds = new Bounds(toLayout().getX() + toLayout().getWidth() * renderedSyllable.getStartFraction(), toLayout().getY(),
                            (renderedSyllable.getEndFraction() - renderedSyllable.getStartFraction()) * toLayout().getWidth(), toLayout().getHeight());
                    SyllableLayout syllableLayout = new SyllableLayout(renderedSyllable, bounds);
                    syllableLayouts.add(syllableLayout);
                }

            }
            return syllableLayouts;
        }

    }

    /**
     * Compares each cached layout's underlying syllable with equals and returns the first match,
     * or null.
     */
    public final SyllableLayout findSyllable(Syllable syllable) {
        for (SyllableLayout syllableLayout : getSyllables()) {
            if (syllableLayout.syllable.getSyllable().equals(syllable)) {
                return syllableLayout;
            }
        }
        return null;
    }

}
