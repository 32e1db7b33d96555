/*
 * Drives a new guest from onboarding to the reader, picks the Video item from the menu of verse
 * 1:1, and follows the list screen that opens instead of a stream. It checks three things: the
 * Download label contrasts with its row, the download puts the preferred-quality file on disk, and
 * a tap on the row's preview starts the video screen on a local file. A local ApiServer on port
 * 8089 answers for the whole test. Shared statics are reset around it, so no user, stage or
 * download manager from another test in this JVM takes part.
 */
package com.teldatec.controllers.gift;

import static com.teldatec.quran.Ui.await;
import static com.teldatec.quran.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.Button;
import android.widget.ListView;
import android.widget.VideoView;

import com.teldatec.controllers.activities.QuranActivity;
import com.teldatec.controllers.activities.VideoListActivity;
import com.teldatec.quran.R;
import com.teldatec.quran.Ui;

import io.bayan.quran.controller.activity.VideoActivity;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.Video;
import io.bayan.quran.resource.Strings;

import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.ApiServer;

/** The videos of a verse, from a new guest's reader, with the server replacement answering. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoListTest {
    /**
     * A new server is started for each test and stopped after it.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Statics are cleared before the server starts, so onboarding below runs as on a new
        // install even when an earlier test in this JVM signed in.
        Ui.resetStatics();
        server = ApiServer.start(8089);
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared again, so the guest made here does not reach the next test.
        Ui.resetStatics();
    }

    @Test
    public void aVersesVideoOpensTheListThatDownloadsAndPlaysAnOwnedVideo() throws Exception {
        QuranActivity quran = Ui.guestToReader("Daily");
        Video video = Video.findById(1L);

        // the verse's video from its menu: a guest may not stream, so the videos list opens, its rows
        // below the notice; Download takes the (free) video and brings its file
        Ui.verseMenuItem(quran, Verse.findByNumber(1, 1), Strings.Video.VIDEO.value());
        // Robolectric records started intents but builds no activity itself, so the list screen is
        // read from the shadow and built by hand.
        Intent opened = shadowOf(quran).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), opened.getComponent().getClassName());
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, opened).setup().get();
        Button download = await(() -> Ui.find(list, Button.class, Strings.Download.DOWNLOAD.value()));
        // its label stands out from the row drawn behind it
        Bitmap shot = BitmapFactory.decodeFile(Ui.picture(list, "videos-download").getPath());
        // The label's pixels are cut from the saved picture at the button's window position. A
        // spread of more than 100 between the highest and lowest red value means text and
        // background differ. For example, white text (red 255) on a row with red 60 spreads 195
        // and passes, while a label drawn in its row's own colour spreads near 0 and fails.
        int[] at = new int[2];
        download.getLocationInWindow(at);
        int[] label = new int[download.getWidth() * download.getHeight()];
        shot.getPixels(label, 0, download.getWidth(), at[0], at[1], download.getWidth(), download.getHeight());
        assertTrue(IntStream.of(label).map(Color::red).max().getAsInt() - IntStream.of(label).map(Color::red).min().getAsInt() > 100);
        tap(list, download);
        // The list keeps more than half of the window's height after the tap.
        assertTrue(Ui.find(list, ListView.class, null).getHeight() > list.getWindow().getDecorView().getHeight() / 2);
        // The supplier gives null, not false, until the preferred-quality file exists, because
        // await stops at the first non-null value.
        await(() -> video.isDownloaded(video.getPreferredQuality()) ? true : null);
        Ui.picture(list, "videos");

        // a tap on its picture plays the downloaded file
        ListView rows = Ui.find(list, ListView.class, null);
        // The preview image in the list's second child is the tap target.
        tap(list, rows.getChildAt(1).findViewById(R.id.image_view_video_preview));
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        VideoActivity playing = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
        // A file: URI shows the player was given the downloaded copy.
        assertTrue(shadowOf((VideoView) playing.findViewById(R.id.video_view)).getVideoURIString().startsWith("file:"));
    }
}
