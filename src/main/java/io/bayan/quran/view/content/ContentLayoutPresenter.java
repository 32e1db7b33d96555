/*
 * Sizes and draws a page-layout view: the frame's blocks and scale are handed to the view, the
 * view's content height plus the vertical insets becomes the frame's height, and the view then
 * renders. Size changes only set the content insets.
 */
package io.bayan.quran.view.content;

import io.bayan.common.graphics.Insets;
import io.bayan.common.layout.Scene;
import io.bayan.common.geometry.Size;
import io.bayan.common.callback.VoidCallback;

public final class ContentLayoutPresenter extends ContentBlockView {

    public ContentLayoutPresenter(PageLayoutView view) {
        super(view);
    }

    protected void onSizeChange(Size size) {
    }

    @Override
    public Scene getContent() {
        return (PageLayoutView) super.getContentView();
    }

    @Override
    public void setSize(Size size) {
        // Does not call super, so the stored size and the content view's size are left alone; the
        // width and height become the insets.
        setContentInsets(new Insets(size.getWidth(), size.getHeight()));
    }

    @Override
    public void performLayout(VoidCallback callback) {
        ((PageLayoutView) super.getContentView()).setBlocks(super.getBlocks());
        ((PageLayoutView) super.getContentView()).setContentScale(super.getScale());
        // Read after setBlocks and setContentScale, then padded by the insets' vertical span.
        setHeight(((PageLayoutView) super.getContentView()).getContentHeight() + getContentInsets().getVerticalSpan());

        ((PageLayoutView) super.getContentView()).render(callback);
    }
}
