/*
 * Draws a vertical list of words with their content: for each row, a pre-rendered word bitmap is
 * painted at the word's layout position, and the row's text content is then drawn from
 * StaticLayouts that the caller prepares. Callers supply the row geometry through
 * setWordsContentLayout, the bitmaps keyed by word id through setWordBitmaps, and the
 * StaticLayouts through the public wordContentLayouts map; onDraw reads all three. Rows that have
 * padding also get a tappable play-button child, which pronounces that row's word through a
 * MediaPlayer. An optional highlighted word gets a rounded, colored background drawn behind its
 * row.
 */
package io.bayan.quran.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.teldatec.core.images.BitmapLoader;
import com.teldatec.quran.R;

import io.bayan.android.app.BayanApplication;
import io.bayan.android.util.DimenUtils;
import io.bayan.android.util.mainthread.MainThreadExecutor;
import io.bayan.android.util.view.ViewUtils;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.MutableContentBox;
import io.bayan.common.service.player.DefaultListener;
import io.bayan.common.service.player.MediaPlayer;
import io.bayan.common.service.player.PlaybackState;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.util.MapUtils;
import io.bayan.quran.entity.Word;
import io.bayan.quran.entity.WordContent;
import io.bayan.quran.layout.word.LineLayout;
import io.bayan.quran.layout.word.PaddingLayout;
import io.bayan.quran.layout.word.WordContentLayout;
import io.bayan.quran.layout.word.WordContentRowLayout;
import io.bayan.quran.layout.word.WordLayout;
import io.bayan.quran.service.analytics.ActionKey;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.service.mediaplayer.player.WordPlayer;
import io.bayan.quran.view.content.QuranContentView;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AndroidWordsContentView extends FrameLayout {

    /**
     * The word whose row gets the highlight background in onDraw; null means no highlight. It is
     * matched with equals against each row's word.
     */
    private Word highlightedWord;

    /**
     * The player started by the most recent tap, kept so that the next tap can pause it before
     * starting a new one. One player is shared across all play buttons of this view.
     */
    private MediaPlayer currentPlayer;

    /**
     * The paint passed to drawBitmap for the word bitmaps.
     */
    public TextPaint textPaint;

    public void setQuranContentView(QuranContentView quranContentView) {
        this.quranContentView = quranContentView;
    }

    private QuranContentView quranContentView;
    private LineLayout wordsContentLayout;
    /**
     * StaticLayouts keyed by WordContent, filled by callers before drawing. It is a TreeMap
     * without a comparator, so the keys must be mutually comparable. In onDraw a missing entry is
     * logged and skipped.
     */
    public Map<WordContent, StaticLayout> wordContentLayouts = new TreeMap<>();

    /**
     * Pre-rendered word images keyed by word id; a row whose word has no bitmap here is drawn with
     * neither its word nor its content.
     */
    private Map<Long, Bitmap> wordBitmaps;

    /**
     * This field is static, so every instance shares one value, read through the static getter;
     * the instance setter writes that same field.
     */
    private static double lineSpaceScaling;

    public AndroidWordsContentView(Context context) {
        this(context, null);
    }

    public AndroidWordsContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AndroidWordsContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // FrameLayout skips onDraw by default; this turns drawing back on so the word bitmaps and
        // contents get painted.
        setWillNotDraw(false);
    }

    public void setTextPaint(TextPaint textPaint) {
        this.textPaint = textPaint;
    }

    public void setWordsContentLayout(LineLayout wordsContentLayout) {
        this.wordsContentLayout = wordsContentLayout;

        // Removes the play buttons of the previous layout so they don't stack up when the layout
        // is replaced; a null layout leaves the view with no children.
        this.removeAllViews();
        if(this.wordsContentLayout != null) {
            List<WordContentRowLayout> rows = this.wordsContentLayout.getRows();
            if(!ListUtils.isEmpty(rows)) {
                for(WordContentRowLayout row : rows) {
                    // rows with a padding area get a play button for the word's pronunciation
                    PaddingLayout padding = row.padding;
                    if(padding != null) {
                        final ImageView imageView = new ImageView(this.getContext());

                        Bounds bounds = padding.toLayout();

                        // The button takes 70% of the padding width, with the width truncated to
                        // whole pixels first: a width of 40.6 becomes 40, then 28. The height is
                        // the full padding height.
                        FrameLayout.LayoutParams layoutParams = new LayoutParams((int) ((int) bounds.getWidth() * 0.7f), (int)bounds.getHeight());
                        // Offsets the button from the padding's x by 5 points converted to pixels.
                        layoutParams.leftMargin = (int) (bounds.getX() + DimenUtils.pointsToPixelsX(5));
                        layoutParams.topMargin = (int) bounds.getY();
                        imageView.setLayoutParams(layoutParams);

                        BitmapLoader.setImageTinted(imageView, "vector_play_circled", BayanApplication.getColorById(R.color.gray));
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        imageView.setOnClickListener(wordClickListener);
                        // The tag carries the word id, which wordClickListener reads back to find
                        // the word to play.
                        imageView.setTag(row.word.getWord().getId());

                        this.addView(imageView);
                    }
                }
            }
        }

    }

    public void setHighlightedWord(Word highlightedWord) {
        this.highlightedWord = highlightedWord;
    }
    public Word getHighlightedWord() {
        return highlightedWord;
    }


    public static double getLineSpaceScaling() {
        return lineSpaceScaling;
    }

    public void setLineSpaceScaling(double lineSpaceScaling) {
        this.lineSpaceScaling = lineSpaceScaling;
    }

    public Map<Long, Bitmap> getWordBitmaps() {
        return wordBitmaps;
    }

    public void setWordBitmaps(Map<Long, Bitmap> wordBitmaps) {
        this.wordBitmaps = wordBitmaps;
    }

    /**
     * Shared by all play buttons. Each tap pauses the previous player, looks up the word by the id
     * in the button's tag and starts a new player for it. The attached listener retints the tapped
     * button: primary color while playing, and gray again once finished; other states leave the
     * tint as it is.
     */
    private View.OnClickListener wordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ImageView imageView = (ImageView) v;

            Long wordId = (Long) imageView.getTag();
            if(currentPlayer != null)
            {
                currentPlayer.pause();
            }

            Word word = Word.findById(wordId);
            WordPlayer player = new WordPlayer(word);

            currentPlayer = new MediaPlayer(player);
            currentPlayer.addListener(new DefaultListener() {
                @Override
                public void onStateChanged(MediaPlayer mediaPlayer, final PlaybackState playbackState) {
                    // Tint changes touch the view, so they are run through the UI-thread executor
                    // rather than directly in the player callback.
                    MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
                        @Override
                        public void run() {
                            if(playbackState == PlaybackState.PLAYING) {
                                BitmapLoader.setImageTinted(imageView, "vector_play_circled", BayanApplication.getColorById(R.color.colorPrimary));
                            }
                            else if(playbackState == PlaybackState.FINSHED) {
                                BitmapLoader.setImageTinted(imageView, "vector_play_circled", BayanApplication.getColorById(R.color.gray));
                            }
                        }
                    });
                }
            });
            currentPlayer.play();

            // Logs both the tap and the word played, each tagged with the instant word content
            // list source.
            AnalyticsLogger.logTapItem(ActionKey.PRONOUNCE, AnalyticsListSource.INSTANT_WORD_CONTENT);
            AnalyticsLogger.logWordPlay(word, AnalyticsListSource.INSTANT_WORD_CONTENT);
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {

        // Without a layout there are no rows, so nothing at all is drawn, the highlight included.
        List<WordContentRowLayout> rows = wordsContentLayout != null ? wordsContentLayout.getRows() : null;
        if(!ListUtils.isEmpty(rows)) {

            // draw highlight behind text
            if (highlightedWord != null) {
                // Only the first row whose word equals highlightedWord gets the background; if no
                // row matches, no highlight is drawn.
                Word highlight = highlightedWord;
                WordContentRowLayout highlightRow = null;
                if (wordsContentLayout != null) {
                    for (WordContentRowLayout row : wordsContentLayout.getRows()) {
                        if(row.word != null && row.word.getWord().equals(highlight)) {
                            highlightRow = row;
                            break;
                        }
                    }
                }

                if (highlightRow != null) {
                Bounds rowLayout = highlightRow.toLayout();

                int highlightColor = getResources().getColor(R.color.highlight_phonics);

                MutableContentBox highlightContentBox = rowLayout.toMutable();
                highlightContentBox.setOriginY(highlightContentBox.getY());
                float horizontalOffset = DimenUtils.pointsToPixelsX(2);
                // Applies negative insets of 2 points horizontally and a quarter of that
                // vertically; if 2 points are 8 pixels, that is 8 pixels per side horizontally and
                // 2 vertically.
                highlightContentBox.inset(-horizontalOffset, -horizontalOffset / 4);

                int radius = (int) highlightContentBox.getHeight();
                // The corner radius is the resource fraction taken of the box height, so a
                // 40-pixel-high box with a 25% fraction gets 10-pixel corners.
                float cornerRadius = getResources().getFraction(R.fraction.highlight_verse_corner_radius, radius, 1);

                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(highlightColor);

                RectF rect = ViewUtils.toRectF(highlightContentBox);

                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
                }
            }




            for(WordContentRowLayout rowLayout : rows) {
                WordLayout wordLayout = rowLayout.word;
                List<WordContentLayout> contents = rowLayout.contents;

                // drawing word
                boolean wordBitmapDrawn = false;
                // look up the pre-rendered bitmap of the word
                if (wordLayout != null && !MapUtils.isEmpty(wordBitmaps)) {
                    // Bitmaps are looked up by word id; a null or empty map, or a missing id,
                    // leaves the word undrawn.
                    Bitmap bmpWord = wordBitmaps.get(wordLayout.getWord().getId());
                    if (bmpWord != null) {
                        // draw it
                        Bounds shaper = wordLayout.toLayout();
                        // The bitmap's top-left corner is placed at the word layout's x and y.
                        canvas.drawBitmap(bmpWord, (float) shaper.getX(), (float) shaper.getY(), textPaint);
                        wordBitmapDrawn = true;
                    }


                }

                // Content is drawn only under a word that was drawn, so a row without a bitmap
                // stays blank.
                if(wordBitmapDrawn && !ListUtils.isEmpty(contents)) {
                    for(int j = 0 ; j < contents.size() ; j++) {
                        WordContentLayout contentLayout = contents.get(j);
                        if(contentLayout != null) {
                            Bounds bounds = contentLayout.toLayout();
                            MutableContentBox contentBox = bounds.toMutable();

                            StaticLayout layout = wordContentLayouts.get(contentLayout.content);
                            if(layout == null) {
                                Logger.error("static layout for rendering word content is null!");
                            }
                            else {
                                // The StaticLayout draws from its own origin, so translating moves
                                // it into the content box; restore undoes the shift so the next
                                // content is not offset by this one.
                                canvas.save();
                                canvas.translate((float) contentBox.getX(), (float) contentBox.getY());
                                layout.draw(canvas);
                                canvas.restore();
                            }
                        }
                    }
                }
            }
        }

    }
}
