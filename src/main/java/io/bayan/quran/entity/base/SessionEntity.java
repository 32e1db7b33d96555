/*
 * Base class for a named session tied to a mushaf, with static finders for all sessions and for
 * one session by id through EntityStore. The name and mushafId columns can be read and written.
 * getMushaf resolves the key lazily from a field set by setRelation, setMushaf or an earlier
 * cached lookup. onEvicted clears that field along with the note, bookmark and preference lists.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.util.Logger;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.quran.entity.Bookmark;
import io.bayan.quran.entity.Mushaf;
import io.bayan.quran.entity.Note;
import io.bayan.quran.entity.Session;
import io.bayan.quran.user.UserPreference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SessionEntity extends Entity implements Evictable {

	private static final Map<String, ColumnType> fieldTypes = new HashMap<>();
	protected static boolean cacheNotes = false;
	protected static boolean cacheBookmarks = false;
	protected static boolean cacheUserPreferences = false;
	protected static boolean cacheMushaf = false;
	static {
		fieldTypes.put("id", ColumnType.LONG);
		fieldTypes.put("name", ColumnType.STRING);
		fieldTypes.put("mushafId", ColumnType.LONG);
		fieldTypes.put("createdDate", ColumnType.DATE);
		fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

	public static List<Session> getAllSessions() {
		// Loads every session from the store on each call; no list is kept.
		return EntityStore.getInstance().findAll(Session.class);
	}

	public static Session findSessionById(long sessionId) {
		return EntityStore.getInstance().findById(Session.class, sessionId);
	}

	private List<Note> notes;
	private List<Bookmark> bookmarks;
	private List<UserPreference> userPreferences;
	private Mushaf mushaf;

	public final String getName() {
		return getString("name", null);
	}


	public final void setName(String name) {
		setString("name", name);
	}

	public final Mushaf getMushaf() {
		if (mushaf != null) {
			return mushaf;
		}
		Long mushafId = getLong("mushafId", (Long)null);
		if (mushafId == null) {
			return null;
		}
		if (cacheMushaf) {
			if (mushaf == null) {
				mushaf = Mushaf.findById(mushafId);
			}
			return mushaf;
		}
		return Mushaf.findById(mushafId);
	}


	/**
	 * mushaf must not be null, since its id is read first. Clearing the field when cacheMushaf is
	 * off matters because getMushaf returns a non-null field before it reads mushafId, so a mushaf
	 * left there by setRelation would hide the new id.
	 */
	public final void setMushaf(Mushaf mushaf) {
		setLong("mushafId", mushaf.getId());
		if (cacheMushaf) {
			this.mushaf = mushaf;
		} else {
			this.mushaf = null;
		}
	}

	@Override protected final Map<String, ColumnType> getColumnTypes() { return fieldTypes; }

	@Override
	final protected void setRelation(String memberName, io.bayan.common.entity.Entity entity) {
		switch (memberName) {
		case "mushafId": mushaf = (Mushaf) entity; break;
		default:
			Logger.warn("No cached member for the given member name!");
			break;
		}
	}

	@Override
	public final void onEvicted() {
		this.notes = null;
		this.bookmarks = null;
		this.userPreferences = null;
		this.mushaf = null;
	}
}
