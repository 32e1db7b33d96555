/*
 * Collects cards from five card sources into one list sorted by priority and then by newest date,
 * and keeps each card's state in user settings. loadActivities rebuilds the shared activities list
 * while holding a lock. getNewCount loads that list on first use, and markAllSeen marks every
 * loaded card SEEN and clears the home badge. dismiss and update store a state change or reload
 * the list, then notify registered listeners on the UI thread. A single eagerly created instance
 * is reached through getInstance.
 */
package io.bayan.quran.card;

import io.bayan.common.thread.TaskScheduler;
import io.bayan.common.util.DateUtils;
import io.bayan.common.util.ListUtils;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.user.UserSettings;
import io.bayan.quran.view.ViewMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The activity stream contains cards of varying types, sorted by priority and date.
 */
public final class ActivityStream
{
    /**
     * Callbacks are posted through TaskScheduler.runOnUi, so listeners run on the UI thread rather
     * than on the thread that called dismiss or update.
     */
    public interface Listener
    {
        void onChanged();
        void onCardDismissed(CardHelper card);
    }
    private CardHelper.ByPriority comparator = new CardHelper.ByPriority();

    /**
     * Held only while loadActivities rebuilds the list.
     */
    private final Object lock = new Object();
    /**
     * Replaced by a new list on every load rather than cleared, and null until the first load.
     */
    public List<CardHelper> activities;
    Set<Listener> listeners;
    private static ActivityStream instance = new ActivityStream();
    public static ActivityStream getInstance()
    {
        return instance;
    }
    private ActivityStream()
    {
    }
    public List<CardHelper> loadActivities()
    {
        synchronized (lock)
        {
            activities = new ArrayList<>();
            // loadFeatureCards returns null when no features exist, so addAll runs only after the
            // isEmpty check passes.
            List<FeatureCard> featureCards = FeatureCard.loadFeatureCards();
            if (!ListUtils.isEmpty(featureCards))
            {
                activities.addAll(featureCards);
            }

            List<ShareAppCard> shareAppCards = ShareAppCard.loadCards();
            if (!ListUtils.isEmpty(shareAppCards))
            {
                activities.addAll(shareAppCards);
            }

            List<FreeSubscriptionsCard> freeSubscriptionsCards = FreeSubscriptionsCard.loadFreeSubscriptionCards();
            if (!ListUtils.isEmpty(freeSubscriptionsCards))
            {
                activities.addAll(freeSubscriptionsCards);
            }

            List<ReceivedIhdaCard> ihdaCards = ReceivedIhdaCard.loadCards();
            if (!ListUtils.isEmpty(ihdaCards))
            {
                activities.addAll(ihdaCards);
            }

            List<AnnouncementCard> announcements = AnnouncementCard.loadAnnouncements();
            if (!ListUtils.isEmpty(announcements))
            {
                activities.addAll(announcements);
            }

            // Sort the activities by priority
            if (!ListUtils.isEmpty(activities))
            {
                // ByPriority puts higher priority first and, within one priority, later dates
                // first. For a LOW (1) and a HIGH (3) card, compare(low, high) returns 3 - 1 = 2,
                // so the HIGH card sorts ahead.
                Collections.sort(activities, comparator);
            }

            return activities;
        }
    }

    public final int getNewCount()
    {
        // An empty result also triggers a reload, so when there are no cards every call loads
        // again.
        if (ListUtils.isEmpty(activities))
        {
            loadActivities();
        }

        int count = 0;
        for (CardHelper card : activities)
        {
            // Only cards whose stored state is NEW are counted; SEEN and DISMISSED cards are not.
            if (UserSettings.getInstance().getCardState(card.getId()) == CardState.NEW)
            {
                count++;
            }
        }
        return count;
    }

    public final void markAllSeen()
    {
        // The current time is stored as Unix time under activityStreamLastSeenDate before any card
        // state changes.
        UserSettings.getInstance().setLong("activityStreamLastSeenDate", DateUtils.toUnixTime(new Date()));

        // If nothing has been loaded yet, only the date and the badge are updated.
        if (!ListUtils.isEmpty(activities))
        {
            // Mark every card as seen
            for (CardHelper card : activities)
            {
                UserSettings.getInstance().setCardState(card.getId(), CardState.SEEN);
            }
        }

        AppBootstrap.getAppComponent().getReaderView().findItem(ViewMode.HOME).setBadgeCount(0);
    }
    public final void dismiss(final CardHelper card)
    {
        // The DISMISSED state is stored at once on the calling thread, but the card stays in
        // activities until the next load.
        CardHelper.dismissById(card.getId());

        if (listeners != null)
        {
            TaskScheduler.runOnUi(new Runnable() {
                @Override
                public void run()
                {
                    // Listeners are copied before the loop, so a listener that registers another
                    // listener during its callback does not change the set being iterated.
                    Set<Listener> listenersClone = new HashSet<Listener>(listeners);
                    for (Listener l : listenersClone)
                    {
                        l.onCardDismissed(card);
                    }
                }});
        }
    }
    public final void update()
    {
        // The reload runs on the caller's thread before onChanged is posted, so listeners see the
        // new list.
        loadActivities();

        if (listeners != null)
        {
            // Marshal to UI to notify listeners of the change
            TaskScheduler.runOnUi(new Runnable() {
                @Override
                public void run()
                {
                    Set<Listener> listenersClone = new HashSet<Listener>(listeners);
                    for (Listener l : listenersClone)
                    {
                        l.onChanged();
                    }
                }});
        }
    }
    public final void addListener(Listener listener)
    {
        // The set is created on first registration. Because it is a HashSet, a listener added
        // twice is held once, and there is no way to remove one.
        if (listeners == null)
        {
            listeners = new HashSet<>();
        }
        listeners.add(listener);
    }
}
