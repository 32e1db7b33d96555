/*
 * Wraps an AudioPlayerView in a Frame and passes mode, option visibility and recitation changes on
 * to it, getting it back each time by casting the frame's view. The constructor puts the frame in
 * audio mode, enables it and registers it with the global listener registry, whose change
 * notifications refresh the delegate's text. The selected recitation is kept in the shared
 * UserSettings, so every instance sees the same value. prepareRecitation makes sure a recitation
 * is chosen before audio playback and completes its callback either directly or through the
 * delegate's chooser.
 */
package io.bayan.quran.view;

import io.bayan.common.event.EventBus;
import io.bayan.common.layout.Frame;
import io.bayan.common.service.listener.ListenerRegistry;
import io.bayan.common.util.ListUtils;
import io.bayan.common.callback.ValueCallback;
import io.bayan.quran.entity.SubscriptionTier;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.service.mediaplayer.Recitation;
import io.bayan.quran.user.User;
import io.bayan.quran.user.UserException;
import io.bayan.quran.user.UserSettings;

import java.util.List;

public final class PlayerView extends Frame {

    private boolean optionsShown;

    public PlayerView(AudioPlayerView playerDelegate) {
        super(playerDelegate);

        // Subscribes the delegate to SIZE_WILL_CHANGE, the only key in PlayerEvent.
        playerDelegate.addEventListener(PlayerEvent.SIZE_WILL_CHANGE);

        setTag(1231);

        // playerMode starts at 0, which matches neither mode, so this call gets past setMode's
        // equality guard and pushes AUDIO_PLAYER to the delegate.
        setMode(PlayerMode.AUDIO_PLAYER);
        setEnabled(true);

        ListenerRegistry.INSTANCE.addListener(this);
    }

    public AudioPlayerView getPlayerDelegate() {
        return (AudioPlayerView) super.getView();
    }

    @Override
    public void onChanged() {
        final AudioPlayerView playerDelegate = (AudioPlayerView) super.getView();
        playerDelegate.refreshText();
    }

    public void setOptionsShown(boolean shown, long durationMillis) {
        // Any mode other than AUDIO_PLAYER is logged under the phonics source, so mode 2 logs
        // PHONICS_PLAYER.
        AnalyticsLogger.logAdvancedControlsVisibility(shown, playerMode == PlayerMode.AUDIO_PLAYER ?
                AnalyticsListSource.AUDIO_PLAYER : AnalyticsListSource.PHONICS_PLAYER);
        // optionsShown mirrors the shown flag passed in.
        optionsShown = shown;
        final AudioPlayerView player = (AudioPlayerView) super.getView();
        player.setOptionsShown(shown, durationMillis);
    }

    public void setSelectedRecitation(final Recitation recitation) {
        // The setting is stored before the delegate is updated, and hasSelectedRecitation reads
        // it, so later calls to prepareRecitation succeed at once.
        UserSettings.getInstance().setAudioPlayerSelectedRecitation(recitation);
        final AudioPlayerView playerDelegate = (AudioPlayerView) super.getView();
        playerDelegate.setSelectedRecitation(recitation);
    }

    public int playerMode;

    public void setMode(int mode) {
        // Passing the current mode does nothing, so the delegate is told only about real changes.
        if (this.playerMode == mode)
            return;
        this.playerMode = mode;
        final AudioPlayerView playerDelegate = (AudioPlayerView) super.getView();
        playerDelegate.setPlayerMode(this.playerMode);
    }

    /**
     * Succeeds at once when a recitation is already stored or the player is in phonics mode.
     * Otherwise it needs a current user, and without one it calls onError with a UserException. If
     * the user has saved recitations, the first is selected. If there are none, a PRO account gets
     * the recitation found by id 31, and any other account is sent to the delegate's chooser,
     * which receives the callback and must complete it.
     */
    public void prepareRecitation(final ValueCallback<Boolean> callback) {
        if (!hasSelectedRecitation() && playerMode != PlayerMode.PHONICS_PLAYER) {
            final User user = User.getCurrentUser();
            if (user == null) {
                callback.onError(new UserException());
                return;
            }
            List<Recitation> recitations = user.getRecitations();
            if (ListUtils.isEmpty(recitations)) {
                if (user.getAccountType() == SubscriptionTier.PRO) {
                    setSelectedRecitation(Recitation.findRecitation(31L));
                    callback.onSuccess(true);
                } else {
                    AudioPlayerView playerInterface = (AudioPlayerView) super.getView();
                    playerInterface.chooseRecitation(callback);
                }
            } else {
                setSelectedRecitation(ListUtils.first(recitations));
                callback.onSuccess(true);
            }
        } else {
            callback.onSuccess(true);
        }
    }

    /**
     * Static because it reads the shared setting, not any state of this instance.
     */
    public static boolean hasSelectedRecitation() {
        return UserSettings.getInstance().getAudioPlayerSelectedRecitation() != null;
    }

    public enum PlayerEvent implements EventBus.EventKey {
        SIZE_WILL_CHANGE
    }

    public final static class PlayerMode {
        public final static int AUDIO_PLAYER = 1;
        public final static int PHONICS_PLAYER = 2;

        private final static int[] VALUES = new int[] {
                AUDIO_PLAYER,
                PHONICS_PLAYER
        };

        public static int[] getValues() {
            // Returns a copy so that callers cannot change the shared VALUES array.
            return VALUES.clone();
        }

        protected PlayerMode() {
        }
    }

}
