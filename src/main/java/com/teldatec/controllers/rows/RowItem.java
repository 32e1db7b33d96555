/*
 * Contract for list rows that build or rebind their own view and keep a selection flag.
 */
package com.teldatec.controllers.rows;

import android.view.LayoutInflater;
import android.view.View;

public interface RowItem {
    int getViewType();

    View getView(LayoutInflater inflater, View convertView);

    void setSelected(boolean state);

    boolean isSelected();
}
