/*
 * Database applier for app-wide sync scopes; it only narrows the constructor to AppSyncScope and
 * leaves getEntityClass to subclasses.
 */
package io.bayan.common.service.sync.apply;

import io.bayan.common.service.sync.AppSyncScope;
import io.bayan.common.service.sync.SyncItemChange;

public abstract class AppScopeChangeApplier extends DatabaseChangeApplier {

  public AppScopeChangeApplier(AppSyncScope scope, SyncItemChange change) {
    super(scope, change);
  }
}
