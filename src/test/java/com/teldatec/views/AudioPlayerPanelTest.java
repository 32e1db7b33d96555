/*
 * Runs one long scenario against the reader's player panel on a phone-sized screen, starting from
 * a new guest's reader. It opens the panel and checks its controls' sizes. It then chooses a
 * reciter and plays, steps and repeats verses and ranges, watching the notification. It switches
 * to phonics and its settings, goes back to recitation across page flings and surah picks, and
 * ends by playing while a download is held back. Every step drives the same RecitationPlayer
 * singleton, which tearDown resets. The helpers pickSurah, fling and chooseReciter stand in for
 * gestures and sub-activities: each sub-activity is built with Robolectric from the intent the
 * reader started, and its result is handed back by hand.
 */
package com.teldatec.views;

import static com.teldatec.quran.Ui.await;
import static com.teldatec.quran.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teldatec.controllers.activities.PhonicsSettingsActivity;
import com.teldatec.controllers.activities.QuranActivity;
import com.teldatec.controllers.activities.RecitationListActivity;
import com.teldatec.core.app.StoragePaths;
import com.teldatec.core.ui.UiUtils;
import com.teldatec.modes.WordScope;
import com.teldatec.quran.R;
import com.teldatec.quran.Ui;

import io.bayan.common.geometry.Point2;
import io.bayan.common.service.player.MediaPlayer;
import io.bayan.common.service.player.PlaybackState;
import io.bayan.common.service.player.track.Track;
import io.bayan.common.service.player.track.TrackMarker;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.controller.activity.SurahListActivity;
import io.bayan.quran.entity.Syllable;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.Word;
import io.bayan.quran.service.mediaplayer.Recitation;
import io.bayan.quran.service.mediaplayer.RecitationPlayer;
import io.bayan.quran.service.mediaplayer.target.RecitationSegment;
import io.bayan.quran.service.mediaplayer.target.SegmentTarget;
import io.bayan.quran.service.mediaplayer.target.SyllableTarget;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.view.AndroidQuranContentView;
import io.bayan.quran.view.AndroidQuranNavigatorView;
import io.bayan.quran.view.PlayerView;
import io.bayan.quran.view.content.QuranContentView;
import io.bayan.quran.view.navigation.QuranViewFactory;

import java.io.File;
import java.lang.ref.Reference;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.ApiServer;

