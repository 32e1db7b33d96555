/*
 * Declares a contract through which a component hands out its Android child views.
 */
package io.bayan.quran.view.component;

import android.view.View;

import java.util.List;

public interface ChildViewProvider {

    List<? extends View> getChildViews();
}
