/*
 * A content view drawn from content blocks at a scale, reporting the content height that results.
 */
package io.bayan.quran.view.content;

import io.bayan.quran.content.block.ContentBlock;

import java.util.List;

public interface PageLayoutView extends ContentView {

    void setBlocks(List<ContentBlock> blocks);

    void setContentScale(double scale);

    double getContentHeight();
}
