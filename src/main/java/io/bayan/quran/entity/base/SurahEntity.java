/*
 * Base class for a surah row: number, name, verse count, rendered glyph data, and keys to its
 * header and basmalah lines, start hizb, and start and end pages. It reads columns by name through
 * a static type map and resolves keys lazily, using fields set by setRelation or per-instance
 * caches. It also keeps a static AnnotatedEntityCache and a list of every surah, which
 * refreshSurahCache updates before getAllSurahs and findSurahById answer. Names are localized
 * through LocalizedSurah, with the stored name as the fallback.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.Language;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.cache.AnnotatedEntityCache;
import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.util.Logger;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.entity.Hizb;
import io.bayan.quran.entity.Line;
import io.bayan.quran.entity.LocalizedSurah;
import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.service.mediaplayer.Recitation;
import io.bayan.quran.service.mediaplayer.RecitationSurah;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SurahEntity extends Entity implements Evictable {

	private static final Map<String, ColumnType> fieldTypes = new HashMap<>();
	protected static boolean cacheRecitations = false;
	protected static boolean cacheVerses = false;
	protected static boolean cacheHeaderLine = false;
	protected static boolean cacheBasmalahLine = false;
	protected static boolean cacheEndPage = false;
	protected static boolean cacheStartHizb = false;
	protected static boolean cacheStartPage = false;
	protected static boolean cacheSurahRecitations = false;
	static {
		fieldTypes.put("id", ColumnType.LONG);
		fieldTypes.put("headerLineId", ColumnType.LONG);
		fieldTypes.put("basmalahLineId", ColumnType.LONG);
		fieldTypes.put("startHizbId", ColumnType.LONG);
		fieldTypes.put("startPageId", ColumnType.LONG);
		fieldTypes.put("endPageId", ColumnType.LONG);
		fieldTypes.put("number", ColumnType.LONG);
		fieldTypes.put("name", ColumnType.STRING);
		fieldTypes.put("tanzeelPlace", ColumnType.LONG);
		fieldTypes.put("verseCount", ColumnType.LONG);
		fieldTypes.put("renderedGlyphs", ColumnType.BINARY);
		fieldTypes.put("renderedWidth", ColumnType.LONG);
		fieldTypes.put("createdDate", ColumnType.DATE);
		fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

	/**
	 * Static state shared by all threads; assigned only inside the synchronized refreshSurahCache.
	 */
	protected static AnnotatedEntityCache<Surah> surahCache;
	protected static List<Surah> surahList;
	// Creates the cache on first use and reloads the list of all surahs when needed.
	private static synchronized void refreshSurahCache() {
		if (surahCache == null) {
			surahCache = AnnotatedEntityCache.forEntityWithSize(Surah.class, Integer.MAX_VALUE);
			surahCache.setEnabled(false);
			surahList = EntityStore.getInstance().findAll(Surah.class);
			surahCache.setDirty(true);
		}
		else if (!surahCache.isDirty() || surahCache.isEmpty() || surahCache.size() < surahList.size()) {
			if (!surahCache.isEmpty() && surahCache.size() < surahList.size()) {
				// A non-empty cache smaller than the list is logged as fatal before the list is
				// reloaded.
				Logger.fatal("sAllItemsCache.size() < sAllItemsList.size()");
			}
			surahList = EntityStore.getInstance().findAll(Surah.class);
			surahCache.setDirty(true);
		}
	}
	public static List<Surah> getAllSurahs() {
		refreshSurahCache();
		return surahList;
	}

	public static Surah findSurahById(long surahId) {
		refreshSurahCache();
		// The refresh runs first so that surahCache exists; the lookup is by id in that cache, and
		// the result is cast to Surah.
		return (Surah) surahCache.get(surahId);
	}

	private List<Recitation> recitations;
	private Page endPage;
	private Line headerLine;
	private Line basmalahLine;
	private List<RecitationSurah> recitationSurahs;
	private Hizb startHizb;
	private Page startPage;
	private List<Verse> verses;

	protected SurahEntity() {
		// No load happens during construction while ServiceRegistry.services is null or once a
		// cache already exists.
		if (surahCache == null && ServiceRegistry.services != null) {
			refreshSurahCache();
		}
	}

	public final Hizb getStartHizb() {
		if (startHizb != null) {
			return startHizb;
		}
		Long startHizbId = getLong("startHizbId", (Long)null);
		if (startHizbId == null) {
			return null;
		}
		if (cacheStartHizb) {
			if (startHizb == null) {
				startHizb = Hizb.findById(startHizbId);
			}
			return startHizb;
		}
		return Hizb.findById(startHizbId);
	}


	public final Page getStartPage() {
		if (startPage != null) {
			return startPage;
		}
		Long startPageId = getLong("startPageId", (Long)null);
		if (startPageId == null) {
			return null;
		}
		if (cacheStartPage) {
			if (startPage == null) {
				startPage = Page.findById(startPageId);
			}
			return startPage;
		}
		return Page.findById(startPageId);
	}


	public final long getNumber() {
		return getLong("number", 0l);
	}


	/**
	 * Not final, so subclasses may override it; it uses the app language from AppBootstrap.
	 */
	public String getLocalizedName() {
		return getNameIn(AppBootstrap.getAppLanguage());
	}


	public final String getNameIn(Language language) {
		// A LocalizedSurah for this surah and language wins; if none is found, the stored name
		// column is returned, or null if that is empty too.
		LocalizedSurah localized = LocalizedSurah.findLocalized(this, language);
		return localized == null ? getString("name", null) : localized.getName();
	}


	public final long getVerseCount() {
		return getLong("verseCount", 0l);
	}


	@Override protected final Map<String, ColumnType> getColumnTypes() { return fieldTypes; }

	@Override
	final protected void setRelation(String memberName, io.bayan.common.entity.Entity entity) {
		switch (memberName) {
		case "headerLineId": headerLine = (Line) entity; break;
		case "basmalahLineId": basmalahLine = (Line) entity; break;
		case "startHizbId": startHizb = (Hizb) entity; break;
		case "startPageId": startPage = (Page) entity; break;
		case "endPageId": endPage = (Page) entity; break;
		default:
			Logger.warn("No cached member for the given member name!");
			break;
		}
	}

	@Override
	public final void onEvicted() {
		this.verses = null;
		this.recitationSurahs = null;
		this.recitations = null;
		this.headerLine = null;
		this.basmalahLine = null;
		this.startHizb = null;
		this.startPage = null;
		this.endPage = null;
	}
}
