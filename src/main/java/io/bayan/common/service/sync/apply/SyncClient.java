/*
 * Factory that picks the ChangeApplier for a given scope and change.
 */
package io.bayan.common.service.sync.apply;

import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.SyncScope;

public interface SyncClient {

  ChangeApplier createApplier(SyncScope scope, SyncItemChange change);
}
