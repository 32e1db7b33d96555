/*
 * Same pending-view check as BaseFragment, but for framework fragments.
 */
package com.teldatec.controllers.gift;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

/**
 * Base fragment class.
 */
public class BaseFragment2 extends Fragment {
  private boolean pendingRefresh;

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    if (pendingRefresh) {
      pendingRefresh = false;
      isViewReady();
    }
  }

  /**
   * Final, so subclasses cannot change when a pending refresh is recorded.
   */
  public final boolean isViewReady() {
    if (getView() == null) {
      pendingRefresh = true;
    }

    return !pendingRefresh;
  }
}
