/*
 * Lays out one page line of words with word content and draws it in a words view. performLayout
 * passes the scale to the view, builds a line layout from the page line, the frame's size, the
 * insets and the view's word bounds, and hands that layout and the linked Quran content view to
 * the view before setting the height and rendering. The stored line layout then serves hit tests
 * and word lookups.
 */
package io.bayan.quran.view.content;

import io.bayan.common.graphics.Insets;
import io.bayan.common.hittest.Placement;
import io.bayan.common.layout.Scene;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.Point2;
import io.bayan.common.geometry.Size;
import io.bayan.common.util.Logger;
import io.bayan.common.callback.VoidCallback;
import io.bayan.quran.content.source.WordContentSource;
import io.bayan.quran.entity.Word;
import io.bayan.quran.layout2.LineItem;
import io.bayan.quran.layout.word.LayoutBuilder;
import io.bayan.quran.layout.word.LineLayout;
import io.bayan.quran.layout.word.WordLayout;

public final class WordsContentPresenter extends ContentBlockView {

    /**
     * The line whose words are laid out; set before performLayout.
     */
    public LineItem pageLine;
    /**
     * Null until a layout succeeds; hitTest and findWord return null until then.
     */
    private LineLayout wordsLayout;
    public WordContentSource wordContent;
    /**
     * Passed to the words view after layout so it can refer back to the Quran text.
     */
    public QuranContentView quranContent;

    public WordsContentPresenter(WordsContentView view) {
        super(view);
    }

    public final void selectWord(Word word) {
        ((WordsContentView) super.getContentView()).highlightWord(word);
    }

    @Override
    public Scene getContent() {
        return (WordsContentView) super.getContentView();
    }

    @Override
    public void performLayout(VoidCallback callback) {
        try {
            ((WordsContentView) super.getContentView()).setContentScale(super.getScale());
            // The overlay-adjusted bounds give the space the line may use.
            Bounds layoutBounds = getLayoutBounds();
            Size availableSpace = layoutBounds.getSize();
            Insets padding = getContentInsets();
            LayoutBuilder builder = new LayoutBuilder(wordContent);
            Size size = ((WordsContentView) super.getContentView()).getWordsBounds();
            wordsLayout = builder.layoutLine(pageLine, (WordsContentView) super.getContentView(), availableSpace, padding, size);
            ((WordsContentView) super.getContentView()).setWordsContentLayout(wordsLayout);
        } catch (Exception e) {
            Logger.errorException(e);
            if (callback != null) {
                callback.onError(e);
            }
            // On failure nothing is rendered and the height is left as it was.
            return;
        }

        ((WordsContentView) super.getContentView()).setQuranContentView(quranContent);
        // The frame takes the laid-out line's height.
        setHeight(wordsLayout.toLayout().getHeight());

        ((WordsContentView) super.getContentView()).render(callback);
    }

    @Override
    public Placement hitTest(Point2 point) {
        return wordsLayout == null ? null : wordsLayout.accept(point);
    }

    public final WordLayout findWord(Word word) {
        return wordsLayout == null ? null : wordsLayout.findWord(word);
    }

}
