/*
 * Plays the first three verses of surah 1 from a recitation whose audio file was put where its
 * download would go. It checks that playback starts at verse 1 and that the verse marker follows
 * the audio clock. The main looper is driven by hand, so playing time passes only when the test
 * idles it. tearDown resets the player singleton before stopping the server, so no later test
 * inherits its state.
 */
package io.bayan.quran.service.mediaplayer;

import static org.junit.Assert.assertEquals;

import com.teldatec.core.app.StoragePaths;

import io.bayan.common.entity.EntityStore;
import io.bayan.common.range.LongRange;
import io.bayan.common.service.player.PlaybackState;
import io.bayan.quran.app.ServicesTestSupport;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.Verse;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RecitationPlayerTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(8089);
        ServicesTestSupport.freshInstall();
    }

    @After
    public void tearDown() {
        RecitationPlayer.getInstance().reset();
        server.stop();
    }

    @Test
    public void aDownloadedRecitationPlaysFromItsFirstVerseAndMovesItsVerseMarker() throws Exception {
        ServicesTestSupport.signInAsGuest();
        ServicesTestSupport.startReading();
        // every source plays for 20 s (the audio files are stand-ins for downloaded ones)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        Recitation recitation = EntityStore.getInstance().findById(Recitation.class, 20L);
        // Al-Fatiha's audio where its download puts it (the server has no audio)
        File audio = new File(StoragePaths.getRecitationFilePath(recitation, "001-01.mp4"));
        audio.getParentFile().mkdirs();
        // Only the file's presence matters here: the media info provider above gives every source
        // its length.
        Files.write(audio.toPath(), new byte[1024]);
        RecitationPlayer player = RecitationPlayer.getInstance();
        player.setRecitation(recitation);
        // Surah 1, verses 1 to 3.
        player.setSurahRange(EntityStore.getInstance().findById(Surah.class, 1L), new LongRange(1, 3));
        player.play();
        // The current verse is null until playback has one, so await keeps polling until then.
        Verse first = ServicesTestSupport.await(player::getCurrentVerse);
        assertEquals(1, first.getNumber());
        assertEquals(PlaybackState.PLAYING, player.state);
        // The looper has not been idled yet, so no playing time has passed.
        assertEquals(0, player.player.getPosition());
        // verse 1 ends at 3.6 s of the surah's audio: the marker moves on to verse 2
        ShadowLooper.idleMainLooper(4100, TimeUnit.MILLISECONDS);
        // Returns null, so await keeps polling, until the marker reports verse 2.
        Verse second = ServicesTestSupport.await(() -> player.getCurrentVerse().getNumber() == 2 ? player.getCurrentVerse() : null);
        assertEquals(2, second.getNumber());
    }
}
