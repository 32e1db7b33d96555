package com.teldatec.views;

import static com.teldatec.quran.Ui.await;
import static com.teldatec.quran.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.teldatec.controllers.activities.QuranActivity;
import com.teldatec.controllers.activities.RecitationListActivity;
import com.teldatec.core.app.StoragePaths;
import com.teldatec.core.ui.UiUtils;
import com.teldatec.modes.WordScope;
import com.teldatec.quran.R;
import com.teldatec.quran.Ui;

import io.bayan.common.service.player.PlaybackState;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.service.mediaplayer.Recitation;
import io.bayan.quran.service.mediaplayer.RecitationPlayer;
import io.bayan.quran.service.mediaplayer.target.SegmentTarget;
import io.bayan.quran.view.PlayerView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.ApiServer;

/** The reader's player panel, from a new guest's reader, with the server replacement answering. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioPlayerPanelTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        Ui.resetStatics();
        server = ApiServer.start(8089);
        // the host's recitation files are 30 s long; the shadow player cannot read their length
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    @After
    public void tearDown() {
        RecitationPlayer.getInstance().reset();
        server.stop();
        Ui.resetStatics();
    }

    @Test
    public void theChosenReciterPlaysSurahsFromTheHostAndPhonicsTheTickedUnits() throws Exception {
        QuranActivity quran = Ui.guestToReader("Daily");
        // the page's player button
        AppBootstrap.getAppComponent().getNavigator().toggleAudioPanel();
        AudioPlayerHandsetView panel = await(() -> UiUtils.getHandsetPlayerView().isShown() ? UiUtils.getHandsetPlayerView() : null);
        View play = panel.findViewById(R.id.imageButtonPlay);
        View next = panel.findViewById(R.id.imageButtonNext);
        for (View control : new View[]{play, next, panel.findViewById(R.id.imageButtonPrev), panel.findViewById(R.id.imageViewRecitations),
                panel.findViewById(R.id.imageViewOptions)}) {
            assertTrue(control.getWidth() >= 96 && control.getHeight() >= 96);
        }
        assertTrue(next.getLeft() > play.getRight());

        // no reciter chosen: Play does nothing
        tap(quran, play);
        assertEquals(PlaybackState.STOPPED, RecitationPlayer.getInstance().state);

        Recitation husary = chooseReciter(quran, panel, 20L);
        assertEquals(husary, RecitationPlayer.getInstance().player2.getRecitation());

        // Al-Fatiha: its audio comes from the host and plays from verse 1
        tap(quran, play);
        await(() -> RecitationPlayer.getInstance().state == PlaybackState.PLAYING ? true : null);
        assertTrue(new File(StoragePaths.getRecitationFilePath(husary, "001-01.mp4")).length() > 1000);
        assertEquals(1, RecitationPlayer.getInstance().getCurrentVerse().getNumber());
        tap(quran, next);
        assertEquals(2, RecitationPlayer.getInstance().getCurrentVerse().getNumber());
        tap(quran, panel.findViewById(R.id.imageButtonPrev));
        assertEquals(1, RecitationPlayer.getInstance().getCurrentVerse().getNumber());

        // the range's start thumb dragged to the middle of the bar: the range starts there, within the surah
        tap(quran, panel.findViewById(R.id.imageViewOptions));
        RangeSeekBar range = panel.findViewById(R.id.rangeSeekBarVerseRange);
        Ui.drag(quran, range.findViewById(R.id.textImageViewCurrentVerse), range.getWidth() / 2);
        long start = RecitationPlayer.getInstance().player2.getRange().getLowerBound();
        assertTrue(start > 1 && start < 7);
        assertEquals(7, RecitationPlayer.getInstance().player2.getRange().getUpperBound().longValue());

        // verse repeats: each tap counts one more
        StatesImageView verseRepeat = panel.findViewById(R.id.imageViewVerseRepeat);
        tap(quran, verseRepeat);
        assertEquals(2, verseRepeat.getCurrentValue());
        Ui.picture(quran, "player-panel");

        // Pause stops and takes the notification away
        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        tap(quran, play);
        assertEquals(PlaybackState.PAUSED, RecitationPlayer.getInstance().state);
        assertTrue(shadowOf(notices).getAllNotifications().isEmpty());

        // Al-Ikhlas, as a verse's Play starts it: its own file comes from the host
        UiUtils.playVerse(Verse.findByNumber(112, 1), true, PlayerView.PlayerMode.AUDIO_PLAYER);
        await(() -> RecitationPlayer.getInstance().state == PlaybackState.PLAYING
                && RecitationPlayer.getInstance().getCurrentVerse().getSurah().getNumber() == 112 ? true : null);
        assertTrue(new File(StoragePaths.getRecitationFilePath(husary, "112-01.mp4")).isFile());
        assertFalse(shadowOf(notices).getAllNotifications().isEmpty());

        // phonics, paused: the verse menu's phonics action on 1:1
        tap(quran, play);
        Verse first = Verse.findByNumber(1, 1);
        UiUtils.playVerse(first, false, PlayerView.PlayerMode.PHONICS_PLAYER);
        await(() -> RecitationPlayer.getInstance().playerType == PlayerView.PlayerMode.PHONICS_PLAYER ? true : null);

        // its options (still open): syllables off
        CheckedImageView syllables = panel.findViewById(R.id.imageViewPhonicsSyllablesPlay);
        assertTrue(syllables.isShown());
        tap(quran, syllables);
        assertFalse(syllables.isChecked());
        Ui.picture(quran, "phonics-panel");

        // Play: the verse's words come first, no syllable
        tap(quran, panel.findViewById(R.id.imageButtonPlay));
        SegmentTarget playing = await(() -> (SegmentTarget) RecitationPlayer.getInstance().player2.getCurrentTrack());
        assertEquals(WordScope.ONE_WORD, playing.getUnit());
        assertEquals(first, playing.getVerse());

        // the verse menu's audio action: back to the recitation
        UiUtils.playVerse(first, false, PlayerView.PlayerMode.AUDIO_PLAYER);
        await(() -> RecitationPlayer.getInstance().playerType == PlayerView.PlayerMode.AUDIO_PLAYER ? true : null);
    }

    /** The reciter list from the panel's reciter button, and the reciter's row in it. */
    private static Recitation chooseReciter(QuranActivity quran, View panel, long id) throws Exception {
        tap(quran, panel.findViewById(R.id.imageViewRecitations));
        Intent request = shadowOf(quran).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(RecitationListActivity.class, request).setup().get();
        Recitation reciter = Recitation.findRecitation(id);
        tap(list, await(() -> Ui.find(list, TextView.class, reciter.getLocalizedName())));
        assertTrue(list.isFinishing());
        shadowOf(quran).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        return reciter;
    }
}
