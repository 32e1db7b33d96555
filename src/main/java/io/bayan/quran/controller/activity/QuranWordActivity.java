package io.bayan.quran.controller.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.teldatec.components.popover.BasePopoverActivity;
import com.teldatec.quran.R;

import io.bayan.quran.book.BookedText;
import io.bayan.quran.entity.Word;
import io.bayan.quran.entity.WordBook;

/**
 * The word popover ("wordId"): the word with its translation and transliteration from the default
 * word books, where those books are downloaded.
 */
public class QuranWordActivity extends BasePopoverActivity {

    public static final int REQUEST_CODE = 2205;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quran_word);
        Word word = Word.findById(getIntent().getLongExtra("wordId", -1L));
        if (word == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.text_view_word)).setText(word.getNaskhText());
        ((TextView) findViewById(R.id.text_view_word_translation)).setText(contentOf(WordBook.getDefaultTranslationBook(), word));
        ((TextView) findViewById(R.id.text_view_word_transliteration)).setText(contentOf(WordBook.getDefaultTransliterationBook(), word));
    }

    private static String contentOf(WordBook book, Word word) {
        if (book == null || !book.isActive()) {
            return "";
        }
        BookedText content = book.getContent(word);
        return content == null ? "" : content.getText();
    }
}
