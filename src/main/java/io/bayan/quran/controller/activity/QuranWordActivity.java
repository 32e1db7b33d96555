/*
 * Shows a single word looked up by "wordId", along with the text from the default translation and
 * transliteration word books and the root of its lemma. A play button plays the word's audio
 * through a WordPlayer. The activity closes immediately if the word is not found.
 */
package io.bayan.quran.controller.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teldatec.components.popover.BasePopoverActivity;
import com.teldatec.quran.R;

import io.bayan.common.service.player.MediaPlayer;
import io.bayan.quran.book.BookedText;
import io.bayan.quran.entity.Word;
import io.bayan.quran.entity.WordBook;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.mediaplayer.player.WordPlayer;

/**
 * The word popover ("wordId"): the word with its translation and transliteration from the default
 * word books, where those books are downloaded, its root, and a button that plays the word.
 */
public class QuranWordActivity extends BasePopoverActivity {

    public static final int REQUEST_CODE = 2205;

    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quran_word);
        final Word word = Word.findById(getIntent().getLongExtra("wordId", -1L));
        if (word == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.text_view_word)).setText(word.getNaskhText());
        ((TextView) findViewById(R.id.text_view_word_translation)).setText(contentOf(WordBook.getDefaultTranslationBook(), word));
        ((TextView) findViewById(R.id.text_view_word_transliteration)).setText(contentOf(WordBook.getDefaultTransliterationBook(), word));
        // With no lemma or root, the root view keeps whatever text the layout gives it.
        if (word.getLemma() != null && word.getLemma().getRoot() != null) {
            ((TextView) findViewById(R.id.text_view_word_root)).setText(word.getLemma().getRoot().getName());
        }
        Button play = (Button) findViewById(R.id.button_word_play);
        play.setText(Strings.Player.PLAY.value());
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous player is paused before a new one is created, so repeated taps do
                // not play over each other.
                if (player != null) {
                    player.pause();
                }
                player = new MediaPlayer(new WordPlayer(word));
                player.play();
            }
        });
    }

    /**
     * Returns an empty string when the book is missing, not active, or has no content for the
     * word.
     */
    private static String contentOf(WordBook book, Word word) {
        if (book == null || !book.isActive()) {
            return "";
        }
        BookedText content = book.getContent(word);
        return content == null ? "" : content.getText();
    }
}
