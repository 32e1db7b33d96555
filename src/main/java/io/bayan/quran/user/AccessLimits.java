/*
 * Answers entitlement questions for the current user: whether a feature's sub-entitlement, a surah
 * or video streaming is allowed, and how many library items, recitations and sessions are left.
 * Every check starts from User.getCurrentUser(). No user denies access or yields 0, a pro tier
 * allows everything or yields Long.MAX_VALUE, and any other tier is judged by the AccessLevelLimit
 * found for that tier and feature. Remaining counts subtract countUsed, the number of the user's
 * items of that feature, from the level's data limit and clamp the result at 0. The instance
 * methods reach the same static checks through the getInstance singleton.
 */
package io.bayan.quran.user;

import io.bayan.common.util.ListUtils;
import io.bayan.quran.entity.AccessLevelLimit;
import io.bayan.quran.entity.EntitlementType;
import io.bayan.quran.entity.ProductFeature;
import io.bayan.quran.entity.Session;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.SubscriptionTier;
import io.bayan.quran.service.billing.ProductType;
import io.bayan.quran.service.billing.PurchaseType;
import io.bayan.quran.service.mediaplayer.Recitation;

import java.util.List;

public final class AccessLimits {

    /**
     * Built eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static AccessLimits instance = new AccessLimits();

    public static AccessLimits getInstance() {
        return instance;
    }

    private AccessLimits() {
        super();
    }

    /**
     * A non-pro tier passes only when its limit row for the feature lists the entitlement among
     * its sub-feature limits; a missing row or an empty list denies.
     */
    public static boolean canAccessFeature(final ProductFeature productFeature, final EntitlementType entitlementType) {
        final User user = User.getCurrentUser();
        if (user == null) {
            return false;
        }
        final SubscriptionTier accountType = user.getAccountType();
        if (accountType.isPro()) {
            return true;
        }
        final AccessLevelLimit level = AccessLevelLimit.findByLevelAndFeature(accountType, productFeature);
        if (level != null) {
            final List<EntitlementType> types = level.getSubFeatureLimits();
            return !ListUtils.isEmpty(types) && types.contains(entitlementType);
        }
        return false;
    }

