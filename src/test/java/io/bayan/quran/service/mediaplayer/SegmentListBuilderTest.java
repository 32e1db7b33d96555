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
        ApiServer server = ApiServer.start(8089);
        try {
            ServicesTestSupport.freshInstall();
            ServicesTestSupport.signInAsGuest();
            ServicesTestSupport.startReading();
        } finally {
            server.stop();
        }
        List<? extends Entity> segments = SegmentListBuilder.getInstance()
                .buildSegments(Surah.findSurahById(1L), new LongRange(1, 1));
        StringBuilder order = new StringBuilder();
        for (Entity segment : segments) {
            order.append(segment instanceof SyllableSegment ? "s"
                    : !(segment instanceof WordSegmentGroup) ? "w"
                    : ((WordSegmentGroup) segment).getRecitation().getId() == 22L ? "P" : "V");
        }
        // 1:1: four words of 2, 2, 4 and 3 syllables, read in pairs and as one verse
        assertEquals("ssw" + "sswP" + "ssssw" + "ssswPV", order.toString());
    }
}
