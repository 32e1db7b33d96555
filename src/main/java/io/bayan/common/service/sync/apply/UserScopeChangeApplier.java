/*
 * Applies incoming changes for a user scope while detecting conflicts with changes still waiting
 * in the local push queue. prepareChanges splits the incoming items by path: items with no queued
 * local change go to pendingChanges, and the rest become ChangePair conflicts. Inside one
 * transaction, conflicts are resolved first by comparing modifiedDate, then pending changes are
 * applied, and the callback receives the recorded results.
 */
package io.bayan.common.service.sync.apply;

import io.bayan.common.callback.ValueCallback;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.SyncPushQueueItem;
import io.bayan.common.service.sync.SyncQueueManager;
import io.bayan.common.service.sync.UserSyncScope;
import io.bayan.common.storage.sqlite.Database;
import io.bayan.common.storage.sqlite.DatabaseException;
import io.bayan.common.sql.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class UserScopeChangeApplier extends DatabaseChangeApplier {

  /**
   * Pairs of local and remote changes for the same path, filled by prepareChanges and consumed by
   * applyConflicts.
   */
  protected List<ChangePair> conflicts;

  public UserScopeChangeApplier(UserSyncScope scope, SyncItemChange change) {
    super(scope, change);
  }

  @Override
  public void apply(ValueCallback<Map<Long, SyncItemChange.ChangeType>> callback) {

    if (this.database == null) {
      Logger.error("Invalid database object, database mustn't be null");
      callback.onError(new Exception("Invalid database object, database should not be null"));
      return;
    }

    changeResults = new HashMap<>();

    // Splitting happens before the transaction opens; only the writes made by applyConflicts and
    // commitChanges run inside it.
    prepareChanges();

    try {
      database.executeInTransaction(new Database.TransactionBody() {
        @Override
        public boolean shouldCommit() {
          applyConflicts();
          commitChanges();
          if (callback != null) {
            callback.onSuccess(changeResults);
          }
          return true;
        }
      });
    } catch (DatabaseException e) {
      Logger.errorException(e);
      if (callback != null) {
        callback.onError(e);
      }
    }
  }

  private void prepareChanges() {

    if (scope != null && change != null && !ListUtils.isEmpty(change.items) && database != null) {
      // Queue rows are indexed by path, so an incoming item conflicts exactly when a queued local
      // change has the same path.
      Map<String, SyncPushQueueItem> queueItemMap = SyncQueueManager.getInstance().mapByPath(entities);

      for (SyncItemChange itemChange : change.items) {
        SyncPushQueueItem queueItem = queueItemMap.get(itemChange.mPath);
        if (queueItem == null) {
          if (pendingChanges == null) {
            pendingChanges = new ArrayList<>();
          }
          pendingChanges.add(itemChange);

        } else {
          SyncItemChange localItemChange = new SyncItemChange(queueItem);
          if (conflicts == null) {
            conflicts = new ArrayList<>();
          }
          ChangePair conflict = new ChangePair(localItemChange, itemChange);
          conflicts.add(conflict);
        }
      }
    }
  }

  protected final void applyConflicts() {
    if (!ListUtils.isEmpty(this.conflicts)) {
      for (ChangePair pair : this.conflicts) {
        resolveConflict(pair);
      }

      scope.save(entities);
    }
  }

  public void resolveConflict(ChangePair changePair) {
    SyncItemChange directChange = changePair.local;
    SyncItemChange serverChange = changePair.remote;

    SyncPushQueueItem directQueueItem = SyncQueueManager.getInstance().findByPath(directChange.mPath);

    // Both data maps must hold a numeric modifiedDate; for example, local 100 against remote 100
    // takes the remote branch below.
    Long localDate = ((Number) directChange.data.get("modifiedDate")).longValue();
    Long remoteDate = ((Number) serverChange.data.get("modifiedDate")).longValue();

    boolean aheadOrBehind = localDate > remoteDate;

    // local is ahead of remote
    if (aheadOrBehind) {
      // keep local and ignore remote
      switch (directChange.changeType) {
        case NEW:
          switch (serverChange.changeType) {
            case NEW:
            case UPDATE:
              // remote won't be resolved, we must post this update
              directQueueItem.setChangeType(SyncItemChange.ChangeType.UPDATE);
              break;
          }
          break;
        case UPDATE:
          switch (serverChange.changeType) {
            case DELETE:
              // remote won't be resolved, we must post this insert
              directQueueItem.setChangeType(SyncItemChange.ChangeType.NEW);
              break;
          }
          break;
        case DELETE:
          switch (serverChange.changeType) {
            case DELETE:
              // both sides deleted: drop the queued local change and stop
              SyncQueueManager.getInstance().delete(directQueueItem);
              return;
          }
          break;
      }

      // In local-wins cases not matched above, the queued change keeps its type, and the queue row
      // is saved so it is still pushed. For example, a local UPDATE at 200 against a remote DELETE
      // at 100 rewrites the queue item to NEW.
      directQueueItem.save(entities);
    }
    // remote is at least as recent as local
    else {
      // override local with remoteObj
      switch (directChange.changeType) {
        case NEW:
        case UPDATE:
          switch (serverChange.changeType) {
            case NEW:
              // applyChange treats NEW and UPDATE the same, so these rewrites only change the type
              // recorded in changeResults.
              serverChange.changeType = SyncItemChange.ChangeType.UPDATE;
              break;
            case UPDATE:
              break;
          }
          break;
        case DELETE:
          switch (serverChange.changeType) {
            case NEW:
            case UPDATE:
              // The local side deleted the row but the remote still has it, so the remote change
              // is recorded as NEW and the row is written back.
              serverChange.changeType = SyncItemChange.ChangeType.NEW;
              break;
            case DELETE:
              SyncQueueManager.getInstance().delete(directQueueItem);
              return;
          }
          break;
      }

      // The queued local change is removed from the SyncPushQueueItem table by the local change's
      // id before the remote change is written, so it is never pushed.
      database.delete(QueryBuilder.delete()
              .from(SyncPushQueueItem.class.getSimpleName())
              .where()
              .equal("id", directChange.id));
      applyChange(serverChange);
    }
  }

  @Override
  protected final void commitChanges() {
    // Entities are saved here only when there were no conflicts, because applyConflicts already
    // saved them otherwise; with no pending changes, nothing is saved here.
    if (!ListUtils.isEmpty(pendingChanges)) {
      for (SyncItemChange itemChange : pendingChanges) {
        applyChange(itemChange);
      }

      if (ListUtils.isEmpty(conflicts)) {
        scope.save(entities);
      }
    }
  }
}
