/*
 * Contract for applying one sync change; apply reports a map from row id to the change type
 * applied.
 */
package io.bayan.common.service.sync.apply;

import io.bayan.common.callback.ValueCallback;
import io.bayan.common.entity.Entity;
import io.bayan.common.service.sync.SyncItemChange;

import java.util.Map;

public interface ChangeApplier {

  void apply(ValueCallback<Map<Long, SyncItemChange.ChangeType>> callback);

  void setEntities(Entity... entities);
}
