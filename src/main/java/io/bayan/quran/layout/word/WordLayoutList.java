/*
 * Holds the word content layouts of a page and looks them up by point or by word; the list has no
 * bounds of its own.
 */
package io.bayan.quran.layout.word;

import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.Point2;
import io.bayan.common.hittest.Placement;
import io.bayan.common.util.ListUtils;
import io.bayan.quran.entity.Word;
import io.bayan.quran.entity.WordContent;

import java.util.List;

public final class WordLayoutList extends Placement {
	protected List<WordContentLayout> items;

	@Override
	public final Bounds toLayout() {
		return null;
	}

	public WordLayoutList(List<WordContentLayout> items) {
		super();
		this.items = items;
	}

	public final List<WordContentLayout> getItems() {
		return items;
	}

	/**
	 * Returns the first item whose bounds contain the point, or null; the list never returns
	 * itself.
	 */
	@Override
	public final Placement accept(Point2 point) {
		if (!ListUtils.isEmpty(items)) {
			for (WordContentLayout item : items) {
				if (item.toLayout().contains(point)) {
					return item;
				}
			}
		}
		return null;
	}

    /**
     * Scans in order and returns the first item whose content's word range contains the word, or
     * null.
     */
    public final WordContentLayout findByWord(Word word) {
        if (!ListUtils.isEmpty(items)) {
            for (WordContentLayout item: items) {
                WordContent content = item.content;
                if (content.getWordRange().contains(word)) {
                    return item;
                }
            }
        }
        return null;
    }



}
