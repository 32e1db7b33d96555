package io.bayan.quran.service.sync.handler;

import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.SyncItemChange.ChangeType;
import io.bayan.common.service.sync.UserSyncScope;
import io.bayan.common.service.sync.apply.UserScopeChangeApplier;
import io.bayan.common.util.ListUtils;
import io.bayan.common.callback.ValueCallback;
import io.bayan.quran.entity.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Handle changes to Session on remote server and apply them locally.
 */
public final class SessionSync extends UserScopeChangeApplier {

	public SessionSync(UserSyncScope userScope, SyncItemChange change) {
		super(userScope, change);
	}

	@Override
	public final Class<? extends Entity> getEntityClass() {
		return Session.class;
	}

	@Override
	public final void apply(final ValueCallback<Map<Long, SyncItemChange.ChangeType>> callback) {

		final List<Session> deletedSessions = new ArrayList<Session>();
		// With no remote items, nothing is copied and the call only passes through to the default
		// deletion.
		if (change != null && !ListUtils.isEmpty(change.items)) {

			// Get all of the user's sessions!
			List<Session> sessions = EntityStore.getInstance().findAll(Session.class, entities);

			for (Session session : sessions) {

				// Session must have unsynced changes to be included in deleted sessions!
				if (session.hasUnsyncedChanges(entities)) {

					// Look for a remote change of this session.
					SyncItemChange itemChange = findChangeForSession(session, change.items);
					if (itemChange != null && itemChange.changeType == ChangeType.DELETE) {
						
						// Keep a copy of the session deleted by the server.
						Session copy = session.copy(true);
						deletedSessions.add(copy);
						
					}

				}

			}
		}

		// Let super handle deleting now and return deleting back!
		super.apply(new ValueCallback<Map<Long, ChangeType>>() {
			
			@Override
			public void onSuccess(Map<Long, ChangeType> deletedSessionIds) {

				if (! ListUtils.isEmpty(deletedSessions)) {

					// Save the copies of the deleted sessions and leave them out of the deleted result.
					for (Session session : deletedSessions) {
						// The copy is saved again after the deletion, so the session with its
						// local changes is kept.
						session.save(entities);
						
						// Only an entry marked DELETE for this id is removed; other change types
						// stay in the result.
						if (deletedSessionIds.get(session.getId()) == ChangeType.DELETE) {
							deletedSessionIds.remove(session.getId());
						}
						
					}
				}
				
				// Return back new updated result!
				if (callback != null) {
					callback.onSuccess(deletedSessionIds);
				}
				
			}
			
			@Override
			public void onError(Exception exception) {
				// Just return back exception!
				if (callback != null) {
					callback.onError(exception);
				}
				
			}
		});
		
	}
	

	/**
	 * Returns the first remote change whose id matches the session id, or null for a null session
	 * or an empty list.
	 */
	private static SyncItemChange findChangeForSession(Session deletedSync, List<SyncItemChange> remoteChanges) {
		if (deletedSync != null && ! ListUtils.isEmpty(remoteChanges)) {
			for (SyncItemChange change : remoteChanges) {
				if (change.id == deletedSync.getId()) {
					return change;
				}
			}
		}
		return null;
	}

}
