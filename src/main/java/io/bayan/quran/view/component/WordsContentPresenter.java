/*
 * Adapts an AndroidWordsContentView to the WordsContentView contract. It derives the text paint
 * from the content scale and measures each word content as a StaticLayout cached on the view. Word
 * bitmaps come from the Quran content adapter once both the words layout and the Quran content
 * view are set. They are handed to the words view after either input changes.
 */
package io.bayan.quran.view.component;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import com.teldatec.quran.R;

import io.bayan.android.util.mainthread.MainThreadExecutor;
import io.bayan.common.geometry.Size;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.callback.VoidCallback;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.quran.book.Content;
import io.bayan.quran.entity.Word;
import io.bayan.quran.entity.WordContent;
import io.bayan.quran.layout.PageBlock;
import io.bayan.quran.layout.word.LineLayout;
import io.bayan.quran.layout.word.WordLayout;
import io.bayan.quran.view.AndroidWordsContentView;
import io.bayan.quran.view.content.QuranContentView;
import io.bayan.quran.view.content.WordsContentView;

import java.util.List;
import java.util.Map;

public final class WordsContentPresenter extends SizedViewPresenter implements WordsContentView {

    private LineLayout wordsLayout;
    private TextPaint textPaint = new TextPaint();
    private int textColor = Color.rgb(40, 40, 40);

    private Map<Long, Bitmap> wordBitmaps;
    private double baseTextSize;
    private double textSize;
    private QuranContentView quranContentView;
    private List<WordLayout> words;

    @Override
    public Object getData() {
        return (AndroidWordsContentView) super.getView();
    }

    public WordsContentPresenter(View view) {
        super(view);
        textPaint.setFlags(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        getWordsView().setLineSpaceScaling(1.3);
    }

    public final AndroidWordsContentView getWordsView() {
        return (AndroidWordsContentView) super.getView();
    }

    @Override
    public void setWordsContentLayout(final LineLayout layout) {
        this.wordsLayout = layout;
        // Bitmaps are recomputed before the layout reaches the view; the view update itself is
        // posted to the UI thread.
        updateWordBitmaps();

        MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                getWordsView().setWordsContentLayout(layout);
            }
        });
    }

    @Override
    public void setQuranContentView(QuranContentView view) {
        this.quranContentView = view;
        updateWordBitmaps();
        getWordsView().setQuranContentView(view);
    }

    @Override
    public void setContentScale(double scale) {
        // Text is drawn at 60% of the scale; for example, a scale of 40 gives a 24 px text size.
        // Cached layouts are cleared because they were measured at the previous size.
        this.baseTextSize = scale;
        this.textSize = scale * 0.6;
        textPaint.setTextSize((float) textSize);
        getWordsView().setTextPaint(textPaint);
        getWordsView().wordContentLayouts.clear();
    }

    @Override
    public void highlightWord(Word word) {
        getWordsView().setHighlightedWord(word);
        refresh();
    }

    @Override
    public Size getWordsBounds() {
        // Returns a square whose sides both equal the pronounce_button_size dimension.
        return new Size(
                resources.getDimension(R.dimen.pronounce_button_size),
                resources.getDimension(R.dimen.pronounce_button_size)
        );
    }

    @Override
    public void render(final VoidCallback callback) {
        // refresh runs on a background thread, and onSuccess is called on that same thread.
        TaskScheduler.runOnBackground(new Runnable() {
            @Override
            public void run() {
                refresh();
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    @Override
    public PageBlock measureContent(Content content, int mode, double size) {
        AndroidWordsContentView wordsView = getWordsView();

        WordContent wordContent = (WordContent) content;

        // Measured layouts are cached per word content on the view
        StaticLayout staticLayout;
        // A cached layout is returned as is. Otherwise the text is laid out at width size with the
        // view's paint, centered when mode is MODE_TWO, with 1.3 line spacing and no extra
        // padding.
        if (wordsView.wordContentLayouts.containsKey(wordContent)) {
            staticLayout = wordsView.wordContentLayouts.get(wordContent);
        } else {
            staticLayout = new StaticLayout(wordContent.getText(), wordsView.textPaint, (int) size, mode == ModeFlags.MODE_TWO
                                                                                               ? Layout.Alignment.ALIGN_CENTER
                                                                                               : Layout.Alignment.ALIGN_NORMAL,
                                            1.3f, 0, false);
            wordsView.wordContentLayouts.put(wordContent, staticLayout);
        }

        // Width comes from size and height from the layout. The flag is true once the text wraps:
        // two lines give true, one gives false.
        return new PageBlock(content, new Size(size, staticLayout.getHeight()), staticLayout.getLineCount() > 1);
    }

    private void updateWordBitmaps() {
        // Bitmaps are requested only when both inputs are present. The cast requires the content
        // view to be backed by AndroidQuranContentViewAdapter.
        if ((wordsLayout != null) && (quranContentView != null)) {
            if (this.words == null) {
                this.words = wordsLayout.getWordLayouts();
            }

            List<WordLayout> wordLayouts = this.words;
            AndroidQuranContentViewAdapter androidAdapter = (AndroidQuranContentViewAdapter) quranContentView.getQuranContentView();
            wordBitmaps = androidAdapter.getWordBitmaps(wordLayouts);
        }

        // Runs in every case, so before both inputs are set the view receives the previous map, or
        // null if none was built.
        getWordsView().setWordBitmaps(wordBitmaps);
    }
}
