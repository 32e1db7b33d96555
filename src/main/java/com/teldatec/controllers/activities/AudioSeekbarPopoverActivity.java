package com.teldatec.controllers.activities;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.teldatec.components.popover.BasePopoverActivity;
import com.teldatec.core.receivers.AudioProgressChangedReceiver;
import com.teldatec.quran.R;

import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.entity.Surah;

/**
 * The bubble over a verse range thumb while it is dragged: it shows the surah and verse and moves
 * along with the thumb (the progress broadcasts carry the thumb's x position in the window).
 */
public class AudioSeekbarPopoverActivity extends BasePopoverActivity {

    public static final int REQUEST_CODE = 2112;

    public int verseNumber;

    private AudioProgressChangedReceiver receiver;
    private TextView verseText;
    private Surah surah;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_seekbar);
        verseText = (TextView) findViewById(R.id.text_view_verse_info);
        surah = Surah.findSurahById(getIntent().getIntExtra("surahId", 1));
        verseNumber = getIntent().getIntExtra("mVerseNumber", 1);
        receiver = new AudioProgressChangedReceiver(this);
        updateViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(receiver, new IntentFilter("AudioProgressChanged"));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(receiver);
        super.onPause();
    }

    /**
     * Centres the bubble on the thumb's x position.
     */
    public void onAudioProgressChanged(int progress) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        params.x = Math.max(0, Math.min(progress - params.width / 2, screenWidth - params.width));
        getWindow().setAttributes(params);
    }

    public void updateViews() {
        String surahName = surah == null ? "" : surah.getLocalizedName() + " ";
        verseText.setText(AppBootstrap.getAppLanguage().localize(surahName + (surah == null ? "" : surah.getNumber() + ":") + verseNumber));
    }
}