/** The reader's player panel, from a new guest's reader, with the server replacement answering. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioPlayerPanelTest {
    /**
     * Started before each test and stopped after it, so no test sees another's server.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Clears shared static state before the server and reader come up; tearDown clears it
        // again so the next test class starts empty.
        Ui.resetStatics();
        server = ApiServer.start(8089);
        // the host's recitation files are 30 s long; the shadow player cannot read their length
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    @After
    public void tearDown() {
        // The player is a process-wide singleton, so without this reset its mode, recitation,
        // repeats and listeners would carry into the next test in the same JVM.
        RecitationPlayer.getInstance().reset();
        server.stop();
        Ui.resetStatics();
    }

    @Test
    public void theChosenReciterPlaysSurahsFromTheHostAndPhonicsTheTickedUnits() throws Exception {
        // The player singleton is fetched after the reader exists, so it is the same instance the
        // panel's buttons drive.
        QuranActivity quran = Ui.guestToReader("Daily");
        RecitationPlayer player = RecitationPlayer.getInstance();
        // the page's player button
        tap(quran, Ui.pageControl(quran, 1));
        // The await calls here receive null until their condition holds and then return the
        // non-null value; this one returns the panel once it is on screen.
        AudioPlayerHandsetView panel = await(() -> UiUtils.getHandsetPlayerView().isShown() ? UiUtils.getHandsetPlayerView() : null);
        View play = panel.findViewById(R.id.imageButtonPlay);
        View next = panel.findViewById(R.id.imageButtonNext);
        View prev = panel.findViewById(R.id.imageButtonPrev);
        // At xhdpi one dp is two pixels, so 96 px in each direction is a 48 dp touch target.
        for (View control : new View[]{play, next, prev, panel.findViewById(R.id.imageViewRecitations),
                panel.findViewById(R.id.imageViewOptions)}) {
            assertTrue(control.getWidth() >= 96 && control.getHeight() >= 96);
        }
        // Next must lie entirely to the right of Play, not overlap it.
        assertTrue(next.getLeft() > play.getRight());

        // no reciter chosen: Play, Next and Prev do nothing
        tap(quran, play);
        tap(quran, next);
        tap(quran, prev);
        // With no recitation set, none of the three taps may leave STOPPED.
        assertEquals(PlaybackState.STOPPED, player.state);

        // Id 20 picks the first reciter; the player's recitation must be the very object the list
        // returned.
        Recitation husary = chooseReciter(quran, panel, 20L);
        assertEquals(husary, player.player2.getRecitation());

        // Al-Fatiha: its audio comes from the host and plays from verse 1, with its notification
        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        tap(quran, play);
        // Play first fetches the surah's file from the host, so the state passes through loading
        // before PLAYING.
        await(() -> player.state == PlaybackState.PLAYING ? true : null);
        // More than 1000 bytes shows real audio was written, not an empty file.
        assertTrue(new File(StoragePaths.getRecitationFilePath(husary, "001-01.mp4")).length() > 1000);
        assertEquals(1, player.getCurrentVerse().getNumber());
        assertFalse(shadowOf(notices).getAllNotifications().isEmpty());
        // Next and Prev each move one verse: 1 becomes 2, then 1 again.
        tap(quran, next);
        assertEquals(2, player.getCurrentVerse().getNumber());
        tap(quran, prev);
        assertEquals(1, player.getCurrentVerse().getNumber());

        // verse repeats: a tap counts one more, and verse 3 then plays twice before verse 4
        tap(quran, panel.findViewById(R.id.imageViewOptions));
        StatesImageView verseRepeat = panel.findViewById(R.id.imageViewVerseRepeat);
        tap(quran, verseRepeat);
        assertEquals(2, verseRepeat.getCurrentValue());
        // A copy-on-write list, because the player may append from its own thread while await
        // reads it on the test thread.
        List<Long> played = new CopyOnWriteArrayList<>();
        MediaPlayer.MediaPlayerListener recorder = new MediaPlayer.MediaPlayerListener() {
            @Override public void onStateChanged(MediaPlayer source, PlaybackState state) {}
            @Override public void onTrackChanged(Track track) {
                // Every track is a RecitationSegment, so a verse played twice is recorded twice.
                played.add(((RecitationSegment) track).getVerse().getNumber());
            }
            @Override public void onMetadataChanged(TrackMarker marker) {}
            @Override public void onError(Exception error) {}
        };
        player.addListener(recorder);
        // From verse 1, two taps make verse 3 current; with the repeat count at 2 it plays twice
        // before 4.
        tap(quran, next);
        tap(quran, next);
        await(() -> played.contains(4L) ? true : null);
        // Takes the slice from the first 3 up to the first 4, so earlier verses in the list do not
        // matter: expected [3, 3, 4].
        int third = played.indexOf(3L);
        assertEquals(Arrays.asList(3L, 3L, 4L), played.subList(third, played.indexOf(4L) + 1));
        // played on: the notification names the verse playing
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(notices).getNotification(1).extras.getString(Notification.EXTRA_TEXT).endsWith(": " + player.getCurrentVerse().getNumber()));

        // the range's start thumb dragged to the middle of the bar: the range starts there, within the surah
        RangeSeekBar range = panel.findViewById(R.id.rangeSeekBarVerseRange);
        // Half the bar's width moves the start thumb off verse 1 without reaching the end.
        Ui.drag(quran, range.findViewById(R.id.textImageViewCurrentVerse), range.getWidth() / 2);
        long start = player.player2.getRange().getLowerBound();
        // Strictly between 1 and 7: the thumb moved, and the range did not collapse onto the last
        // verse.
        assertTrue(start > 1 && start < 7);
        // The end thumb was not touched, so the range still ends at the surah's last verse, 7.
        assertEquals(7, player.player2.getRange().getUpperBound().longValue());

        // range repeats: twice, so Next past the range's last verse starts its second pass, and Prev goes back
        StatesImageView rangeRepeat = panel.findViewById(R.id.imageViewRepeat);
        tap(quran, rangeRepeat);
        assertEquals(2, rangeRepeat.getCurrentValue());
        // Steps through the first pass up to the range's last verse.
        while (player.getCurrentVerse().getNumber() < 7) {
            tap(quran, next);
        }
        // With a second pass left, Next past verse 7 wraps to the range's start rather than
        // leaving it.
        tap(quran, next);
        assertEquals(start, player.getCurrentVerse().getNumber());
        // Prev at the start of the second pass goes back into the first pass, to its last verse,
        // 7.
        tap(quran, prev);
        assertEquals(7, player.getCurrentVerse().getNumber());
        // back to the range's start, where Prev finds no earlier pass: paused and resumed there, the notification names it
        while (player.getCurrentVerse().getNumber() > start) {
            tap(quran, prev);
        }
        // One more Prev at the first pass's start has nowhere earlier to go and stays put.
        tap(quran, prev);
        assertEquals(start, player.getCurrentVerse().getNumber());
        // Two taps pause and resume, so the notification is posted again for the verse in place.
        tap(quran, play);
        tap(quran, play);
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(notices).getNotification(1).extras.getString(Notification.EXTRA_TEXT).endsWith(": " + start));
        Ui.picture(quran, "player-panel");

        // Pause stops and takes the notification away
        tap(quran, play);
        // PAUSED, not STOPPED; only the notification is removed.
        assertEquals(PlaybackState.PAUSED, player.state);
        assertTrue(shadowOf(notices).getAllNotifications().isEmpty());

        // Al-Ikhlas from its first verse's menu: its own file comes from the host
        Verse ikhlas = Verse.findByNumber(112, 1);
        Ui.verseMenuItem(quran, ikhlas, Strings.Player.PLAY.value());
        // Waits for both PLAYING and surah 112, since the state can read PLAYING from the earlier
        // surah before the switch lands.
        await(() -> player.state == PlaybackState.PLAYING && player.getCurrentVerse().getSurah().getNumber() == 112 ? true : null);
        assertTrue(new File(StoragePaths.getRecitationFilePath(husary, "112-01.mp4")).isFile());
        assertFalse(shadowOf(notices).getAllNotifications().isEmpty());

        // phonics from 1:1's menu, paused: its options (still open) with syllables off
        Verse first = Verse.findByNumber(1, 1);
        Ui.verseMenuItem(quran, first, Strings.Phonics.PHONICS.value());
        // paused once its first syllable plays and is lit on the page (a pause while it loads can cross the load's end)
        QuranViewFactory reader = QuranViewFactory.getInstance();
        // Re-reads the view at the first slot on every call, so later lookups see whatever page
        // occupies it then.
        Supplier<AndroidQuranContentView> page = () -> (AndroidQuranContentView) ((QuranContentView) reader.contentViewAt(new Point2(1, 1))).getContentView().getData();
        Supplier<Syllable> litSyllable = () -> page.get().getHighlightedSyllable();
        // Returns the lit syllable once phonics is playing, so the pause below comes after the
        // first syllable loaded.
        await(() -> player.playerType == PlayerView.PlayerMode.PHONICS_PLAYER && player.state == PlaybackState.PLAYING ? litSyllable.get() : null);
        tap(quran, play);
        // The paused track's syllable and the one lit on the page must be the same.
        assertEquals(((SyllableTarget) player.player2.getCurrentTrack()).syllable, litSyllable.get());
        CheckedImageView syllables = panel.findViewById(R.id.imageViewPhonicsSyllablesPlay);
        assertTrue(syllables.isShown());
        // The box starts ticked; one tap clears it.
        tap(quran, syllables);
        assertFalse(syllables.isChecked());
        Ui.picture(quran, "phonics-panel");
        // its settings from the panel's settings button (the reciter button in phonics): a pause after each segment
        tap(quran, panel.findViewById(R.id.imageViewRecitations));
        // In phonics this button starts the settings for a result; the intent is captured because
        // Robolectric does not launch it.
        ShadowActivity.IntentForResult request = shadowOf(quran).getNextStartedActivityForResult();
        Activity settings = Robolectric.buildActivity(PhonicsSettingsActivity.class, request.intent).setup().get();
        // The settings' only check box looked up here is the pause-after-each-segment option.
        tap(settings, Ui.find(settings, CheckBox.class, null));
        // The option is read straight off the player singleton, before any result is delivered.
        assertTrue(player.stopOnSilence);
        // closed: back to the reader
        settings.onBackPressed();
        // Relays the settings' result to the reader by hand, as the shadow does not do it.
        shadowOf(quran).receiveResult(request.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        // Play: the verse's words come first, no syllable
        tap(quran, play);
        // With syllables off, the first track is a one-word segment of verse 1:1.
        SegmentTarget playing = await(() -> (SegmentTarget) player.player2.getCurrentTrack());
        assertEquals(WordScope.ONE_WORD, playing.getUnit());
        assertEquals(first, playing.getVerse());
        // each word lit on the page as it plays
        Supplier<Word> litWord = () -> page.get().getHighlightedWord();
        // Waits until some word is lit on the page.
        await(litWord);

        // the verse menu's Play: back to the recitation, and the page shows no word or syllable that phonics lit
        Ui.verseMenuItem(quran, first, Strings.Player.PLAY.value());
        await(() -> player.playerType == PlayerView.PlayerMode.AUDIO_PLAYER ? true : null);
        // Leaving phonics must clear both the word and the syllable highlights.
        assertEquals(null, litWord.get());
        assertEquals(null, litSyllable.get());
        // a fling to page 2 and back: the verse playing keeps its highlight
        QuranContentView page1 = (QuranContentView) reader.contentViewAt(new Point2(1, 1));
        // A negative distance drags upward by 400 px, which pages forward to page 2; the positive
        // one returns.
        fling(quran, -400);
        assertEquals(2, reader.getCurrentPage().getNumber());
        fling(quran, 400);
        // The same view object must sit at the slot after returning, which is why its highlight is
        // checked, not a rebuilt one.
        assertEquals(page1, reader.contentViewAt(new Point2(1, 1)));
        assertEquals(player.getCurrentVerse(), ((AndroidQuranContentView) page1.getContentView().getData()).getHighlightedVerse());
        // paused, the phonics word still selected: Al-Ikhlas from the surah list shows page 2
        tap(quran, play);
        pickSurah(quran, ikhlas);
        // The slot must show the page holding 112:1, not the phonics page.
        assertEquals(ikhlas.getPage(), reader.contentViewAt(new Point2(1, 1)).getPage());
        Ui.picture(quran, "phonics-then-surah-pick");

        // phonics from 1:1's menu again, paused; Al-Ikhlas from the surah list, and 112:3's menu Play:
        // 112:3 plays at once, with the panel's repeats (each verse twice, the range 112:3-4 twice)
        Ui.verseMenuItem(quran, first, Strings.Phonics.PHONICS.value());
        await(() -> player.playerType == PlayerView.PlayerMode.PHONICS_PLAYER && player.state == PlaybackState.PLAYING ? true : null);
        tap(quran, play);
        // The pause must take effect at once, before the surah pick.
        assertEquals(PlaybackState.PAUSED, player.state);
        pickSurah(quran, ikhlas);
        Verse ikhlas3 = Verse.findByNumber(112, 3);
        // Cleared so the list starts with the tracks of the play below.
        played.clear();
        Ui.verseMenuItem(quran, ikhlas3, Strings.Player.PLAY.value());
        // Lets the menu's posted work run, so mode and verse can be read right away.
        ShadowLooper.idleMainLooper();
        assertEquals(PlayerView.PlayerMode.AUDIO_PLAYER, player.playerType);
        assertEquals(ikhlas3, player.getCurrentVerse());
        // Waits for either settled state, then requires PLAYING: the play must not inherit
        // phonics' pause.
        await(() -> player.state == PlaybackState.PLAYING || player.state == PlaybackState.PAUSED ? true : null);
        assertEquals(PlaybackState.PLAYING, player.state);
        Ui.picture(quran, "phonics-then-surah-pick-then-play");
        // Al-Fatiha picked: its page shows no word that phonics lit
        pickSurah(quran, first);
        QuranContentView fatiha = (QuranContentView) reader.contentViewAt(new Point2(1, 1));
        assertEquals(1, fatiha.getPage().getNumber());
        // The phonics word highlight must not reappear on Al-Fatiha's page.
        assertEquals(null, ((AndroidQuranContentView) fatiha.getContentView().getData()).getHighlightedWord());
        // Waits for five tracks or the end of play; the min keeps subList from throwing if play
        // ends sooner.
        await(() -> played.size() >= 5 || player.state == PlaybackState.FINSHED ? true : null);
        // Each verse twice and the range 112:3-4 twice give 3, 3, 4, 4, then the second pass's 3.
        assertEquals(Arrays.asList(3L, 3L, 4L, 4L, 3L), played.subList(0, Math.min(5, played.size())));

        // another reciter while the host is slow to answer: its Al-Ikhlas file is still downloading for the
        // verses of the range when 112:1's menu Play comes, and 112:1 plays once the file is on the device
        File ikhlasFile;
        // The asserts inside rely on the download not finishing while this block holds the server
        // object's lock.
        synchronized (server) {
            // Id 21 picks a second reciter, whose files are not on the device yet.
            Recitation basit = chooseReciter(quran, panel, 21L);
            ikhlasFile = new File(StoragePaths.getRecitationFilePath(basit, "112-01.mp4"));
            Ui.verseMenuItem(quran, ikhlas, Strings.Player.PLAY.value());
            assertFalse(ikhlasFile.exists());
            // The Play waits on the download, so the player reports BUFFERING.
            assertEquals(PlaybackState.BUFFERING, player.state);
        }
        // Once the lock is released the download completes and play starts.
        await(() -> player.state == PlaybackState.PLAYING ? true : null);
        assertTrue(ikhlasFile.isFile());
        assertEquals(ikhlas, player.getCurrentVerse());
        // the player holds its listeners weakly
        Reference.reachabilityFence(recorder);
    }

    /** The bars from a tap on the page's edge (its middle has the verses' markers), the surah list, and the verse's surah in it. */
    private static void pickSurah(QuranActivity quran, Verse verse) {
        // Taps 2 px in from the corner of the pages, away from the verse markers in the middle.
        Ui.tapAt(quran, Ui.find(quran, AndroidQuranNavigatorView.class, null), 2, 2);
        // The second page control is the surah list button shown once the bars are up.
        View surahList = Ui.pageControl(quran, 2);
        tap(quran, surahList);
        ShadowActivity.IntentForResult request = shadowOf(quran).getNextStartedActivityForResult();
        // Robolectric does not launch the started activity, so the list is built from the captured
        // intent.
        Activity surahs = Robolectric.buildActivity(SurahListActivity.class, request.intent).setup().get();
        tap(surahs, Ui.find(surahs, TextView.class, verse.getSurah().getLocalizedName()));
        // The pick reaches the reader only through this hand-delivered result.
        shadowOf(quran).receiveResult(request.intent, shadowOf(surahs).getResultCode(), shadowOf(surahs).getResultIntent());
        // Gives the reader a second of main-looper time to navigate to the picked surah.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** A quick drag across the middle of the pages: a fling. */
    private static void fling(QuranActivity quran, float by) throws InterruptedException {
        View pages = Ui.find(quran, AndroidQuranNavigatorView.class, null);
        float x = pages.getWidth() / 2f;
        float y = pages.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // All events share one down time, so the view treats them as a single gesture.
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 5; step++) {
            // Five moves 10 ms apart, each a fifth further: with -400 the finger goes 80, 160,
            // 240, 320 and 400 px up within 50 ms, fast enough to count as a fling.
            pages.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * step, MotionEvent.ACTION_MOVE, x, y + by * step / 5, 0));
        }
        // The release comes at the full distance 60 ms after the press.
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x, y + by, 0));
        // the reader's timer ends a fling after its animation, in real time
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Real time must pass for the reader's timer; the second idle then runs whatever it
        // posted.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The reciter list from the panel's reciter button, and the reciter's row in it. */
    private static Recitation chooseReciter(QuranActivity quran, View panel, long id) throws Exception {
        tap(quran, panel.findViewById(R.id.imageViewRecitations));
        // The list is started without a result request, yet its result is still handed back below.
        Intent request = shadowOf(quran).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(RecitationListActivity.class, request).setup().get();
        Recitation reciter = Recitation.findRecitation(id);
        // The row may appear only after the list loads, so it is awaited by the reciter's
        // localized name.
        tap(list, await(() -> Ui.find(list, TextView.class, reciter.getLocalizedName())));
        // Tapping a row must close the list.
        assertTrue(list.isFinishing());
        shadowOf(quran).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        return reciter;
    }
}
