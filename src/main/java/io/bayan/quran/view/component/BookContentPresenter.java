/*
 * Lays out HTML-formatted text across a column of stacked views: the first page view held in data,
 * plus one child view for each further defaultSize-tall slice of the frame height. setBlocks joins
 * the blocks' texts, and setContentScale derives text size and padding from a line height and
 * drops the cached layout. buildLayout builds a single StaticLayout that all pages share. render
 * runs in the background under renderLock and adds or removes children to match the page count. On
 * the UI thread it then gives each page its frame, translation, size and a rendering offset, so
 * each page draws the next vertical window of the same text.
 */
package io.bayan.quran.view.component;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.FrameLayout;

import io.bayan.android.util.mainthread.MainThreadExecutor;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.Offset;
import io.bayan.common.graphics.Padding;
import io.bayan.common.util.StringUtils;
import io.bayan.common.callback.VoidCallback;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.quran.content.block.ContentBlock;
import io.bayan.quran.view.AndroidBookContentView;
import io.bayan.quran.view.content.PageLayoutView;

import java.util.ArrayList;
import java.util.List;

public final class BookContentPresenter extends GroupComponent implements PageLayoutView {
    private List<ContentBlock> contentItems;
    /**
     * Holds the joined text of all non-empty blocks, separated by newlines; buildLayout parses it
     * as HTML.
     */
    private StringBuilder textBuilder = new StringBuilder();
    private TextPaint textPaint = new TextPaint();
    private Padding padding = new Padding();
    private int textColor = Color.rgb(40, 40, 40);
    /**
     * Always 0.8 times lineHeight, set in setContentScale.
     */
    private double textSize;
    private double lineHeight;
    /**
     * Built lazily by buildLayout and reused until setContentScale or resetLayout clears it.
     */
    private StaticLayout cachedLayout;
    /**
     * Makes background render passes run one at a time, so two passes never resize childViews
     * together.
     */
    private final Object renderLock = new Object();


    public BookContentPresenter(AndroidBookContentView contentView) {
        super(contentView);
    }

    @Override
    public final View getView() {
        // data is the first page view given to the constructor; getData and getFirstPageView
        // return the same object.
        return (AndroidBookContentView) data;
    }

    @Override
    public final Object getData() {
        return (AndroidBookContentView) data;
    }

