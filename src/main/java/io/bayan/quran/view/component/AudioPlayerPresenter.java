/*
 * Forwards audio-player view commands to an AudioPlayerControls view and to the shared
 * RecitationPlayer, AudioPlayerManager and UserSettings singletons. Some calls are posted to the
 * UI thread through TaskScheduler.runOnUi, while setSelectedRecitation and refreshText touch the
 * view on the caller's thread. reset clears the player's state and notifies the manager's
 * listeners. It then restores the recitation and verse range from the saved settings and the
 * current navigator page. addEventListener installs one size listener that turns the view's size
 * notices into SIZE_CHANGE events.
 */
package io.bayan.quran.view.component;

import android.view.View;

import com.teldatec.core.audio.player.AudioPlayerManager;
import com.teldatec.core.ui.UiUtils;
import com.teldatec.views.AudioPlayerControls;
import io.bayan.quran.view.PlayerView;

import io.bayan.android.util.mainthread.MainThreadExecutor;
import io.bayan.common.event.EventBus;
import io.bayan.common.range.LongRange;
import io.bayan.common.event2.SizeEvent;
import io.bayan.common.layout.Frame;
import io.bayan.common.geometry.Size;
import io.bayan.common.util.Logger;
import io.bayan.common.callback.ValueCallback;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.popover.PopoverLauncher;
import io.bayan.quran.range.VerseRange;
import io.bayan.quran.service.mediaplayer.Recitation;
import io.bayan.quran.service.mediaplayer.RecitationPlayer;
import io.bayan.quran.user.UserSettings;
import io.bayan.quran.view.AudioPlayerView;
import io.bayan.quran.view.Measurable;

public final class AudioPlayerPresenter extends BasePresenter implements AudioPlayerView {
    /**
     * Null until a SIZE_WILL_CHANGE listener is first added. It is then created once on the UI
     * thread, and every later add reuses it.
     */
    Measurable sizeWillChangeListener;

    public AudioPlayerPresenter(View view) {
        super(view);
    }

    @Override
    public final void setOptionsShown(boolean shown, long durationMillis) {
        if (shown) {
            UiUtils.postHandsetShowBox(durationMillis);
        } else {
            UiUtils.postHandsetHideBox(durationMillis);
        }
    }

    @Override
    public final void chooseRecitation(final ValueCallback<Boolean> selectedCallback) {
        TaskScheduler.runOnUi(new Runnable() {
            @Override
            public void run() {
                // The popover is anchored to the recitations image of the tablet player view from
                // UiUtils, not to this presenter's view, and selectedCallback is handed through
                // unchanged.
                PopoverLauncher.showRecitationList(UiUtils.getTabletPlayerView().getImageViewRecitations(), selectedCallback);
            }
        });
    }

    @Override
    public final void setSelectedRecitation(Recitation recitation) {
        ((AudioPlayerControls) getView()).setSelectedRecitation(recitation);
    }

    @Override
    public final void setPlayerMode(final int mode) {
        TaskScheduler.runOnUi(new Runnable() {
            @Override
            public void run() {
                // A mode other than AUDIO_PLAYER or PHONICS_PLAYER leaves the view as it is.
                switch (mode) {
                    case PlayerView.PlayerMode.AUDIO_PLAYER:
                        ((AudioPlayerControls) getView()).switchToAudio();
                        break;
                    case PlayerView.PlayerMode.PHONICS_PLAYER:
                        ((AudioPlayerControls) getView()).switchToPhonics();
                        break;
                }

            }
        });
    }

    @Override
    public final void reset() {
        //Resets the Audio Player.
        RecitationPlayer.getInstance().reset();
        // The listeners below are notified only after both the player reset and clearState have
        // run, so they see the cleared state. The secondary listener is called before the primary
        // one.
        AudioPlayerManager.getInstance().clearState();
        AudioPlayerManager manager = AudioPlayerManager.getInstance();
        if (manager.secondaryListener != null)
            manager.secondaryListener.onReset();
        if (manager.primaryListener != null)
            manager.primaryListener.onReset();
        // With no saved recitation, the player keeps whatever recitation its reset left.
        Recitation recitation = UserSettings.getInstance().getAudioPlayerSelectedRecitation();
        if (recitation != null)
            RecitationPlayer.getInstance().setRecitation(recitation);

        // The range pairs the page's first surah with the page's first and last verse numbers. For
        // example, a page holding verses 6 to 16 gives LongRange(6, 16).
        Page page = io.bayan.quran.entity.Page.findById(UserSettings.getInstance().getNavigatorPageNumber());
        if (page != null) {
            final Surah surah = page.getStartSurah();
            VerseRange verseRange = page.getVerseRange();
            if (surah != null) {
                RecitationPlayer.getInstance().setSurahRange(surah, new LongRange(verseRange.getStartVerse().getNumber(), verseRange.getEndVerse().getNumber()));
            }
        } else {
            // A missing page is only logged, so the surah range stays as the reset left it.
            Logger.error("Current page is null when resetting audio player!");
        }
    }

    @Override
    public final void setEnabled(final boolean enabled) {
        TaskScheduler.runOnUi(new Runnable() {
            @Override
            public void run() {
                ((AudioPlayerControls) getView()).setViewEnabled(enabled);
            }
        });
    }

    @Override
    public final void refreshText() {
        ((AudioPlayerControls) getView()).refreshText();
    }

    @Override
    protected final Size createDefaultSize() {
        // The default size is whatever the content measures to, not a fixed value.
        return measureContent();
    }

    @Override
    public final void addEventListener(final EventBus.EventKey eventKey) {
        // The key is registered with the base class first, then the view listener is wired on the
        // UI thread.
        super.addEventListener(eventKey);
        MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                // Only the SIZE_WILL_CHANGE key installs a view listener. Adding it again neither
                // creates a second listener nor sets it on the view again.
                if (eventKey.equals(PlayerView.PlayerEvent.SIZE_WILL_CHANGE) && sizeWillChangeListener == null) {
                    sizeWillChangeListener = new Measurable() {
                        @Override
                        public void applySize(Size size) {
                            // Each size the view reports is wrapped in a SizeEvent and dispatched
                            // as a Frame SIZE_CHANGE event.
                            AudioPlayerPresenter.this.dispatchEvent(Frame.EventType.SIZE_CHANGE, new SizeEvent(size));
                        }
                    };
                    ((AudioPlayerControls) getView()).setViewSizeWillChangeEventListener(sizeWillChangeListener);
                }
            }
        });
    }
}
