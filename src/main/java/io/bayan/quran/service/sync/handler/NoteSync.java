package io.bayan.quran.service.sync.handler;

import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.SyncItemChange.ChangeType;
import io.bayan.common.service.sync.SyncQueueManager;
import io.bayan.common.service.sync.UserSyncScope;
import io.bayan.common.service.sync.apply.ChangePair;
import io.bayan.common.service.sync.apply.UserScopeChangeApplier;
import io.bayan.common.service.sync.keys.SyncKeys;
import io.bayan.common.util.Logger;
import io.bayan.common.util.MapUtils;
import io.bayan.quran.entity.Note;

/**
 * Handle changes to Note on remote server and apply them locally.
 */
public final class NoteSync extends UserScopeChangeApplier {

	public NoteSync(UserSyncScope userScope, SyncItemChange change) {
		super(userScope, change);
	}

	@Override
	public final Class<? extends Entity> getEntityClass() {
		// Note overrides conflict handling below; everything else uses the UserSyncHandler
		// defaults.
		return Note.class;
	}

	/**
	 * Resolves conflicts between a local and a remote note change. When both
	 * sides updated the text differently, the local text is kept as a new note.
	 */
	@Override
	public final void resolveConflict(final ChangePair changePair) {

		SyncItemChange localChange = changePair.local;
		SyncItemChange remoteChange = changePair.remote;

		// Only NEW-vs-NEW and UPDATE-vs-UPDATE are handled here; every other pairing goes to the
		// default conflict handling.
		switch (localChange.changeType) {
			case NEW:
				// There is a new note item change in local sync queue. It will be handled.
				switch (remoteChange.changeType) {
					case NEW:
						// Delete local item change as it will be eventually inserted by remote new
						// change item.
						SyncQueueManager.getInstance().deleteChange(localChange, entities);
						// Dropping only the local change leaves the remote NEW to create the note.
						break;
					case UPDATE:
					case DELETE:
						super.resolveConflict(changePair);
						break;
				}
				break;
			case UPDATE:
				// There is an update item change in local sync queue. It will be handled.
				switch (remoteChange.changeType) {
					case NEW:
					case DELETE:
						super.resolveConflict(changePair);
						break;
					case UPDATE:

						// Here we need to do something much more complicated!
						String localNoteText = MapUtils.isEmpty(localChange.data) || !localChange.data.containsKey("text") ? null : (String) localChange.data.get("text");
						String remoteNoteText = MapUtils.isEmpty(remoteChange.data) || !remoteChange.data.containsKey("text") ? null : (String) remoteChange.data.get("text");

						if (localNoteText == null ? remoteNoteText == null : localNoteText.equals(remoteNoteText)) {

							// No need to update or add new item, both have the same new updated
							// text, or neither changed the text!
							SyncQueueManager.getInstance().deleteChange(localChange, entities);

						} else {

							// Both notes have different text. Copy the local updated note and
							// insert it as a new note for the user.

							SyncKeys syncKeys = ServiceRegistry.services.getSyncKeyFactory().forOwnerType(Note.class.getSimpleName());

							// First get our local note object from database.
							long noteId = syncKeys.getRecordId(localChange.mPath);
							// A record id of 0 means the path did not resolve to a local note, so
							// no copy is made.
							if (noteId != 0) {

								Note localNote = EntityStore.getInstance().findById(Note.class, noteId, entities);

								// Apply the remote change, so the note is updated.
								applyChange(remoteChange);

								// Create a new note object and set its values.
								Note newLocalNote = new Note();
								newLocalNote.setText((String) localChange.data.get("text"));
								newLocalNote.setVerse(localNote.getVerse());
								newLocalNote.setDevice(localNote.getDevice());
								// Marked unsynced so the copy is later sent to the server as a new
								// note.
								newLocalNote.bound = false;

								newLocalNote.save(entities);

								// Delete local change as it is already applied. Remote change is
								// already applied.
								SyncQueueManager.getInstance().deleteChange(localChange, entities);

								// Use sync keys to create the NEW item change for the new local note
								// and merge it into the sync queue.
								SyncItemChange newItemChange = syncKeys.buildItem(newLocalNote, ChangeType.NEW);
								// Queued as NEW so the server receives the copy instead of the
								// overwritten local update.
								SyncQueueManager.getInstance().merge(newItemChange, null, newLocalNote, entities).save(entities);

							} else {
								Logger.error("Invalid note id, can't get item change's note");
							}
						}
						break;
				}
				break;
			case DELETE:
				super.resolveConflict(changePair);
				break;
		}

	}

}