    /**
     * A non-pro tier is granted the surah only when its limit row for the feature lists a surah
     * with the same id; a missing row or an empty surah list denies.
     */
    public static boolean canAccessSurah(final Surah surah, final ProductFeature productFeature) {
        final User currentUser = User.getCurrentUser();
        if (currentUser == null) {
            return false;
        }
        final SubscriptionTier accountType = currentUser.getAccountType();
        if (accountType.isPro()) {
            return true;
        }
        final AccessLevelLimit levelLimit = AccessLevelLimit.findByLevelAndFeature(accountType, productFeature);
        if (levelLimit == null) {
            return false;
        }
        final List<Surah> surahs = levelLimit.getSurahs();
        if (!ListUtils.isEmpty(surahs)) {
            for (final Surah s : surahs) {
                // Matches by id rather than by object, so a Surah loaded separately from the one
                // in the limit row still matches.
                if (s.getId() == surah.getId()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts the current user's items of one feature. With no user it returns Integer.MAX_VALUE,
     * so a limit minus this count can only go negative, which the getRemaining methods clamp to 0.
     */
    private static int countUsed(final ProductFeature productFeature) {
        final User currentUser = User.getCurrentUser();
        if (currentUser == null) {
            return Integer.MAX_VALUE;
        }
        int total = 0;
        // Any feature other than SESSIONS, LIBRARY and RECITATIONS counts as 0 used.
        switch (productFeature) {
            case SESSIONS:
                // Counts every session that Session.getAllSessions() returns.
                total = ListUtils.size(Session.getAllSessions());
                break;
            case LIBRARY:
                // Only FREE purchases of VERSE_BOOK products count toward the library quota.
                total = ListUtils.size(currentUser.getPurchasedProductsOfType(ProductType.VERSE_BOOK, PurchaseType.FREE));
                break;
            case RECITATIONS:
                // Counts the Recitation entities resolved from the user's FREE purchases of
                // RECIATION products, not the purchases themselves.
                total = ListUtils.size(User.getEntitiesForProducts(Recitation.class,
                        currentUser.getPurchasedProductsOfType(ProductType.RECIATION, PurchaseType.FREE)));
                break;
            default:
                break;
        }
        return total;
    }

    /**
     * Word-level content follows the same per-surah rule as canAccessSurah, under the WORDS
     * feature.
     */
    public final boolean canAccessWords(final Surah surah) {
        return AccessLimits.canAccessSurah(surah, ProductFeature.WORDS);
    }

    /**
     * Pro tiers and levels with no limit always pass, because both give Long.MAX_VALUE.
     */
    public final boolean hasLibraryRemaining() {
        return this.getRemainingLibrary() > 0L;
    }

    /**
     * Gives Long.MAX_VALUE for unlimited access and 0 when no user or no LIBRARY row exists.
     * Otherwise it returns the limit minus the used count: a limit of 5 with 3 used gives 2.
     */
    public final long getRemainingLibrary() {
        final User currentUser = User.getCurrentUser();
        if (currentUser == null) {
            return 0L;
        }
        
        final SubscriptionTier accountType = currentUser.getAccountType();
        if (accountType.isPro()) {
            return Long.MAX_VALUE;
        }
        
        final AccessLevelLimit level = AccessLevelLimit.findByLevelAndFeature(accountType, ProductFeature.LIBRARY);
        if (level == null) {
            return 0L;
        }
        
        // A data limit of -1 means no limit, so the used count is never consulted.
        if (level.getUserDataLimit() == -1L) {
            return Long.MAX_VALUE;
        }
        
        final int count = AccessLimits.countUsed(ProductFeature.LIBRARY);
        
        final long remaining = level.getUserDataLimit() - count;
        
        // Using more than the limit allows would go negative: a limit of 5 with 7 used gives -2,
        // returned as 0.
        if (remaining < 0L) {
            return 0L;
        }
        
        return remaining;
    }

    /**
     * Same steps as getRemainingLibrary under the RECITATIONS limit row. A limit of 10 with 4
     * recitations gives 6, and -1 gives Long.MAX_VALUE.
     */
    public final long getRemainingRecitations() {
        final User currentUser = User.getCurrentUser();
        if (currentUser == null) {
            return 0L;
        }
        
        final SubscriptionTier accountType = currentUser.getAccountType();
        if (accountType.isPro()) {
            return Long.MAX_VALUE;
        }
        
        final AccessLevelLimit level = AccessLevelLimit.findByLevelAndFeature(accountType, ProductFeature.RECITATIONS);
        if (level == null) {
            return 0L;
        }
        
        if (level.getUserDataLimit() == -1L) {
            return Long.MAX_VALUE;
        }
        
        final int count = AccessLimits.countUsed(ProductFeature.RECITATIONS);
        final long remaining = level.getUserDataLimit() - count;
        
        if (remaining < 0L) {
            return 0L;
        }
        
        return remaining;
    }

    /**
     * Same steps as getRemainingLibrary under the SESSIONS limit row. A limit of 3 with 3 sessions
     * gives 0, so no session is left.
     */
    public final long getRemainingSessions() {
        final User currentUser = User.getCurrentUser();
        if (currentUser == null) {
            return 0L;
        }
        
        final SubscriptionTier accountType = currentUser.getAccountType();
        if (accountType.isPro()) {
            return Long.MAX_VALUE;
        }
        
        final AccessLevelLimit level = AccessLevelLimit.findByLevelAndFeature(accountType, ProductFeature.SESSIONS);
        if (level == null) {
            return 0L;
        }
        
        if (level.getUserDataLimit() == -1L) {
            return Long.MAX_VALUE;
        }
        
        final int count = AccessLimits.countUsed(ProductFeature.SESSIONS);
        
        final long remaining = level.getUserDataLimit() - count;
        
        if (remaining < 0L) {
            return 0L;
        }
        
        return remaining;
    }

    /**
     * Returns the raw limit, so a level marked unlimited yields -1 here, whereas
     * getRemainingSessions turns that into Long.MAX_VALUE; callers must handle -1 themselves.
     */
    public static long getSessionLimit() {
        final User currentUser = User.getCurrentUser();
        
        if (currentUser == null) {
            return 0L;
        }
        
        final SubscriptionTier accountType = currentUser.getAccountType();
        if (accountType.isPro()) {
            return Long.MAX_VALUE;
        }
        
        final AccessLevelLimit level = AccessLevelLimit.findByLevelAndFeature(accountType, ProductFeature.SESSIONS);
        if (level == null) {
            return 0L;
        }
        
        return level.getUserDataLimit();
    }

    /**
     * Streaming needs the VIDEO_STREAM entitlement under the VIDEOS feature.
     */
    public final boolean canStreamVideo() {
        return AccessLimits.canAccessFeature(ProductFeature.VIDEOS, EntitlementType.VIDEO_STREAM);
    }

}
