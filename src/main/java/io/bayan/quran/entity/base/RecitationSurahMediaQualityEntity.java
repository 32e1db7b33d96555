/*
 * Base class for rows that link a recitation surah to a video quality and record a size, built on
 * the generic Entity column store. Column names and types come from one static map. Getters read
 * columns by name and resolve the two foreign keys lazily: a field filled by setRelation or an
 * earlier cached lookup wins, otherwise the lookup runs by id. onEvicted clears both fields, so a
 * later call looks them up again.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.util.Logger;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.quran.entity.RecitationSurahMediaQuality;
import io.bayan.quran.entity.VideoQuality;
import io.bayan.quran.service.mediaplayer.RecitationSurah;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class RecitationSurahMediaQualityEntity extends Entity implements Evictable {

	/**
	 * Maps column names to storage types for every instance and is returned by getColumnTypes; its
	 * keys must match the strings passed to getLong and getDouble.
	 */
	private static final Map<String, ColumnType> fieldTypes = new HashMap<>();
	/**
	 * Static, so switching a flag on affects every instance; while it is off, each getter call
	 * repeats the lookup by id.
	 */
	protected static boolean cacheRecitationSurah = false;
	protected static boolean cacheMediaQuality = false;
	static {
		fieldTypes.put("id", ColumnType.LONG);
		fieldTypes.put("recitationSurahId", ColumnType.LONG);
		fieldTypes.put("mediaQualityId", ColumnType.LONG);
		fieldTypes.put("size", ColumnType.DOUBLE);
		fieldTypes.put("createdDate", ColumnType.DATE);
		fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

	public static List<RecitationSurahMediaQuality> findMediaQualitiesBySurah(RecitationSurah surah) {
		// Queries the recitationSurahId column with the surah's id; surah must not be null because
		// getId is called on it.
		return EntityStore.getInstance().findByField(RecitationSurahMediaQuality.class, "recitationSurahId", surah.getId());
	}

	private RecitationSurah recitationSurah;
	private VideoQuality mediaQuality;

	protected RecitationSurahMediaQualityEntity() {
	}

	/**
	 * Returns the field set by setRelation first; otherwise looks the surah up by id, and
	 * keeps the result only when cacheRecitationSurah is on. Returns null when the row has no
	 * recitationSurahId.
	 */
	public final RecitationSurah getRecitationSurah() {
		if (recitationSurah != null) {
			return recitationSurah;
		}
		Long recitationSurahId = getLong("recitationSurahId", (Long)null);
		if (recitationSurahId == null) {
			return null;
		}
		if (cacheRecitationSurah) {
			if (recitationSurah == null) {
				recitationSurah = RecitationSurah.findRecitationSurah(recitationSurahId);
			}
			return recitationSurah;
		}
		return RecitationSurah.findRecitationSurah(recitationSurahId);
	}


	/**
	 * Follows the same order as getRecitationSurah: field, then the id column, then
	 * VideoQuality.fromId. setRelation has no case for mediaQualityId, so the field is filled here
	 * only when cacheMediaQuality is on.
	 */
	public final VideoQuality getMediaQuality() {
		if (mediaQuality != null) {
			return mediaQuality;
		}
		Long mediaQualityId = getLong("mediaQualityId", (Long)null);
		if (mediaQualityId == null) {
			return null;
		}
		if (cacheMediaQuality) {
			if (mediaQuality == null) {
				mediaQuality = VideoQuality.fromId(mediaQualityId);
			}
			return mediaQuality;
		}
		return VideoQuality.fromId(mediaQualityId);
	}


	public final double getSize() {
		return getDouble("size", 0d);
	}


	@Override protected final Map<String, ColumnType> getColumnTypes() { return fieldTypes; }

	@Override
	final protected void setRelation(String memberName, io.bayan.common.entity.Entity entity) {
		switch (memberName) {
		case "recitationSurahId": recitationSurah = (RecitationSurah) entity; break;
		default:
			Logger.warn("No cached member for the given member name!");
			break;
		}
	}

	@Override
	public final void onEvicted() {
		this.recitationSurah = null;
		this.mediaQuality = null;
	}
}
