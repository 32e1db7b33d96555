/*
 * A LayoutBlock whose inherited verseLines list is replaced by the given verse blocks while
 * holding a lock on that list.
 */
package io.bayan.quran.layout2;

import io.bayan.common.geometry.Bounds;
import io.bayan.quran.layout.PageLayout;

import java.util.List;

public final class VerseLayoutBlock extends LayoutBlock {

    public VerseLayoutBlock(PageLayout metrics, List<LineItem> lines, List<VerseBlock> vWords, Bounds allowable, Bounds frame)
    {
        super(metrics, lines, allowable, frame);
        synchronized (verseLines) {
            verseLines.clear();
            verseLines.addAll(vWords);
        }
    }

}
