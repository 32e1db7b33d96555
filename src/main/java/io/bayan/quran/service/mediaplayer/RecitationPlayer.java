/*
 * Single shared player for recitations: it builds on MediaPlayer and keeps the actual playlist in
 * player2, which is an AudioPlayer or a PhonicsPlayer chosen by setPlayerType. Every setter
 * changes player2 and then hands it back to setPlaylist. play asks Android's AudioManager for
 * music-stream focus before starting. The inner focus listener pauses on a loss and lowers the
 * volume while ducking. On regaining focus it restores the volume or resumes playback, depending
 * on the loss recorded in focusState.
 */
package io.bayan.quran.service.mediaplayer;

import android.content.Context;
import android.media.AudioManager;

import com.teldatec.core.app.BayanQuranApplication;

import io.bayan.common.range.LongRange;
import io.bayan.common.service.player.MediaPlayer;
import io.bayan.common.service.player.PlaybackState;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.service.mediaplayer.player.AudioPlayer;
import io.bayan.quran.service.mediaplayer.player.PhonicsPlayer;
import io.bayan.quran.service.mediaplayer.target.RecitationSegment;
import io.bayan.quran.view.PlayerView;

/**
 * Parent Player for recitations
 */

public final class RecitationPlayer extends MediaPlayer {

    /**
     * Type of players to be used
     */
    public int playerType = PlayerView.PlayerMode.AUDIO_PLAYER;


    public AudioPlayer player2;

    private static RecitationPlayer instance;

    private final AudioManager audioManager;

    private AudioFocusListener focusListener = new AudioFocusListener();



    /**
     * Volume to restore when focus returns after a duck.
     */
    float savedVolume = 1f;
    /**
     * Last focus change seen; it decides what regaining focus undoes.
     */
    int focusState;
    /**
     * Set on a transient loss to whether playback was running, so that only interrupted playback
     * resumes.
     */
    boolean resumeOnFocus;


    private RecitationPlayer() {
        player2 = new AudioPlayer();
        this.setPlaylist(player2);

        audioManager = (AudioManager) BayanQuranApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
    }


    /**
     * Created lazily on the first call; after reset, the next call builds a new instance with a
     * fresh AudioPlayer.
     */
    public static RecitationPlayer getInstance()
    {
        if (instance == null) {
            instance = new RecitationPlayer();
        }

        return instance;
    }

    public final void reset()
    {
        try {

            // set Instance to null, so the new player is re-created
            instance = null;

            // The old instance is still paused after being detached, and any exception is logged
            // and swallowed.
            super.pause();
        } catch (Exception e) {
            Logger.errorException(e);
        }
    }

    /**
     * Set the client type
     *
     * @param type Player Type (e.g Audio, Phonics)
     */

    public final void setPlayerType(final int type) {
        // The same type leaves the current player2 untouched. A change replaces it with a new
        // object, so values given to the old one through the setters are not carried over.
        if (type == playerType)
            return;
        playerType = type;
        switch (playerType) {
            case PlayerView.PlayerMode.PHONICS_PLAYER:
                player2 = new PhonicsPlayer();
                break;
            case PlayerView.PlayerMode.AUDIO_PLAYER:
            // Any unrecognised type gets an AudioPlayer, though playerType keeps the given value.
            default:
                player2 = new AudioPlayer();
        }

        this.setPlaylist(player2);
    }

    /**
     * Set Recitation for this player
     */
    public final void setRecitation(Recitation recitation) {

        player2.setRecitation(recitation);
        this.setPlaylist(player2);
    }

    /**
     * Set Surah Recitation
     */
    public final void setSurah(Surah surah) {
        player2.setSurah(surah);
        this.setPlaylist(player2);
    }

    public final void setSurahRange(Surah surah, LongRange segmentRange) {

        player2.setSurahRange(surah, segmentRange);
        this.setPlaylist(player2);

    }


    public final void setVerseRange(int verseNumber, int toVerse) {

        // Both ends come straight from the arguments, so 3 and 7 give the range 3 to 7.
        LongRange range = new LongRange(verseNumber, toVerse);
        player2.setVerseRange(range);
        this.setPlaylist(player2);
    }


    public final void seekTo(int to) {

        player2.seekTo(to);
        this.setPlaylist(player2);
    }

    public final void setRepeatCount(int count) {

        player2.setRepeatCount(count);
        this.setPlaylist(player2);
    }

    /**
     * Get current playing verse
     */
    public final Verse getCurrentVerse() {
        // The cast expects the current track to be a RecitationSegment; with no current track, the
        // result is null.
        final RecitationSegment track = (RecitationSegment) player2.getCurrentTrack();
        return track == null ? null : track.getVerse();

    }

    @Override
    public void play() {

        int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // Both outcomes fall through, so super.play runs whether focus was granted or not.
        switch (result) {
            case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                break;
            case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                break;
        }

        super.play();
    }

    @Override
    public void pause() {
        super.pause();
    }

    private final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // What regaining focus does depends on the previous loss: a duck restores
                    // savedVolume, and a transient loss resumes only if playback had been running.
                    switch (focusState) {
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            setVolume(savedVolume);
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            if (resumeOnFocus) {
                                play();
                            }
                            break;
                    }
                    focusState = focusChange;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    pause();
                    focusState = focusChange;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // The playback state is read before pausing, because pausing would change it.
                    resumeOnFocus = state == PlaybackState.PLAYING;
                    pause();
                    focusState = focusChange;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // The current volume is saved before it is lowered. For example, 0.8 is saved,
                    // 0.5 is set, and 0.8 is restored on regain; with no player, 0 is saved.
                    savedVolume = player == null ? 0.0f : player.getVolume();
                    setVolume(0.5f);
                    focusState = focusChange;
                    break;
                default:
                    focusState = focusChange;
                    break;
            }

        }
    }

}
