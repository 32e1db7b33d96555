/*
 * Declares what a driver can do with a player panel: show, hide or enable it, switch between audio
 * and phonics modes, start playback, set the recitation and surah, refresh its text and reach its
 * range seek bar.
 */
package com.teldatec.views;

import io.bayan.quran.entity.Surah;
import io.bayan.quran.service.mediaplayer.Recitation;
import io.bayan.quran.view.Measurable;

/**
 * The controls of the audio player panels (tablet and handset), as UiUtils drives them.
 */
public interface AudioPlayerControls
{
    void setVisibility(int visibility);

    void setViewEnabled(boolean enabled);

    void updatePhonicsPanel();

    void play();

    RangeSeekBar getRangeSeekBar();

    void setSelectedRecitation(Recitation recitation);

    void setSurah(Surah surah);

    void switchToAudio();

    void switchToPhonics();

    void setViewSizeWillChangeEventListener(Measurable listener);

    void refreshText();
}
