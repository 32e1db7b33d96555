/*
 * Builds the phonics segments of single verses and writes them as a string of letters. That lets a
 * test check the order in which syllables, words, word pairs and the whole verse come. The server
 * is needed only while install, sign-in and the reading start run, and the segments are built
 * after it has stopped.
 */
package io.bayan.quran.service.mediaplayer;

import static org.junit.Assert.assertEquals;

import io.bayan.common.entity.Entity;
import io.bayan.common.range.LongRange;
import io.bayan.quran.app.ServicesTestSupport;
import io.bayan.quran.entity.Surah;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/** The phonics segments of a verse, as the phonics player plays them. */
@RunWith(RobolectricTestRunner.class)
public class SegmentListBuilderTest {

    @Test
    public void eachWordFollowsItsSyllablesAndGroupsFollowTheirLastWord() throws Exception {
        // Stopped in finally, so a failed setup step does not leave the server running.
        ApiServer server = ApiServer.start(8089);
        try {
            ServicesTestSupport.freshInstall();
            ServicesTestSupport.signInAsGuest();
            ServicesTestSupport.startReading();
        } finally {
            server.stop();
        }
        // 1:1: four words of 2, 2, 4 and 3 syllables, read in pairs and as one verse
        assertEquals("ssw" + "sswP" + "ssssw" + "ssswPV", order(1L, 1));
        // every sample verse has its segments: 1:2 (3, 3, 2, 5 syllables) and 112:1 (1, 2, 2, 3)
        assertEquals("sssw" + "ssswP" + "ssw" + "ssssswPV" + " " + "sw" + "sswP" + "ssw" + "ssswPV",
                order(1L, 2) + " " + order(112L, 1));
    }

    /** The verse's segments as letters: s syllable, w word, P word pair, V verse. */
    private static String order(long surah, int verse) {
        // Each call covers a single verse, from verse to verse in the given surah.
        List<? extends Entity> segments = SegmentListBuilder.getInstance()
                .buildSegments(Surah.findSurahById(surah), new LongRange(verse, verse));
        StringBuilder order = new StringBuilder();
        for (Entity segment : segments) {
            // Syllables are s, and any segment that is not a WordSegmentGroup is w. A group on
            // recitation 22 is a pair, P, and any other group is the verse, V.
            order.append(segment instanceof SyllableSegment ? "s"
                    : !(segment instanceof WordSegmentGroup) ? "w"
                    : ((WordSegmentGroup) segment).getRecitation().getId() == 22L ? "P" : "V");
        }
        return order.toString();
    }
}
