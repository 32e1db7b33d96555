/*
 * Holds one HorizontalMenu entry: its label, a flag that keeps it off the menu, an optional
 * per-item click listener and the view the menu builds for it.
 */
package io.bayan.libraries.view.menu;

import android.view.View;

public final class MenuItem2 {
  public String text;
  private String tag;
  public boolean disabled;
  MenuItemClickListener clickListener;
  View mView;

  /**
   * Menu item onClickListener
   */
  public interface MenuItemClickListener {
    void onItemClick(MenuItem2 item);
  }

  public MenuItem2() {
    this(null, null);
  }


  public MenuItem2(String text) {
    this(text, null);
  }

  private MenuItem2(String text, String tag) {
    this.text = text;
    this.tag = tag;
  }
}
