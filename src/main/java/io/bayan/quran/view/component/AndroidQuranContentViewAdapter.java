/*
 * Renders a laid-out text block into one or more stacked bitmap views and keeps their highlight
 * state in step. setLayout stores the block. render then works on a background thread under
 * renderLock: it splits the block into segments at defaultSize, and adds or removes child views so
 * that the root view plus the children give one view per segment. It draws each segment's glyphs
 * into a bitmap font by font, then posts a UI pass that stacks the views vertically. Each
 * highlight setter changes the root view and every child view alike and then calls refresh.
 * getWordBitmaps reads back from the views filled by the last render.
 */
package io.bayan.quran.view.component;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.teldatec.core.security.DeviceGuard;

import io.bayan.android.util.mainthread.MainThreadExecutor;
import io.bayan.common.entity.Font;
import io.bayan.common.hittest.FontPoint;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.callback.VoidCallback;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.quran.entity.Syllable;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.Word;
import io.bayan.quran.fonts.FontRenderer;
import io.bayan.quran.layout2.LayoutBlock;
import io.bayan.quran.layout.word.WordLayout;
import io.bayan.quran.view.AndroidQuranContentView;
import io.bayan.quran.view.content.QuranTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class AndroidQuranContentViewAdapter extends GroupComponent implements QuranTextView {
    //region QuranText implementation
    private List<LayoutBlock> renderedSegments;
    /**
     * Block given to setLayout and read by render; while it is null, render reports an error
     * through the callback.
     */
    private LayoutBlock renderedText;
    /**
     * Held for the whole background render job, so two render calls run their bodies one after the
     * other rather than interleaving on renderedSegments and childViews.
     */
    private final Object renderLock = new Object();
    /**
     * Red, green, blue and alpha in the 0 to 1 range; getTextColor turns it into an Android
     * colour, and renderTextToBitmap passes the array itself to the font renderer.
     */
    private float[] textColorRgba = new float[] {0.2f,0.2f,0.2f,1};

    //endregion

    //region Code behind

    public AndroidQuranContentViewAdapter(AndroidQuranContentView rootView) {
        super(rootView);

        // The root view gets the same colour here that render gives each child view it creates.
        int textColor = getTextColor();

        ((AndroidQuranContentView) super.getView()).setTextColor(textColor);
    }

    public final AndroidQuranContentView getContentView(){
        return (AndroidQuranContentView)super.getView();
    }

    @Override
    public final Object getData() {
        // Returns the root view, which also shows the first segment.
        return (AndroidQuranContentView)super.getView();
    }

    //endregion

    //region Components Are Listener Interface

    @Override
    public final void setLayout(LayoutBlock renderedText) {
        // Only stored; nothing is split or drawn until render is called.
        this.renderedText = renderedText;
    }
    //endregion

    //region Content Layout and Rendering


    public final void refreshContent() {
        refresh();
    }

    @Override
    public final void highlightVerse(Verse verse) {
        ((AndroidQuranContentView) super.getView()).setHighlightedVerse(verse);

        // Child views hold the later segments of a split block, so each one must carry the same
        // highlight as the root view for it to show across the whole block.
        for (int i = 0; i < childViews.size(); i++) {
            AndroidQuranContentView view = (AndroidQuranContentView) childViews.get(i);
            view.setHighlightedVerse(verse);
        }

        refresh();
    }

    @Override
    public final void clearHighlights() {
        // Only views that currently have a highlighted verse are cleared, and all views are
        // refreshed afterwards.
        if(((AndroidQuranContentView) super.getView()).getHighlightedVerse() != null){

            ((AndroidQuranContentView) super.getView()).setHighlightedVerse(null);
        }

        for (int i = 0; i < childViews.size(); i++) {
            AndroidQuranContentView view = (AndroidQuranContentView) childViews.get(i);

            if(view.getHighlightedVerse() != null)
                view.setHighlightedVerse(null);
        }

        refresh();
    }

    @Override
    public final void highlightWord(Word word) {
        ((AndroidQuranContentView) super.getView()).setHighlightedWord(word);

        for (int i = 0; i < childViews.size(); i++) {
            AndroidQuranContentView view = (AndroidQuranContentView) childViews.get(i);
            view.setHighlightedWord(word);
        }

        refresh();
    }

    @Override
    public final void showWords() {
        // Clears only the highlighted word; verse and syllable highlights stay as they are.
        clearWordHighlight((AndroidQuranContentView) super.getView());

        for (int i = 0; i < childViews.size(); i++) {
            AndroidQuranContentView view = (AndroidQuranContentView) childViews.get(i);
            clearWordHighlight(view);
        }

        refresh();
    }

    private static void clearWordHighlight(AndroidQuranContentView view) {
        if(view.getHighlightedWord() != null){

            view.setHighlightedWord(null);
        }
    }

    @Override
    public final void highlightSyllable(final Syllable syllable) {
        ((AndroidQuranContentView) super.getView()).setHighlightedSyllable(syllable);

        for (int i = 0; i < childViews.size(); i++) {
            AndroidQuranContentView view = (AndroidQuranContentView) childViews.get(i);
            view.setHighlightedSyllable(syllable);
        }

        refresh();
    }

    @Override
    public final void showVerses() {
        // Clears only the highlighted syllable, not the verse or word highlight.
        clearSyllableHighlight((AndroidQuranContentView) super.getView());

        for (int i = 0; i < childViews.size(); i++) {
            AndroidQuranContentView view = (AndroidQuranContentView) childViews.get(i);
            clearSyllableHighlight(view);
        }

        refresh();
    }

    private static void clearSyllableHighlight(AndroidQuranContentView view) {
        if(view.getHighlightedSyllable() != null){

            view.setHighlightedSyllable(null);
        }
    }

    @Override
    public final synchronized void render(final VoidCallback callback) {

        // Splitting and glyph drawing run off the UI thread; only the view placement is posted
        // back to it.
        TaskScheduler.runOnBackground(new Runnable() {
            @Override
            public void run() {
                synchronized (renderLock) {
                // With no block, nothing is split or drawn and the child views are left as they
                // were.
                if (renderedText == null) {
                    Logger.error("Rendered text is null!");

                    if (callback != null) {
                        callback.onError(new Exception("Rendered text is null!"));
                    }

                    return;
                }

                //split

                try {
                    // A failure here ends the job before any child view is added or removed.
                    renderedSegments = renderedText.split(defaultSize);
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(e);
                    }

                    return;
                }

                // The root view shows segment 0, so n segments need n minus 1 child views.
                // Example: with 4 children and 2 segments, dif is 4 - 2 + 1 = 3, and the last
                // three children are removed, leaving 1.
                if (childViews.size() != renderedSegments.size() - 1) {
                    if (childViews.size() > renderedSegments.size() - 1) {
                        int dif = childViews.size() - renderedSegments.size() + 1;
                        for (int i = 0; i < dif; i++) {
                            // Always takes the current last child, so views are removed from the
                            // end.
                            AndroidQuranContentView view = (AndroidQuranContentView) childViews.get(childViews.size() - 1);
                            removeChildView(view);
                        }
                    } else {
                        for (int i = childViews.size(); i < renderedSegments.size() - 1; i++) {
                            AndroidQuranContentView mInnerView = new AndroidQuranContentView(getContentView().getContext());
                            addChildView(mInnerView);

                            // New children get the colour from textColorRgba, the same one the
                            // root view was given.
                            mInnerView.setTextColor(getTextColor());
                        }
                    }
                }

                //draw

                final List<LayoutBlock> segments = renderedSegments;
                final List<AndroidQuranContentView> segmentViews = new ArrayList<>();

                // rem starts at the full height and loses each segment's height before that
                // segment is drawn, so each segment is drawn at minus the combined height of the
                // segments after it. Example: a total of 300 and segments of 100, 120 and 80 give
                // offsets -200, -80 and 0.
                double rem = renderedText.getBounds().getHeight();

                for (int i = 0; i < renderedSegments.size(); i++) {
                    final LayoutBlock layout = renderedSegments.get(i);

                    AndroidQuranContentView view;

                    if (i == 0)
                        view = getContentView();
                    else
                        view = (AndroidQuranContentView) childViews.get(i - 1);

                    (view).setOrder(i);
                    segmentViews.add(view);

                    Bitmap bitmap;

                    try {
                        //draw top part of the text
                        rem -= layout.getBounds().getHeight();
                        bitmap = renderTextToBitmap(layout, -rem);
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.onError(e);
                        }

                        // Views for earlier segments keep the bitmaps already set in this pass,
                        // and the UI pass, refresh and onSuccess are skipped.
                        return;
                    }

                    view.setQuranContentBitmap(bitmap);

                    // Only the first segment keeps the top inset and only the last keeps the bottom one
                    Bounds rect;

                    // Width is always the frame width less the horizontal insets; a lone segment
                    // takes the whole content frame.
                    if (i == 0 && i == renderedSegments.size() - 1) {
                        rect = getFrame().getContentFrame();
                    } else if (i == 0 && i < renderedSegments.size() - 1) {
                        // First of several segments: keeps the left and top insets and loses the
                        // top inset from its height.
                        rect = new Bounds(getFrame().getContentInsets().left, getFrame().getContentInsets().top,
                                getFrame().getWidth() - getFrame().getContentInsets().getHorizontalSpan(),
                                layout.getBounds().getHeight() - getFrame().getContentInsets().top);
                    } else if (i == renderedSegments.size() - 1 && i > 0) {
                        // Last of several segments: starts at y 0 and loses the bottom inset from
                        // its height.
                        rect = new Bounds(getFrame().getContentInsets().left, 0,
                                getFrame().getWidth() - getFrame().getContentInsets().getHorizontalSpan(),
                                layout.getBounds().getHeight() - getFrame().getContentInsets().bottom);
                    } else {
                        // Middle segments start at y 0 and keep their full height.
                        rect = new Bounds(getFrame().getContentInsets().left, 0,
                                getFrame().getWidth() - getFrame().getContentInsets().getHorizontalSpan(),
                                layout.getBounds().getHeight());
                    }

                    view.setContentFrame(rect);

                    view.setRenderedQuranContent(layout);

                    boolean isFirst = i == 0;
                    boolean isLast = i == renderedSegments.size() - 1;

                    view.setFirstView(isFirst);
                    view.setLastView(isLast);

                    view.setViewAdapter(AndroidQuranContentViewAdapter.this);
                }

                MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // Views are stacked by moving each one down by the rounded-up heights of
                        // those above it. Example: offsetY 10.2 and heights 100.5 and 80 put the
                        // views at y 11 and 112.
                        int currentY = (int) Math.ceil(getOffsetY());

                        for (int i = 0; i < segments.size(); i++) {
                            LayoutBlock layout = segments.get(i);

                            AndroidQuranContentView view;

                            // segmentViews was filled in segment order with the root view first,
                            // so index i matches segment i in both branches.
                            if (i == 0)
                                view = getContentView();
                            else
                                view = segmentViews.get(i);

                            view.setAlpha((float) getFrame().getAlpha());

                            view.setTranslationX((float) getOffsetX());
                            view.setTranslationY(currentY);

                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();

                            int width = (int) getFrame().getWidth();
                            int height = (int) Math.ceil(layout.getBounds().getHeight());

                            // Existing layout params are reused and resized; a view without any
                            // gets new FrameLayout params of the same size.
                            if(layoutParams == null)
                                layoutParams = new FrameLayout.LayoutParams(width, height);
                            else{

                                layoutParams.width = width;
                                layoutParams.height = height;
                            }

                            view.setLayoutParams(layoutParams);

                            currentY += (int) Math.ceil(layout.getBounds().getHeight());
                        }
                    }
                });

                refresh();

                // onSuccess is reached only when every segment was drawn without an error.
                if (callback != null) {
                    callback.onSuccess();
                }
                }
            }
        });
    }

    /**
     * Crops each word's image from the segment views made by the last render, so it relies on
     * render having set renderedSegments. Views are tried in segment order and the first non-null
     * crop wins; words that no view can crop are left out. Returns null, not an empty map, when
     * ListUtils reports words empty, and the TreeMap keeps entries ordered by word id.
     */
    public final Map<Long, Bitmap> getWordBitmaps(List<WordLayout> words){
        Map<Long, Bitmap> bitmaps;

        if(ListUtils.isEmpty(words))
            bitmaps = null;
        else{
            bitmaps = new TreeMap<>();

            for (WordLayout f : words) {

                for (int i = 0; i < renderedSegments.size(); i++) {

                    AndroidQuranContentView view;
                    if (i == 0)
                        view = getContentView();
                    else
                        view = (AndroidQuranContentView) childViews.get(i - 1);

                    final Word word = f.getWord();

                    Bitmap bitmap = view.cropWordBitmap(word);

                    if(bitmap != null){

                        bitmaps.put(word.getId(), bitmap);
                        break;
                    }
                }
            }
        }

        return bitmaps;
    }

    private int getTextColor(){
        // Each 0 to 1 channel is scaled by 255 and truncated; the default 0.2 grey gives 51 for
        // red, green and blue, and 255 for alpha.
        int c = Color.argb((int)(textColorRgba[3] * 255), (int)(textColorRgba[0] * 255), (int)(textColorRgba[1] * 255), (int)(textColorRgba[2] * 255));
        return c;
    }

    private Bitmap renderTextToBitmap(LayoutBlock layout, double offsetY) throws Exception {

        // The bitmap is sized to the block's frame, truncated to whole pixels, and every font's
        // glyphs are drawn into this same bitmap.
        Bitmap bitmap = Bitmap.createBitmap((int) layout.getFrame().getWidth(),
                (int) layout.getFrame().getHeight(), Bitmap.Config.ARGB_8888);

        Iterable<Font> fonts = layout.getFonts();

        for (final Font f : fonts) {

            String path = FontRenderer.getInstance().getFontPath(f);

            File file = new File(path);

            // A missing font file aborts the whole segment with an exception, which render passes
            // to the callback.
            if (!file.exists()) {
                String msg = String.format(Locale.ENGLISH, "Font file not found in path %s", path);

                Logger.error(msg);
                throw new Exception(msg);
            }

            try {
                // The key string is built from DeviceGuard's bytes and handed to drawText together
                // with the font path.
                String key = new String(DeviceGuard.getInstance().getKeyBytes());

                List<Font> filteredFonts = new ArrayList<>();
                filteredFonts.add(f);

                // Only the glyph points set in this font are drawn in this pass, so each font's
                // points are drawn once, with that font's own file.
                List<FontPoint> glyphs = layout.findFontPoints(filteredFonts);

                // Line spacing is truncated to an int before drawing.
                FontRenderer.getInstance().drawText(glyphs, offsetY, path, key, (int) layout.getLineSpacingScaled(), textColorRgba, bitmap);

            } catch (Exception e) {
                final String msg = "Error while rendering glyphs into bitmap!";
                Logger.error(msg);

                // The error is logged and rethrown unchanged, so render still reports the original
                // exception.
                throw e;
            }
        }

        return bitmap;
    }

    //endregion
}