    @Override
    public final synchronized void render(final VoidCallback callback) {
        TaskScheduler.runOnBackground(new Runnable() {
            @Override
            public void run() {
                synchronized (renderLock) {
                // The number of pages is the model height divided by defaultSize, rounded up, and
                // at least 1. For example, 2500 / 1000 gives 3 pages: the root plus 2 children.
                final int pageCount = Math.max(1, (int) Math.ceil(getFrame().getHeight() / defaultSize));

                // Compares the children needed (pageCount - 1, since the first page is data
                // itself) with those present.
                int diff = pageCount - 1 - childViews.size();
                if (diff != 0) {
                    if (childViews.size() > pageCount - 1) {
                        // For example, 4 children with pageCount 3 gives diff 2, and the last
                        // child is removed twice, leaving 2.
                        diff = childViews.size() - pageCount + 1;
                        for (int i = 0; i < diff; i++) {
                            AndroidBookContentView child = (AndroidBookContentView) childViews.get(childViews.size() - 1);
                            removeChildView(child);
                        }
                    } else {
                        for (int i = childViews.size(); i < pageCount - 1; i++) {
                            // New pages are created from the first page view's context until there
                            // are pageCount - 1 children.
                            AndroidBookContentView child = new AndroidBookContentView(getFirstPageView().getContext());
                            addChildView(child);
                        }
                    }
                }

                // The snapshot fixes the child list for the UI runnable, so later changes to
                // childViews don't shift its indexes.
                final List<View> pages = new ArrayList<>(childViews);
                MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // The first page is placed at the component's vertical offset rounded up,
                        // and each later page sits directly below the one before.
                        int yOffset = (int) Math.ceil(getOffsetY());
                        // This count shadows the outer one and is the number of children, so
                        // pageCount + 1 views are laid out, with index 0 being the first page
                        // view.
                        final int pageCount = pages.size();
                        int contentYStart = 0;

                        for (int i = 0; i < pageCount + 1; i++) {
                            AndroidBookContentView child;
                            if (i == 0) {
                                child = getFirstPageView();
                            } else {
                                child = (AndroidBookContentView) pages.get(i - 1);
                            }
                            child.setOrder(i);

                            child.setContentFrame(computePageFrame(i, pageCount + 1));

                            Bounds pageFrame = computePageFrame(i, pageCount + 1);

                            final double yStart, height;
                            // The text padding goes only on the outer edges of the column: a
                            // single page gets top and bottom, the first of several gets top, the
                            // last gets bottom, and middle pages get none.
                            if (i == 0 && i == pageCount) {
                                yStart = pageFrame.getY() + padding.top;
                                height = pageFrame.getHeight() - padding.getVerticalSpan();
                            } else if (i == 0 && i < pageCount) {
                                yStart = pageFrame.getY() + padding.top;
                                height = pageFrame.getHeight() - padding.top;
                            } else if (i == pageCount && i > 0) {
                                yStart = pageFrame.getY();
                                height = pageFrame.getHeight() - padding.bottom;
                            } else {
                                yStart = pageFrame.getY();
                                height = pageFrame.getHeight();
                            }

                            final Bounds internalFrame = new Bounds(pageFrame.getX() + padding.left, yStart, pageFrame.getWidth() - padding.getHorizontalSpan(), height);
                            child.setInternalContentFrame(internalFrame);
                            // Every page gets the same cached layout; the rendering offset below
                            // picks which part of it a page draws.
                            child.setStaticLayout(buildLayout());

                            child.setAlpha((float) getFrame().getAlpha());
                            child.setTranslationX((float) getOffsetX());
                            child.setTranslationY(yOffset);
                            // contentYStart is the sum of the earlier pages' internal heights. For
                            // example, if the first page's internal frame is 976 tall, the second
                            // page draws the text from y 976.
                            child.setRenderingOffset(new Offset(0d, contentYStart));

                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) child.getLayoutParams();
                            final int viewWidth = (int) getFrame().getWidth();
                            // The view is as wide as the whole frame, and its height comes from
                            // computePageHeight rounded up.
                            final int viewHeight = (int) Math.ceil(computePageHeight(i, pageCount + 1));

                            // The sum is advanced only after this page's offset is set. Truncating
                            // to int drops any fractional height.
                            contentYStart += (int) internalFrame.getHeight();

                            // A page that already has layout params keeps them and only its width
                            // and height change.
                            if (layoutParams == null) {
                                layoutParams = new FrameLayout.LayoutParams(viewWidth, viewHeight);
                            } else {
                                layoutParams.width = viewWidth;
                                layoutParams.height = viewHeight;
                            }
                            child.setLayoutParams(layoutParams);

                            yOffset += viewHeight;
                        }
                    }
                });

                refresh();

                // The callback may be null.
                if (callback != null) {
                    callback.onSuccess();
                }
                }
            }
        });
    }

    @Override
    public final void setBlocks(List<ContentBlock> contentBlocks) {
        // Null blocks and blocks with null or empty text are skipped. A newline goes before every
        // appended block whose index is above 0, so the texts "", "a", "b" give "\na\nb".
        contentItems = contentBlocks;
        textBuilder.setLength(0);
        for (int i = 0; i < contentItems.size(); i++) {
            ContentBlock contentBlock = contentItems.get(i);
            if (contentBlock != null) {
                String blockContent = contentBlock.getContent().getText();
                if (!StringUtils.isNullOrEmpty(blockContent)) {
                    if (i > 0) {
                        textBuilder.append("\n");
                    }
                    textBuilder.append(blockContent);
                }
            }
        }
    }

    @Override
    public final void setContentScale(double lineHeight) {
        this.lineHeight = lineHeight;
        // For example, lineHeight 20 gives text size 16 and padding 12 on every side, truncated to
        // int.
        textSize = 0.8 * this.lineHeight;
        padding.left = (int) (this.lineHeight * 0.6);
        padding.right = padding.left;
        padding.top = (int) (this.lineHeight * 0.6);
        padding.bottom = padding.top;
        // Dropping the cache makes the next buildLayout use the new text size and padded width.
        cachedLayout = null;
    }

    @Override
    public final double getContentHeight() {
        // The height is the text layout's height plus top and bottom padding, and it builds the
        // cached layout if none exists.
        StaticLayout staticLayout = buildLayout();
        return staticLayout.getHeight() + padding.top + padding.bottom;
    }

    public final void resetLayout() {
        cachedLayout = null;
        refresh();
    }

    private StaticLayout buildLayout() {
        // The paint is updated on every call, but a layout that is already cached is returned as
        // it is and not rebuilt.
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize((float) textSize);
        TextPaint p = textPaint;
        // The wrap width is the content frame's width less the left and right padding. Lines use a
        // 1.3 spacing multiplier with no extra spacing.
        int width = (int) (getFrame().getContentFrame().getWidth() - padding.getHorizontalSpan());
        if (cachedLayout == null) {
            cachedLayout = new StaticLayout(Html.fromHtml(textBuilder.toString()), p, width, Layout.Alignment.ALIGN_NORMAL, 1.3f, 0.0f, false);
        }
        return cachedLayout;
    }

    /**
     * With frame height 2500 and defaultSize 1000 over 3 pages, this gives 1000, 1000 and 500. A
     * single page takes the whole frame height.
     */
    private double computePageHeight(int index, int pageCount) {
        final double height;
        if (index == 0 && index == pageCount - 1) {
            height = getFrame().getHeight();
        } else if (index == 0 && index < pageCount - 1) {
            height = defaultSize;
        } else if (index == pageCount - 1 && index > 0) {
            // The last page takes the rest of the height. An exact multiple gives a full page, for
            // example 2000 - 1000.
            height = Math.ceil(getFrame().getHeight() - (pageCount - 1) * defaultSize);
        } else {
            height = defaultSize;
        }
        return height;
    }

    /**
     * Page frames are relative to each page view. A single page uses the whole content frame, the
     * first of several starts below the top inset, and the last loses the bottom inset. Every page
     * is inset by the left inset and narrowed by both side insets.
     */
    private Bounds computePageFrame(int index, int pageCount) {
        final double yStart, height;
        if (index == 0 && index == pageCount - 1) {
            return getFrame().getContentFrame();
        }
        if (index == 0 && index < pageCount - 1) {
            yStart = getFrame().getContentInsets().top;
            height = computePageHeight(index, pageCount) - getFrame().getContentInsets().top;
        } else if (index == pageCount - 1 && index > 0) {
            yStart = 0;
            height = computePageHeight(index, pageCount) - getFrame().getContentInsets().bottom;
        } else {
            yStart = 0;
            height = computePageHeight(index, pageCount);
        }
        return new Bounds(getFrame().getContentInsets().left, yStart, getFrame().getWidth() - getFrame().getContentInsets().getHorizontalSpan(), height);
    }

    public final AndroidBookContentView getFirstPageView() {
        return (AndroidBookContentView) data;
    }
}
