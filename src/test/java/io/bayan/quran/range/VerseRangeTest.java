/*
 * Checks VerseRange on real page ranges. contains must bound a walk along Verse.getNext so that
 * the walk yields exactly the page's verses, and it must reject verses outside the page and null.
 * union must reach from the lower start to the higher end, whichever range receives the call.
 */
package io.bayan.quran.range;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.user.LocalSignIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VerseRangeTest {

    @Test
    public void pageRangeHoldsItsVersesAndUnionCoversBothRanges() throws Exception {
        // Page and verse lookups need the session this sets up, with mushaf 1's database in place.
        LocalSignIn.signIn(7L);
        Page page = Page.findById(2L);
        VerseRange range = page.getVerseRange();

        // Walking the range from its start verse gives the page's verses, both ends included.
        List<Verse> walked = new ArrayList<>();
        // The walk stops at the first verse that contains rejects; an end that let one more verse
        // in would add the next page's first verse and break the list equality.
        for (Verse verse = range.getStartVerse(); range.contains(verse); verse = verse.getNext()) {
            walked.add(verse);
        }
        assertEquals(page.getVerses(), walked);
        assertFalse(range.contains(Verse.findById(7L)));
        assertFalse(range.contains(Verse.findById(6231L)));
        // A null verse must be answered with false, not with an exception.
        assertFalse(range.contains(null));

        // The union spans from the lowest start to the highest end, whichever range it is called on.
        VerseRange first = Page.findById(1L).getVerseRange();
        VerseRange last = Page.findById(3L).getVerseRange();
        // Both call orders go through the same checks, so union may not depend on which range
        // receives it.
        for (VerseRange union : new VerseRange[]{first.union(last), last.union(first)}) {
            assertEquals(1L, union.getStartVerse().getId());
            // In this data, pages 1 and 3 together span verses 1 to 6236, and 6226 lies inside
            // that span.
            assertEquals(6236L, union.getEndVerse().getId());
            assertTrue(union.contains(Verse.findById(6226L)));
        }
    }
}
