/*
 * Keeps every recitation-to-media-quality row in one static list and a static annotated cache,
 * using the same lazy synchronized refresh as the recitation base. getMediaQualitiesFor refreshes,
 * then scans that whole list for rows whose recitationId matches. Each row exposes its size and
 * resolves its media quality id through VideoQuality.fromId, memoized only when cacheMediaQuality
 * is set.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.AnnotatedEntityCache;
import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.util.Logger;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.quran.entity.RecitationMediaQuality;
import io.bayan.quran.entity.VideoQuality;
import io.bayan.quran.service.mediaplayer.Recitation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class RecitationMediaQualityEntity extends Entity implements Evictable {
	// region Data
	private static final Map<String, ColumnType> fieldTypes = new HashMap<String, ColumnType>();
	protected static boolean cacheRecitation = false;
	protected static boolean cacheMediaQuality = false;

	static {
		fieldTypes.put("id", ColumnType.LONG);
		fieldTypes.put("recitationId", ColumnType.LONG);
		fieldTypes.put("mediaQualityId", ColumnType.LONG);
		fieldTypes.put("size", ColumnType.DOUBLE);
		fieldTypes.put("createdDate", ColumnType.DATE);
		fieldTypes.put("modifiedDate", ColumnType.DATE);
	}

	private Recitation recitation;
	private VideoQuality mediaQuality;

	/**
	 * Shared by all instances; set up by refreshCache, which the constructor and
	 * getMediaQualitiesFor call.
	 */
	protected static AnnotatedEntityCache<RecitationMediaQuality> mediaQualityCache;
	protected static List<RecitationMediaQuality> allMediaQualities;

	// endregion
	// region Static Data Access
	private synchronized static void refreshCache() {
		if (mediaQualityCache == null) {
			mediaQualityCache = AnnotatedEntityCache.forEntityWithSize(RecitationMediaQuality.class, Integer.MAX_VALUE);
			mediaQualityCache.setEnabled(false);
			allMediaQualities = EntityStore.getInstance().findAll(RecitationMediaQuality.class);
			mediaQualityCache.setDirty(true);
		} else if (!mediaQualityCache.isDirty() || mediaQualityCache.isEmpty() || mediaQualityCache.size() < allMediaQualities.size()) {
			if (!mediaQualityCache.isEmpty() && mediaQualityCache.size() < allMediaQualities.size()) {
				Logger.fatal("sAllItemsCache.size() < sAllItemsList.size()");
			}

			allMediaQualities = EntityStore.getInstance().findAll(RecitationMediaQuality.class);
			mediaQualityCache.setDirty(true);
		}
	}

	public static List<RecitationMediaQuality> getMediaQualitiesFor(Recitation recitation) {
		// recitation.getId() is read before the refresh, so a null recitation throws
		// NullPointerException before any loading happens.
		final Long recitationId = recitation.getId();
		final List<RecitationMediaQuality> result = new ArrayList<RecitationMediaQuality>();
		refreshCache();
		// Linear scan over every row on each call. Rows without recitationId read as 0L, so they
		// match only a recitation whose id is 0. A fresh list is built each time, so callers may
		// modify it.
		for (RecitationMediaQuality mediaQuality : allMediaQualities) {
			if (mediaQuality.getLong("recitationId", 0L).equals(recitationId)) {
				result.add(mediaQuality);
			}
		}
		return result;
	}

	// endregion
	// region Foreign Key Relationships
	public final VideoQuality getMediaQuality() {
		if (mediaQuality != null) {
			return mediaQuality;
		}

		// A missing mediaQualityId returns null instead of resolving id 0.
		Long mediaQualityId = getLong("mediaQualityId", (Long) null);
		if (mediaQualityId != null) {
			if (cacheMediaQuality) {
				if (mediaQuality == null) {
					mediaQuality = VideoQuality.fromId(mediaQualityId);
				}
				return mediaQuality;
			} else {
				return VideoQuality.fromId(mediaQualityId);
			}
		}

		return null;
	}

	// endregion
	// region Plain Fields
	public final double getSize() {
		// A missing size reads as 0.0.
		return (double) getDouble("size", 0.0);
	}

	// endregion
	// region Inherited
	@Override
	protected final Map<String, ColumnType> getColumnTypes() {
		return fieldTypes;
	}

	@Override
	protected final void setRelation(String memberName, Entity item) {
		// Only "recitationId" is stored, cast to Recitation; other names log a warning.
		switch (memberName) {
			case "recitationId":
				recitation = (Recitation) item;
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
		recitation = null;
		mediaQuality = null;
	}

	// endregion
	// region Constructors
	protected RecitationMediaQualityEntity() {
		// The first instance built once ServiceRegistry.services is non-null fills the static list
		// and cache.
		if (mediaQualityCache == null && ServiceRegistry.services != null) {
			refreshCache();
		}
	}

	// endregion
}
