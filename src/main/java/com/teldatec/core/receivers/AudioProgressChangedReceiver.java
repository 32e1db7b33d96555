/*
 * Forwards broadcast audio-progress updates to an attached seek-bar popover activity, which
 * receives the "progress" and "mVerseNumber" extras and then redraws its views.
 */
package com.teldatec.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teldatec.controllers.activities.AudioSeekbarPopoverActivity;

public class AudioProgressChangedReceiver extends BroadcastReceiver {
    private AudioSeekbarPopoverActivity activity;

    /**
     * With this constructor the activity stays null, so onReceive ignores every intent.
     */
    public AudioProgressChangedReceiver() {
    }

    public AudioProgressChangedReceiver(AudioSeekbarPopoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            int audioProgress = intent.getIntExtra("progress", -1);
            int verse = intent.getIntExtra("mVerseNumber", -1);
            // Missing extras default to -1, so an intent without progress is dropped, and so is a
            // progress of 0; progress is applied before the verse number and the view update.
            if (activity != null && audioProgress > 0) {
                activity.onAudioProgressChanged(audioProgress);
                activity.verseNumber = verse;
                activity.updateViews();
            }
        }
    }
}
