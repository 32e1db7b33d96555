/*
 * Reading sessions of the signed-in user, with one current session kept in a static cache and
 * mirrored as currentSessionId in user settings. Once session time has elapsed, the unlocked set
 * is cut down to the oldest sessions up to the access limit. getCurrent, refreshCurrent and
 * selectFirstUnlocked keep the current session inside that set. Deleting a session also deletes
 * its bookmarks, notes and user preferences, and new ids are built from the owning user's id.
 */
package io.bayan.quran.entity;

import io.bayan.common.entity.Entity;
import io.bayan.common.service.sync.SyncItemChange.ChangeType;
import io.bayan.common.service.sync.SyncPushQueueItem;
import io.bayan.common.service.sync.SyncQueueManager;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.base.SessionEntity;
import io.bayan.quran.user.AccessLimits;
import io.bayan.quran.user.User;
import io.bayan.quran.user.UserPreference;
import io.bayan.quran.user.UserSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Session extends SessionEntity
{
    /**
     * Cached current session; set by getCurrent, selectFirstUnlocked and makeCurrent, dropped by
     * clearCurrent.
     */
    private static Session currentSession;

    public static List<Session> getUnlockedSessions()
    {
        List<Session> sessions, sublist = null;
        // Without a user, an empty list is returned rather than null.
        if(User.getCurrentUser() == null) {
            Logger.error("Current user is null!");
            return new ArrayList<Session>();
        }

        sessions = getAllSessions();

        long elapsedTime = User.getElapsedSessionTime();

        // The limit applies only when the elapsed session time is positive; otherwise every
        // session is returned.
        if(elapsedTime > 0) {
            // Oldest first by creation date, so the limit keeps the earliest sessions: with a
            // limit of 2 and three sessions created in turn, the first two stay.
            Collections.sort(sessions, new Comparator<Session>()
            {
                @Override
                public int compare(Session t1, Session t2)
                {
                    return (t1.getCreatedDate().before(t2.getCreatedDate()) ? -1 : 1);
                }
            });

            int sessionLimit = (int) AccessLimits.getInstance().getSessionLimit();
            if(sessionLimit > ListUtils.size(sessions)) {
                sublist = null;
            } else {
                sublist = sessions.subList(0, sessionLimit);
            }

            sessions = (sublist == null ? new ArrayList<Session>() : sublist);
        }

        return sessions;
    }

    public static synchronized Session getCurrent()
    {
        // Once cached, the value is returned without rereading settings, so changes must go
        // through makeCurrent, selectFirstUnlocked or clearCurrent.
        if(currentSession != null)
            return currentSession;

        if(!User.isLoggedIn())
            return null;

        // An unset id reads as 0.
        long id = UserSettings.getInstance().getLong("currentSessionId", 0);
        currentSession = findSessionById(id);

        // When the stored id matches no session and the user has no active subscription, it falls
        // back to the first unlocked session; a subscriber gets null instead.
        if(currentSession == null) {
            User currentUser = User.getCurrentUser();
            if(currentUser != null && !currentUser.hasActiveSubscription()) {
                selectFirstUnlocked();
            }
        }

        return currentSession;
    }

    /**
     * Drops the cached current session, as when the user's data is wiped.
     */
    public static synchronized void clearCurrent()
    {
        currentSession = null;
    }

    public static void refreshCurrent()
    {
        // Builds the unlocked list first and switches only when the current session is not in it.
        List<Session> unlockedSessions = getUnlockedSessions();
        Session current = Session.getCurrent();
        if(current != null && !unlockedSessions.contains(current)) {
            Session.selectFirstUnlocked();
            Logger.info("Current session has changed to the first unlocked session because the current session was out of the unlocked sessions!");
        }
    }

    /**
     * Updates both the cache and settings; with no unlocked sessions, nothing changes.
     */
    public static void selectFirstUnlocked()
    {
        List<Session> unlockedSessions = getUnlockedSessions();
        if(!ListUtils.isEmpty(unlockedSessions)) {
            currentSession = ListUtils.first(unlockedSessions);
            UserSettings.getInstance().setCurrentSessionId(currentSession.getId());
        }
    }

    public Session()
    {
        // Children are deleted by delete() below (was is_parent_deleted_cascaded = true).
    }

    /**
     * Makes this session as current session.
     */
	public final boolean makeCurrent()
    {
        // The cache is updated only after settings accept the id, so the two stay in step.
        boolean ok = UserSettings.getInstance().setCurrentSessionId(getId());
        if(ok) {
            currentSession = this;
        }
        return ok;
	}

    /**
     * Checks whether this session is the current session.
     */
	public final boolean isCurrent()
    {
		// Reads settings directly instead of the cache, so the answer follows the stored id.
		long id = UserSettings.getInstance().getLong("currentSessionId", 0);
		return id == getId();
	}

    public static boolean hasSingleUnlocked()
    {
        List<Session> sessions = getUnlockedSessions();
        // True only when exactly one session is unlocked; zero or several give false.
        return ListUtils.size(sessions) == 1;
    }

    /**
     * Checks new and updated queue items in three steps: any Session item, then Bookmark items
     * whose bookmark belongs to this session, then Note items whose note belongs to this session.
     * The first hit returns true.
     */
    public final boolean hasUnsyncedChanges(Entity... fetchedRelations)
    {
        // session
        List<SyncPushQueueItem> items = SyncQueueManager.getInstance().findItems(Session.class.getSimpleName(),
                Arrays.asList(new ChangeType[]{ChangeType.NEW, ChangeType.UPDATE}), fetchedRelations);

        if(!ListUtils.isEmpty(items))
            return true;

        // bookmark
        items = SyncQueueManager.getInstance().findItems(Bookmark.class.getSimpleName(),
                Arrays.asList(new ChangeType[] { ChangeType.NEW, ChangeType.UPDATE }), fetchedRelations);

        if(!ListUtils.isEmpty(items)) {
            for(SyncPushQueueItem item : items) {
                // Each queue item's timestamp is used as the bookmark key; items whose bookmark no
                // longer exists are skipped.
                Bookmark b = Bookmark.getBookmark(item.getTimestamp());
                if(b != null && b.getSession().equals(this))
                    return true;
            }
        }

        // session note
        items = SyncQueueManager.getInstance().findItems(Note.class.getSimpleName(),
                Arrays.asList(new ChangeType[] { ChangeType.NEW, ChangeType.UPDATE }), fetchedRelations);

        if(!ListUtils.isEmpty(items)) {
            for(SyncPushQueueItem item : items) {
                // Notes are found the same way, by id taken from the item's timestamp.
                Note note = Note.findById(item.getTimestamp());
                if(note != null && note.getSession().equals(this))
                    return true;
            }
        }

        return false;
    }

    public final Session copy(boolean applyMarkedFields)
    {
        // Copies only the id, name and mushaf; applyMarkedFields is not read.
        Session session2 = new Session();
        session2.setId(this.getId());
        session2.setName(this.getName());

        session2.setMushaf(this.getMushaf());

        // (was session2.is_parent_deleted_cascaded = true; delete() always removes the children)

        return session2;
    }

    @Override
    public final boolean delete(Entity... fetchedRelations)
    {
        // The session row is deleted first; its bookmarks, notes and preferences are then found by
        // session and deleted one by one. The returned value reflects only the session's own
        // delete.
        boolean ok = super.delete(fetchedRelations);
        List<Bookmark> bookmarks = Bookmark.findBySession(this);

        if(!ListUtils.isEmpty(bookmarks)) {
            for(Bookmark b : bookmarks) {
                b.delete();
            }
        }

        List<Note> notes = Note.findBySession(this);

        if(!ListUtils.isEmpty(notes)) {
            for(Note note : notes) {
                note.delete();
            }
        }

        List<UserPreference> prefs = UserPreference.listBySession(this);
        if(!ListUtils.isEmpty(prefs)) {
            for(UserPreference p : prefs) {
                p.delete();
            }
        }

        return ok;
    }

    @Override
    public final long assignId(Entity[] relations)
    {
        User user = null;

        // The last User among the relations wins; other entity types are ignored.
        if(relations != null && relations.length > 0) {
            for (Entity rel : relations) {
                user = rel instanceof User ? (User)rel : user;
            }
        }

        if(user == null) {
            user = User.getCurrentUser();
        }

        // Without any user no id can be built, so 0 is returned.
        if(user == null) {
            Logger.error("Current user is null!");
            return 0L;
        }

        // New ids are built from the owning user's id.
        return createId(user.getId());
    }
}
