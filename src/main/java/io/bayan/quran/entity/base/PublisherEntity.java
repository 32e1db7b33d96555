/*
 * Describes a publisher row with an id, a name and dates for the inherited Entity storage, and
 * holds slots for word and verse book lists that onEvicted resets.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.util.Logger;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.quran.entity.VerseBook;
import io.bayan.quran.entity.WordBook;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PublisherEntity extends Entity implements Evictable {
	// region Data
	private static final Map<String, ColumnType> fieldTypes = new HashMap<String, ColumnType>();
	/**
	 * Flags default false; no getter here reads them.
	 */
	protected static boolean cacheWordBooks = false;
	protected static boolean cacheVerseBooks = false;

	static {
		fieldTypes.put("id", ColumnType.LONG);
		fieldTypes.put("name", ColumnType.STRING);
		fieldTypes.put("createdDate", ColumnType.DATE);
		fieldTypes.put("modifiedDate", ColumnType.DATE);
	}

	private List<WordBook> wordBooks;
	private List<VerseBook> verseBooks;

	// endregion
	// region Inherited
	@Override
	protected final Map<String, ColumnType> getColumnTypes() {
		return fieldTypes;
	}

	@Override
	protected final void setRelation(String memberName, Entity item) {
		// Every member name falls to the default branch, which logs a warning and ignores the
		// item.
		switch (memberName) {
			default:
				Logger.warn("No cached member for the given member name!");
				break;
		}
	}

	// endregion
	// region Evictable
	@Override
	public final void onEvicted() {
		// Sets both book lists to null.
		wordBooks = null;
		verseBooks = null;
	}

	// endregion
	// region Constructors
	protected PublisherEntity() {
	}

	// endregion
}
