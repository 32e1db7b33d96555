/*
 * Holds the scope, the change being applied and the entities passed on save for its subclasses.
 * Its own apply only reports an error, so concrete appliers override it. ApplyMode tags batches as
 * automatic or manual.
 */
package io.bayan.common.service.sync.apply;

import io.bayan.common.callback.ValueCallback;
import io.bayan.common.entity.Entity;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.SyncScope;

import java.util.Map;

public class BaseChangeApplier implements ChangeApplier {

  public enum ApplyMode {
    AUTOMATIC,
    MANUAL
  }

  protected SyncItemChange change;
  protected SyncScope scope;
  protected Entity[] entities;

  public BaseChangeApplier(SyncScope scope, SyncItemChange change) {
    this.change = change;
    this.scope = scope;
  }

  @Override
  public final void setEntities(Entity... entities) {
    this.entities = entities;
  }

  @Override
  public void apply(ValueCallback<Map<Long, SyncItemChange.ChangeType>> callback) {
    callback.onError(new Exception("ChangeApplier not implemented"));
  }
}
