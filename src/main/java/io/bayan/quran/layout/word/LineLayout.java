/*
 * Holds the rows that layoutLine stacks for one line, together with the line's bounds, and answers
 * hit tests and word lookups over those rows in their stored order.
 */
package io.bayan.quran.layout.word;

import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.Point2;
import io.bayan.common.hittest.Placement;
import io.bayan.common.util.ListUtils;
import io.bayan.quran.entity.Word;

import java.util.ArrayList;
import java.util.List;

public final class LineLayout extends Placement {
	protected List<WordContentRowLayout> rows;
	Bounds bounds;

	@Override
	public final Bounds toLayout() {
		return bounds;
	}

	public LineLayout(List<WordContentRowLayout> rows) {
		super();
		this.rows = rows;
	}

	public final List<WordContentRowLayout> getRows() {
		return rows;
	}

	/**
	 * Returns the first row whose bounds contain the point, or this line when no row does; null
	 * when there are no rows or the base hit test rejects the point.
	 */
	@Override
	public final Placement accept(Point2 point) {
		if (!ListUtils.isEmpty(rows) && super.accept(point) != null) {
			for (WordContentRowLayout piece : rows) {
				if (piece.toLayout().contains(point)) {
					return piece;
				}
			}
		} else {
			return null;
		}
		return this;
	}

	/**
	 * Null for a null or empty row list, otherwise each row's word in row order.
	 */
	public final List<WordLayout> getWordLayouts() {
		if (ListUtils.isEmpty(rows)) {
			return null;
		}
		List<WordLayout> wordLayouts = new ArrayList<WordLayout>();
		for (WordContentRowLayout row : rows) {
			wordLayouts.add(row.word);
		}
		return wordLayouts;
	}

	public final WordLayout findWord(Word word) {
		if (!ListUtils.isEmpty(rows)) {
			for (WordContentRowLayout row : rows) {
				WordLayout wordLayout = row.word;
				if (wordLayout.getWord().equals(word)) {
					return wordLayout;
				}
			}
		}
		return null;
	}

}
