/*
 * MediaPlayer states; SILENT marks the pause after a track when stopOnSilence is set.
 */
package io.bayan.common.service.player;

public enum PlaybackState {
    STOPPED,
    BUFFERING,
    PLAYING,
    PAUSED,
    SILENT,
    FINSHED
}
