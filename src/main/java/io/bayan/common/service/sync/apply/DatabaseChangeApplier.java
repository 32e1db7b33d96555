/*
 * Applies a group change's child items to a local database inside one transaction, recording each
 * row id's change type for the callback. apply validates its inputs, copies the items into
 * pendingChanges and runs commitChanges in the transaction body. Subclasses supply the entity
 * class used to normalise written rows and may override commitChanges. setDatabase must be called
 * before apply.
 */
package io.bayan.common.service.sync.apply;

import io.bayan.common.callback.ValueCallback;
import io.bayan.common.entity.Entity;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.SyncScope;
import io.bayan.common.storage.sqlite.ContentValues;
import io.bayan.common.storage.sqlite.Database;
import io.bayan.common.storage.sqlite.DatabaseException;
import io.bayan.common.sql.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DatabaseChangeApplier extends BaseChangeApplier {

  protected Database database;
  protected List<SyncItemChange> pendingChanges;
  /**
   * Keyed by row id, so a later change to the same id replaces the earlier entry.
   */
  protected Map<Long, SyncItemChange.ChangeType> changeResults;

  public DatabaseChangeApplier(SyncScope scope, SyncItemChange change) {
    super(scope, change);
  }

  public final void setDatabase(Database database) {
    this.database = database;
  }

  @Override
  public void apply(ValueCallback<Map<Long, SyncItemChange.ChangeType>> callback) {

    if (this.database == null) {
      Logger.error("Invalid database object, database should not be null");
      callback.onError(new Exception("Invalid database object, database should not be null"));
      return;
    }

    if (this.change == null) {
      Logger.error("Invalid SyncableItemChange object, SyncableItemChange should not be null");
      callback.onError(new Exception("Invalid SyncableItemChange object, SyncableItemChange should not be null"));
      return;
    }

    changeResults = new HashMap<>();

    List<SyncItemChange> items = this.change.items;
    if (items == null) {
      Logger.error("Invalid SyncableItemChange object, SyncableItemChange doesn't include items to apply");
      callback.onError(new Exception("Invalid SyncableItemChange object, SyncableItemChange doesn't include items to apply"));
      return;
    }

    pendingChanges = new ArrayList<>(items);

    try {
      // The success callback fires inside the transaction body, before shouldCommit returns true.
      database.executeInTransaction(new Database.TransactionBody() {
        @Override
        public boolean shouldCommit() {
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

  // Sub classes can override this method if it needs some modification, like prepare changes code.
  protected void commitChanges() {
    if (!ListUtils.isEmpty(this.pendingChanges)) {
      for (SyncItemChange itemChange : this.pendingChanges) {
        applyChange(itemChange);
      }

      // Entities are saved once, after all changes, and only when there was at least one pending
      // change.
      scope.save(entities);
    }
  }

  /**
   * Null changes or change types are logged and skipped without a result entry.
   */
  protected final void applyChange(SyncItemChange change) {
    if (null == change) {
      Logger.error("Sync item change is null!");

      return;
    }

    if (null == change.changeType) {
      Logger.error("The change type of Sync item change %s is null!", change);

      return;
    }

    switch (change.changeType) {
      case NEW:
      case UPDATE:
          // NEW and UPDATE are handled alike. The id is written into the change's data map, the
          // row is loaded into the subclass entity, and its toMap is written with insertOrReplace
          // into the table named by change.type.
          Map<String, Object> contentValuesMap = change.data;
          contentValuesMap.put("id", change.id);
          ContentValues contentValues1 = new ContentValues(contentValuesMap);
          Class<? extends Entity> entityClass = getEntityClass();
          Entity data = Entity.load(entityClass, contentValues1);
          ContentValues finalValue = new ContentValues(data.toMap());
          database.insertOrReplace(change.type, finalValue);
        break;
      case DELETE:
          // Deletes the row with the change's id from the table named by change.type.
          database.delete(QueryBuilder.delete()
                  .from(change.type)
                  .where()
                  .equal("id", change.id));
        break;
      default:
        break;
    }

    changeResults.put(change.id, change.changeType);
  }

  public abstract Class<? extends Entity> getEntityClass();
}
