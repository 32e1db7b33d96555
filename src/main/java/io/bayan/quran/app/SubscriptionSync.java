/*
 * Ties the reader's start to the current user's subscription state. A sync is wanted only for a
 * signed-in user with no active subscription, and sync hands the current user and the callback to
 * AppBootstrap.pullSubscriptions.
 */
package io.bayan.quran.app;

import io.bayan.common.callback.VoidCallback;
import io.bayan.quran.user.User;

/**
 * Brings the current user's subscriptions up to date (store purchases restored, then the server's
 * list pulled) before the reader opens.
 */
public final class SubscriptionSync {

    /**
     * Needed while the current user has no active subscription, since a pull may restore one.
     */
    public final boolean isSyncNeeded() {
        User user = User.getCurrentUser();
        // With no current user this is false.
        return user != null && !user.hasActiveSubscription();
    }

    /**
     * The callback always gets a result, as pullSubscriptions promises.
     */
    public final void sync(VoidCallback callback) {
        AppBootstrap.pullSubscriptions(User.getCurrentUser(), callback);
    }
}
