package com.teldatec.views;

import com.teldatec.core.ui.ContentBookPanel;

import io.bayan.quran.entity.VerseBook;

/**
 * Posted by BookPanelFragment on the left title once the panel is shown: puts the names of the
 * panel's current books in the column titles.
 */
public final class BookPanelView$3 implements Runnable {
    final BookPanelView panelView;

    public BookPanelView$3(BookPanelView panelView) {
        this.panelView = panelView;
    }

    @Override
    public final void run() {
        VerseBook leftBook = VerseBook.findById(ContentBookPanel.getLeftBookId());
        if (leftBook != null) {
            panelView.setLeftBookTitle(leftBook.getName());
        }
        VerseBook rightBook = VerseBook.findById(ContentBookPanel.getRightBookId());
        if (rightBook != null) {
            panelView.setRightBookTitle(rightBook.getName());
        }
    }
}
