/*
 * Lists the sections of a screen, each with a fixed numeric id, a reference name used as its cache
 * key and a title looked up in the string resources. Callers identify a section by getId or
 * getCacheKey and show getTitle.
 */
package io.bayan.quran.view;

import io.bayan.common.cache.CacheKeyed;
import io.bayan.common.entity.ReferenceNamed;
import io.bayan.quran.resource.Strings;

/**
 * getId returns the numbers 0 to 4, and cache keys are the reference names. BAYAN_BETA is the
 * default.
 */
public enum MeSection implements CacheKeyed, ReferenceNamed {

    BAYAN_BETA(0, "Beta"),
    SUBSCRIPTIONS(1, "Subscriptions"),
    USER_INFO(2, "UserInfo"),
    BOOKMARKS(3, "Bookmarks"),
    NOTES(4, "Notes");

    public final static MeSection DEFAULT = BAYAN_BETA;

    /**
     * The id is given explicitly rather than taken from ordinal(), so reordering the constants
     * does not change any section's id.
     */
    private final int mValue;
    private final String mReferenceName;

    MeSection(final int value, final String referenceName) {
        mValue = value;
        mReferenceName = referenceName;
    }

    @Override
    public long getId() {
        // The int widens to long without loss, since the ids are only 0 to 4.
        return mValue;
    }

    @Override
    public String getCacheKey() {
        return mReferenceName;
    }
    
    /**
     * Resolved from Strings on every call. BAYAN_BETA shows the Pro app name. The result stays
     * null only for a constant without a case.
     */
    public String getTitle() {
    	String title = null;
    	
    	// Each case sets the title and breaks. There is no default branch, so a constant without a
    	// case keeps the initial null.
    	switch (this) {
	        case BAYAN_BETA: {
	        	title = Strings.App.BAYAN_PRO.value();
	            break;
	        }
	        case SUBSCRIPTIONS: {
	        	title = Strings.Subscription.SUBSCRIPTIONS.value();
	            break;
	        }
	        case USER_INFO: {
	        	title = Strings.User.INFO.value();
	            break;
	        }
	        case BOOKMARKS: {
	        	title = Strings.Bookmark.BOOKMARKS.value();
	            break;
	        }
	        case NOTES: {
	        	title = Strings.Note.NOTES.value();
	            break;
	        }
    	}
    	
    	return title;
    }
}
