/*
 * Loads every recitation into one static list and a static annotated cache, refreshed lazily by a
 * synchronized refreshCache that both static finders call before they read. The first constructed
 * instance also triggers that load once a service registry exists. Per-instance getters return
 * media qualities and recitation surahs, optionally memoized, and resolve the recitation type from
 * its id column. getLocalizedName prefers a localized row for the app language and falls back to
 * the stored name.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.AnnotatedEntityCache;
import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.util.Logger;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.entity.Author;
import io.bayan.quran.entity.RecitationMediaQuality;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.service.mediaplayer.LocalizedRecitation;
import io.bayan.quran.service.mediaplayer.Recitation;
import io.bayan.quran.service.mediaplayer.RecitationSurah;
import io.bayan.quran.service.mediaplayer.RecitationType;
import io.bayan.quran.service.mediaplayer.SyllableSegment;
import io.bayan.quran.service.mediaplayer.VerseSegment;
import io.bayan.quran.service.mediaplayer.WordSegment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class RecitationEntity extends Entity implements Evictable {
	// region Data
	private static final Map<String, ColumnType> fieldTypes = new HashMap<String, ColumnType>();
	/**
	 * Flags default false, so the relation getters query again on each call unless a subclass
	 * enables caching.
	 */
	protected static boolean cacheMediaQualities = false;
	protected static boolean cacheRecitationSurahs = false;
	protected static boolean cacheSurahs = false;
	protected static boolean cacheVerseSegments = false;
	protected static boolean cacheSyllableSegments = false;
	protected static boolean cacheWordSegments = false;
	protected static boolean cacheAuthor = false;
	protected static boolean cacheRecitationType = false;

	static {
		fieldTypes.put("id", ColumnType.LONG);
		fieldTypes.put("authorId", ColumnType.LONG);
		fieldTypes.put("recitationTypeId", ColumnType.LONG);
		fieldTypes.put("name", ColumnType.STRING);
		fieldTypes.put("createdDate", ColumnType.DATE);
		fieldTypes.put("modifiedDate", ColumnType.DATE);
	}

	private List<Surah> surahs;
	private List<RecitationMediaQuality> mediaQualities;
	private List<RecitationSurah> recitationSurahs;
	private List<VerseSegment> verseSegments;
	private List<SyllableSegment> syllableSegments;
	private List<WordSegment> wordSegments;
	private RecitationType recitationType;
	private Author author;
	/**
	 * Audio recitations records cache.
	 */
	protected static AnnotatedEntityCache<Recitation> allRecitationsCache;
	/**
	 * Audio recitations cache.
	 */
	protected static List<Recitation> allRecitations;

	// endregion
	// region Static Data Access
	private synchronized static void refreshCache() {
		if (allRecitationsCache == null) {
			// The cache is assigned before findAll runs, so any Recitation constructed during that
			// load sees a non-null cache and does not call refreshCache again.
			allRecitationsCache = AnnotatedEntityCache.forEntityWithSize(Recitation.class, Integer.MAX_VALUE);
			allRecitationsCache.setEnabled(false);
			allRecitations = EntityStore.getInstance().findAll(Recitation.class);
			allRecitationsCache.setDirty(true);
		} else if (!allRecitationsCache.isDirty() || allRecitationsCache.isEmpty() || allRecitationsCache.size() < allRecitations.size()) {
			if (!allRecitationsCache.isEmpty() && allRecitationsCache.size() < allRecitations.size()) {
				Logger.fatal("sAllItemsCache.size() < sAllItemsList.size()");
			}

			allRecitations = EntityStore.getInstance().findAll(Recitation.class);
			allRecitationsCache.setDirty(true);
		}
	}

	public static List<Recitation> getAllRecitations() {
		// Returns the shared static list itself, so a caller that changes it changes it for
		// everyone.
		refreshCache();
		return allRecitations;
	}

	public static Recitation findRecitation(long id) {
		refreshCache();
		// Reads from the annotated cache, not from allRecitations, after the refresh check.
		return (Recitation) allRecitationsCache.get(id);
	}

	// endregion
	// region One To Many Relationships
	public final List<RecitationMediaQuality> getMediaQualities() {
		if (cacheMediaQualities) {
			if (mediaQualities == null) {
				mediaQualities = RecitationMediaQuality.getMediaQualitiesFor((Recitation) this);
			}
			return mediaQualities;
		} else {
			return RecitationMediaQuality.getMediaQualitiesFor((Recitation) this);
		}
	}

	/**
	 * Delegates to RecitationSurah.getRecitationSurahsFor, which filters the store on this
	 * recitation's id.
	 */
	public final List<RecitationSurah> getRecitationSurahs() {
		if (cacheRecitationSurahs) {
			if (recitationSurahs == null) {
				recitationSurahs = RecitationSurah.getRecitationSurahsFor((Recitation) this);
			}
			return recitationSurahs;
		} else {
			return RecitationSurah.getRecitationSurahsFor((Recitation) this);
		}
	}


	// endregion
	// region Foreign Key Relationships
	public final RecitationType getRecitationType() {
		if (recitationType != null) {
			return recitationType;
		}

		// A missing recitationTypeId makes the method return null rather than resolving id 0.
		Long recitationTypeId = getLong("recitationTypeId", (Long) null);
		if (recitationTypeId != null) {
			if (cacheRecitationType) {
				if (recitationType == null) {
					recitationType = RecitationType.fromId(recitationTypeId);
				}
				return recitationType;
			} else {
				return RecitationType.fromId(recitationTypeId);
			}
		}

		return null;
	}

	// endregion
	// region Plain Fields
	public final String getName() {
		return getString("name", null);
	}

	public final String getLocalizedName() {
		// Looked up on every call with the current app language; when no localized row exists, the
		// raw name column is returned, which may be null.
		LocalizedRecitation localizedRecitation = LocalizedRecitation.findLocalized(this, AppBootstrap.getAppLanguage());
		if (localizedRecitation == null) {
			return getString("name", null);
		}

		return localizedRecitation.getName();
	}

	// endregion
	// region Inherited
	@Override
	protected final Map<String, ColumnType> getColumnTypes() {
		return fieldTypes;
	}

	@Override
	protected final void setRelation(String memberName, Entity item) {
		// Only "authorId" is kept, cast to Author; other names log a warning.
		switch (memberName) {
			case "authorId":
				author = (Author) item;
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
		// Clears per-instance relations only; the static recitation list and cache are kept.
		mediaQualities = null;
		recitationSurahs = null;
		surahs = null;
		verseSegments = null;
		syllableSegments = null;
		wordSegments = null;
		author = null;
		recitationType = null;
	}

	// endregion
	// region Constructors
	protected RecitationEntity() {
		// The first instance built while ServiceRegistry.services is non-null loads the static
		// cache; instances built before that skip it, and loading is then left to the static
		// finders.
		if (allRecitationsCache == null && ServiceRegistry.services != null) {
			refreshCache();
		}
	}

	// endregion
}
