/*
 * Maps a row that links one recitation to one surah and resolves both ends plus the row's media
 * qualities. getRecitation resolves through Recitation.findRecitation and getSurah through
 * Surah.findSurahById, each returning a value pushed in by setRelation or memoized earlier before
 * reading the id column. Cache flags default false, so lookups repeat on every call unless a
 * subclass enables them. onEvicted clears all three cached references.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.util.Logger;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.quran.entity.RecitationSurahMediaQuality;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.service.mediaplayer.Recitation;
import io.bayan.quran.service.mediaplayer.RecitationSurah;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class RecitationSurahEntity extends Entity implements Evictable {
	// region Data
	private static final Map<String, ColumnType> fieldTypes = new HashMap<String, ColumnType>();
	protected static boolean cacheMediaQualities = false;
	protected static boolean cacheRecitation = false;
	protected static boolean cacheSurah = false;

	static {
		fieldTypes.put("id", ColumnType.LONG);
		fieldTypes.put("recitationId", ColumnType.LONG);
		fieldTypes.put("surahId", ColumnType.LONG);
		fieldTypes.put("createdDate", ColumnType.DATE);
		fieldTypes.put("modifiedDate", ColumnType.DATE);
	}

	private Recitation recitation;
	private Surah surah;
	private List<RecitationSurahMediaQuality> mediaQualities;

	// endregion
	// region Static Data Access
	public static RecitationSurah findRecitationSurah(long id) {
		return EntityStore.getInstance().findById(RecitationSurah.class, id);
	}

	/**
	 * recitation.getId() is dereferenced, so null throws NullPointerException; the empty array
	 * passes no extra query parts.
	 */
	public static List<RecitationSurah> getRecitationSurahsFor(Recitation recitation) {
		final Long recitationId = recitation.getId();
		return EntityStore.getInstance().findByField(RecitationSurah.class, "recitationId", recitationId, new Entity[0]);
	}

	// endregion
	// region One To Many Relationships
	public final List<RecitationSurahMediaQuality> getMediaQualities() {
		// When cached, the first list is reused until eviction; the cast requires this object to
		// be a RecitationSurah.
		if (cacheMediaQualities) {
			if (mediaQualities == null) {
				mediaQualities = RecitationSurahMediaQuality.findMediaQualitiesBySurah((RecitationSurah) this);
			}
			return mediaQualities;
		} else {
			return RecitationSurahMediaQuality.findMediaQualitiesBySurah((RecitationSurah) this);
		}
	}


	// endregion
	// region Foreign Key Relationships
	public final Recitation getRecitation() {
		if (recitation != null) {
			return recitation;
		}

		// Resolved through Recitation.findRecitation, the recitation lookup rather than a direct
		// EntityStore query; a missing recitationId returns null.
		Long recitationId = getLong("recitationId", (Long) null);
		if (recitationId != null) {
			if (cacheRecitation) {
				if (recitation == null) {
					recitation = Recitation.findRecitation(recitationId);
				}
				return recitation;
			} else {
				return Recitation.findRecitation(recitationId);
			}
		}

		return null;
	}

	public final Surah getSurah() {
		if (surah != null) {
			return surah;
		}

		// A missing surahId returns null rather than looking up id 0.
		Long surahId = getLong("surahId", (Long) null);
		if (surahId != null) {
			if (cacheSurah) {
				if (surah == null) {
					surah = Surah.findSurahById(surahId);
				}
				return surah;
			} else {
				return Surah.findSurahById(surahId);
			}
		}

		return null;
	}

	// endregion
	// region Inherited
	@Override
	protected final Map<String, ColumnType> getColumnTypes() {
		return fieldTypes;
	}

	@Override
	protected final void setRelation(String memberName, Entity item) {
		// "recitationId" and "surahId" store the item, cast to Recitation or Surah, where the
		// getters check first; other names only log a warning.
		switch (memberName) {
			case "recitationId":
				recitation = (Recitation) item;
				break;
			case "surahId":
				surah = (Surah) item;
				break;
			default:
				Logger.warn("No cached member for the given member name!");
				break;
		}
	}

	// endregion
	// region Evictable
	@Override
	public final void onEvicted() {
		// After eviction the next getter call resolves from the id columns again.
		mediaQualities = null;
		recitation = null;
		surah = null;
	}

	// endregion
	// region Constructors
	protected RecitationSurahEntity() {
	}

	// endregion
}
