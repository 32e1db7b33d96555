/*
 * Represents one page of the current mushaf and lets the reader step between pages. Two sentinel
 * pages with negative ids, a cover and an image page, sit before page 1 and are told apart by
 * reference, so navigation runs cover, then the image page unless settings skip it, then 1 up to
 * the current mushaf's page count. Layout values fall back to the current mushaf's defaults. The
 * page number drives the localized display, the word lookup and the cache key.
 */
package io.bayan.quran.entity;

import io.bayan.common.cache.CacheKeyed;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.entity.EntityMode;
import io.bayan.common.entity.annotations.CacheOptions;
import io.bayan.common.entity.annotations.PrefetchRelations;
import io.bayan.common.entity.annotations.Relation;
import io.bayan.common.util.Logger;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.entity.base.PageEntity;
import io.bayan.quran.range.VerseRange;
import io.bayan.quran.view.mushaf.MushafViewSettings;

import java.util.List;
import java.util.Locale;

/**
 * An Integer.MAX_VALUE cache size gives the page cache no practical limit, so loaded pages stay
 * cached.
 */
@CacheOptions(size = Integer.MAX_VALUE)
@PrefetchRelations({
        @Relation(name = "hizbId", type = Hizb.class),
        @Relation(name = "startSurahId", type = Surah.class),
        @Relation(name = "firstVerseId", type = Verse.class),
        @Relation(name = "lastVerseId", type = Verse.class)
})
public class Page extends PageEntity implements CacheKeyed
{
    // Turns on caching for the four relations prefetched above.
    static
    {
        hizbCached = true;
        startSurahCached = true;
        firstVerseCached = true;
        lastVerseCached = true;
    }

    // Sentinels are checked by reference in isCover and isImagePage, so a stored page with the
    // same id would not count as special.
    public static final Page COVER_PAGE = new Page(-2);
    public static final Page IMAGE_PAGE = new Page(-1);

    /**
     * Returns the number of the pages.
     *
     * @return the number of the pages.
     */
    public static int count()
    {
        // The store's count is narrowed to int.
        return (int) EntityStore.getInstance().count(Page.class);
    }

    public static Page getFirstPage()
    {
        return findById(1);
    }

    public static Page getLastPage()
    {
        // Without a current mushaf there is no known last page, so null is returned.
        Mushaf m = Mushaf.getCurrent();
        if (m == null) return null;

        Page lastPage = findById(m.getPageCount());
        return lastPage;
    }

    private Page(int id)
    {
        setId(id);
    }

    public Page()
    {

    }
    
    private Mushaf mushaf;
    
    public Page(Mushaf mushaf)
    {
        this.mushaf = mushaf;
    }

    @Override
    public final long getMinimumWidth()
    {
        // Falls back to the mushaf's default when the page has no own minimumWidth; with no
        // current mushaf it logs and returns 0.
        Mushaf mushaf = Mushaf.getCurrent();
        if(mushaf == null) {
            Logger.error("current mushaf is null!");
            return 0L;
        } else {
            return getLong("minimumWidth", mushaf.getDefaultPageMinimumWidth());
        }
    }

    @Override
    public final long getLineCount()
    {
        // Falls back to 15 lines when no mushaf is current, otherwise to the mushaf's default line
        // count.
        Mushaf mushaf = Mushaf.getCurrent();
        if(mushaf == null) {
            Logger.error("Current mushaf is null!");
            return 15L;
        } else {
            return getLong("lineCount", mushaf.getDefaultPageLineCount());
        }
    }

    // An explicit line alignment wins; only AUTOMATIC is worked out here. For a full-width view
    // with a minimum width of 1000, 80% is 800, so a maxWidth of 700 gives CENTER and 900 gives
    // JUSTIFY.
    public final TextAlignment getAlignment(boolean isFullWidth, double maxWidth)
    {
        if(getLineAlignment() != TextAlignment.AUTOMATIC) {
            return getLineAlignment();
        } else if(isFullWidth && getMinimumWidth() * 0.8D > maxWidth) {
            return TextAlignment.CENTER;
        } else {
            return TextAlignment.JUSTIFY;
        }
    }

    // Walks back from page 1 into the sentinels: page 1 goes to the image page, or straight to the
    // cover when settings skip it, and the cover has no previous page.
    public final Page getPreviousPage()
    {
        if(isCover())
            return null;
        if(isImagePage())
            return COVER_PAGE;
        else if(isFirst())
            return MushafViewSettings.isImagePageSkipped() ? COVER_PAGE : IMAGE_PAGE;
        else
            return findById(getId() - 1L);
    }

    // Mirror of getPreviousPage: the cover leads to the image page or, when it is skipped, to page
    // 1; the last page of the current mushaf has no next page.
    public final Page getNextPage()
    {
        if(isCover())
            return (MushafViewSettings.isImagePageSkipped() ? findById(1L) : IMAGE_PAGE);
        if(isImagePage())
            return findById(1L);
        else if(isLast())
            return null;
        else
            return findById(getId() + 1L);
    }

    public final boolean isFirst()
    {
        return getId() == 1;
    }

    // False when no mushaf is current, so getNextPage then keeps asking the store for id + 1.
    private boolean isLast()
    {
        Mushaf mushaf = Mushaf.getCurrent();
        return mushaf != null && (getId() == mushaf.getPageCount());
    }

    public final VerseRange getVerseRange()
    {
        return new VerseRange(getFirstVerse(), getLastVerse());
    }

    public final String getLocalizedNumber()
    {
        // Formats the page number with the app language's digits.
        return AppBootstrap.getAppLanguage().localizeNumber(getNumber());
    }

    public final List<Word> getWords()
    {
       // Joins Word with Line and filters on the line's pageId being equal to this page's number.
       return EntityStore.getInstance().findJoined(Word.class, Line.class, EntityMode.SECOND, "pageId", getNumber());
    }

	public final boolean isCover()
    {
        return this == COVER_PAGE;
    }

	public final boolean isImagePage()
    {
        return this == IMAGE_PAGE;
    }
	
	public final boolean isSpecialPage()
    {
        return isImagePage() || isCover();
    }

    @Override
	public String toString()
    {
		// The sentinels print fixed labels instead of the entity's own text.
		if(isCover())
			return "QURAN_COVER_PAGE";
		else if(isImagePage())
			return "IHDA_IMAGE_PAGE";
		else 
			return super.toString();
    }

	@Override
    public final String getCacheKey()
	{
        // Locale.US keeps the digits ASCII, so the key is the same under any default locale; page
        // 12 gives Page-12.
        return String.format(Locale.US, "Page-%d", getNumber());
    }

}
