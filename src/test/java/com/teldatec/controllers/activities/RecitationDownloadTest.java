/*
 * Drives a guest into the reader, opens the reciter list from the page's player panel, and
 * downloads two surahs of one recitation in turn. For each surah, the test waits until its audio
 * file exists under the recitation's storage path and the reciter's row shows its Download and
 * quality controls again. It then checks that the download size is recorded and that a tap on the
 * row finishes the list. Statics are reset before and after each test, and the local ApiServer
 * runs only for the length of one test.
 */
package com.teldatec.controllers.activities;

import static com.teldatec.quran.Ui.await;
import static com.teldatec.quran.Ui.press;
import static com.teldatec.quran.Ui.tap;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teldatec.core.app.StoragePaths;
import com.teldatec.core.ui.UiUtils;
import com.teldatec.quran.R;
import com.teldatec.quran.Ui;

import io.bayan.quran.entity.Surah;
import io.bayan.quran.service.mediaplayer.Recitation;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.ApiServer;

/** Surah downloads from the reciter list, with the server replacement as the download host. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecitationDownloadTest {
    /**
     * Started fresh for each test and stopped in tearDown, so each test gets its own server.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Clears state that an earlier test in the same JVM may have left before the server and
        // activities start.
        Ui.resetStatics();
        server = ApiServer.start(8089);
    }

    @After
    public void tearDown() {
        server.stop();
        Ui.resetStatics();
    }

    @Test
    public void surahsDownloadOneAfterAnother() throws Exception {
        QuranActivity quran = Ui.guestToReader("Daily");
        // the reciter list from the reader's player panel (the page's player button)
        tap(quran, Ui.pageControl(quran, 1));
        // The lambda returns null until the handset player view is shown, so await keeps polling
        // until the panel is up.
        tap(quran, await(() -> UiUtils.getHandsetPlayerView().isShown() ? UiUtils.getHandsetPlayerView() : null)
                .findViewById(R.id.imageViewRecitations));
        // Robolectric records the started intent without launching it, so the list activity is
        // built here from that intent.
        RecitationListActivity list = Robolectric.buildActivity(RecitationListActivity.class,
                shadowOf(quran).getNextStartedActivity()).setup().get();
        Recitation husary = Recitation.findRecitation(20L);
        // the reciter's surahs (a long press on its row): Al-Fatiha, then Al-Ikhlas, each with the bar's Download
        String[] files = {"001-01.mp4", "112-01.mp4"};
        for (int row = 0; row < files.length; row++) {
            press(list, await(() -> Ui.find(list, TextView.class, husary.getLocalizedName())));
            // Returns the ListView only once a "Surah" heading is present, so a list left over
            // from the reciter screen is not picked up.
            ListView surahs = await(() -> Ui.find(list, TextView.class, "Surah") == null ? null : Ui.find(list, ListView.class, null));
            // Row 0 taps child 2 and row 1 taps child 3, in the same order as the files array.
            tap(list, surahs.getChildAt(2 + row));
            tap(list, list.findViewById(R.id.action_download_recitation));
            File audio = new File(StoragePaths.getRecitationFilePath(husary, files[row]));
            // The file's presence on disk is what ends each download, so the next long press waits
            // for the previous surah.
            await(() -> audio.isFile() ? true : null);
            // the reciter's row is back with its Download and SD controls
            View reciter = list.findViewById((int) husary.getId());
            await(() -> reciter.findViewById(R.id.button_download).isShown() && reciter.findViewById(R.id.button_quality).isShown() ? true : null);
        }
        // the download is recorded once its file has landed
        await(() -> husary.findSurah(Surah.findSurahById(112L)).getDownloadedSize() > 0 ? true : null);
        // and a tap on the reciter's row picks it
        tap(list, Ui.find(list, TextView.class, husary.getLocalizedName()));
        // The tap picks the reciter and closes the list.
        assertTrue(list.isFinishing());
    }
}
