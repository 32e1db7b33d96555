/*
 * Base for support-library fragments. It answers whether the view exists, remembers a failed check
 * until onViewCreated, and can clear the child fragment manager by reflection.
 */
package com.teldatec.controllers.gift;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import java.lang.reflect.Field;

import io.bayan.common.util.Logger;

/**
 * Base fragment class.
 */
public class BaseFragment extends Fragment {
  /**
   * Set when isViewReady runs before the view exists. Cleared in onViewCreated.
   */
  private boolean pendingRefresh;

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    if (pendingRefresh) {
      pendingRefresh = false;
      // Re-runs the check only for its side effect. The returned value is discarded.
      isViewReady();
    }
  }

  /**
   * Once pendingRefresh is set, this keeps returning false until onViewCreated clears it.
   */
  public boolean isViewReady() {
    if (getView() == null) {
      pendingRefresh = true;
    }

    return !pendingRefresh;
  }

  // Clears the support fragment's child fragment manager through reflection.
  protected final void resetChildFragmentManager() {
    try {
      // If the field is absent, the exception is logged and nothing changes.
      Field childFragmentManagerField = Fragment.class.getDeclaredField("mChildFragmentManager");
      if (childFragmentManagerField != null) {
        childFragmentManagerField.setAccessible(true);
        childFragmentManagerField.set(this, null);
      }
    } catch (NoSuchFieldException e) {
      Logger.errorException(e);
    } catch (IllegalAccessException e) {
      Logger.errorException(e);
    }
  }
}
