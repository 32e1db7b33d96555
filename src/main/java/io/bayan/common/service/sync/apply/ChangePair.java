/*
 * Pairs a locally queued change with the incoming remote change for the same path, for conflict
 * resolution.
 */
package io.bayan.common.service.sync.apply;

import io.bayan.common.service.sync.SyncItemChange;

public final class ChangePair {

  public SyncItemChange local;
  public SyncItemChange remote;

  public ChangePair(SyncItemChange local, SyncItemChange remote) {
    this.local  = local;
    this.remote = remote;
  }

}
