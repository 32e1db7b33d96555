/*
 * Lays out a row of tappable text items that splits into pages when they do not fit a maximum
 * width, with arrow buttons to step between pages. computePages builds a TextView for each enabled
 * item and for both arrows, measures them and fills rows. updateViews computes those pages once,
 * then shows the current page with a back arrow after the first page and a forward arrow before
 * the last. The arrow listeners change currentPage and call updateViews, and onLayout triggers the
 * first build when the layout has no children.
 */
package io.bayan.libraries.view.menu;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.bayan.libraries.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HorizontalMenu extends LinearLayout {
  private List<MenuItem2> menuItems = new ArrayList<>();
  /**
   * Built by computePages; while non-empty they are reused, so each updateViews call only swaps
   * which page is shown.
   */
  private List<MenuRow> pages = new ArrayList<>();
  private MenuItem2.MenuItemClickListener onClickListener;
  private int currentPage;
  private int menuWidth;
  /**
   * Width budget for a page; if left at 0, updateViews takes the parent's width instead.
   */
  private int maxWidth;
  private int separatorColor;
  private int textSize;

  private Typeface typeface = Typeface.DEFAULT;
  private int backgroundColor = ContextCompat.getColor(getContext(), R.color.menu_item_background);

  private int textColor = ContextCompat.getColor(getContext(), R.color.menu_item_text);

  private MenuItem2 previousButton;
  private MenuItem2 nextButton;

  public HorizontalMenu(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setOrientation(HORIZONTAL);
    previousButton = new MenuItem2("◀");
    previousButton.clickListener = new MenuItem2.MenuItemClickListener() {
      @Override
      public void onItemClick(MenuItem2 item) {
        currentPage--;
        updateViews();
      }
    };
    nextButton = new MenuItem2("▶");
    nextButton.clickListener = new MenuItem2.MenuItemClickListener() {
      @Override
      public void onItemClick(MenuItem2 item) {
        currentPage++;
        updateViews();
      }
    };
  }

  public HorizontalMenu(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public HorizontalMenu(Context context) {
    this(context, null);
  }

  public HorizontalMenu(Context context, int maxWidth) {
    this(context);
    setMaxWidth(maxWidth);
  }

  public List<MenuItem2> getMenuItems() {
    return menuItems;
  }

  public void setMenuItems(List<MenuItem2> menuItems) {
    if (menuItems == null) {
      throw new IllegalArgumentException("You should provide a non null list of menu items.");
    }
    this.menuItems = menuItems;
  }

  /**
   * Disabled items are dropped before measuring, so they get no view and take no width.
   */
  private List<MenuItem2> getEnabledMenuItems() {
    List<MenuItem2> activeItems = new ArrayList<MenuItem2>(menuItems.size());
    for (MenuItem2 item : menuItems) {
      if (!item.disabled) {
        activeItems.add(item);
      }
    }
    return activeItems;
  }

  public int getMaxWidth() {
    return maxWidth;
  }

  public void setMaxWidth(int maxWidth) {
    if (maxWidth <= 0) {
      throw new IllegalArgumentException("You should provide a positive max width.");
    }
    this.maxWidth = maxWidth;
  }

  public int getMenuWidth() {
    return menuWidth;
  }

  public Typeface getTypeface() {
    return typeface;
  }

  public void setTypeface(Typeface typeface) {
    this.typeface = typeface;
  }

  public int getBackgroundColor() {
    return backgroundColor;
  }

  /**
   * Stores the color for item backgrounds only; the layout's own background is set through
   * setSeperatorColor.
   */
  @Override
  public void setBackgroundColor(int backgroundColor) {
    this.backgroundColor = backgroundColor;
  }

  public int getSeperatorColor() {
    return separatorColor;
  }

  public void setSeperatorColor(int color) {
    separatorColor = color;
    // The layout's own background shows through the margins between items, acting as the
    // separator.
    super.setBackgroundColor(color);
  }

  public int getTextColor() {
    return textColor;
  }

  public void setTextColor(int textColor) {
    this.textColor = textColor;
  }

  public int getTextSize() {
    return textSize;
  }

  public void setTextSize(int textSize) {
    this.textSize = textSize;
  }

  public MenuItem2.MenuItemClickListener getOnClickListener() {
    return onClickListener;
  }

  public void setOnClickListener(MenuItem2.MenuItemClickListener onClickListener) {
    this.onClickListener = onClickListener;

  }

  @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
    if (getChildCount() == 0) {
      updateViews();
    }
    super.onLayout(changed, l, t, r, b);
  }

  public final void updateViews() {
    // Falls back to the parent's width; throws when there is no parent or it has not yet been laid
    // out to a positive width.
    if (maxWidth <= 0) {
      ViewGroup parent = (ViewGroup) getParent();
      if (parent == null) {
        throw new IllegalStateException("You should provide a positive max width.");
      }
      maxWidth = parent.getWidth();
      if (maxWidth <= 0) {
        throw new IllegalStateException("You should provide a positive max width.");
      }
    }
    removeAllViews();

    if (pages.isEmpty()) {
      computePages();
      // fix margin
      MenuRow lastPage = pages.get(pages.size() - 1);
      if (!lastPage.isEmpty()) {
        View lastView = lastPage.get(lastPage.size() - 1).mView;
        LinearLayout.LayoutParams params = (LayoutParams) lastView.getLayoutParams();
        params.setMargins(getMenuItemLeftMargin(), 0, 0, 0);
        lastView.setLayoutParams(params);
      }
      // computed exact width.
      int menuWidth = 0;
      for (MenuRow page : pages) {
        menuWidth = page.width > menuWidth ? page.width : menuWidth;
      }
      this.menuWidth = menuWidth;
    }

    if (currentPage > 0) {
      addView(previousButton.mView);
    }

    List<MenuItem2> pageItems = pages.get(currentPage);
    for (MenuItem2 menuItem : pageItems) {
      addView(menuItem.mView);
    }

    if (pages.size() > 1 && currentPage < pages.size() - 1) {
      addView(nextButton.mView);
    }
  }

  private void computePages() {
    pages.clear();
    currentPage = 0;
    // init more items
    createItemView(previousButton);
    createItemView(nextButton);
    // measure
    previousButton.mView.measure(0, 0);
    nextButton.mView.measure(0, 0);

    List<MenuItem2> menuItems = getEnabledMenuItems();
    // calculating the width of the menu
    float menuWidth = 0;
    for (MenuItem2 menuItem : menuItems) {
      createItemView(menuItem);
      View menuItemView = menuItem.mView;
      menuItemView.measure(0, 0);
      // Each item counts its measured width plus its left and right margins.
      menuWidth += menuItemView.getMeasuredWidth() + getMenuItemHorizontalMargin();
    }

    // if the menu width fits in one page
    if (menuWidth < maxWidth) {
      MenuRow menuRow = new MenuRow(menuItems);
      pages.add(menuRow);
      menuRow.width = (int) menuWidth;
    } else {
      // menu width doesn't fit in one page
      MenuRow menuRow = new MenuRow();
      pages.add(menuRow);
      // The first row reserves room for the forward arrow only, since it never shows a back arrow.
      menuRow.width = nextButton.mView.getMeasuredWidth() + getMenuItemHorizontalMargin();
      MenuItem2 itemView;
      int itemWidth;
      for (int i = 0; i < menuItems.size(); i++) {
        itemView = menuItems.get(i);
        itemWidth = itemView.mView.getMeasuredWidth() + getMenuItemHorizontalMargin();
        // An item that would push the row past maxWidth starts a new row; reaching exactly
        // maxWidth still fits.
        if (menuRow.width + itemWidth > maxWidth) {
          // menu item doesn't fit in the row
          MenuRow previousRow = menuRow;
          menuRow = new MenuRow();
          pages.add(menuRow);
          // Later rows reserve both arrows and their margins, including the last row even though
          // it shows no forward arrow.
          menuRow.width = previousButton.mView.getMeasuredWidth() + nextButton.mView.getMeasuredWidth() + 2 * getMenuItemHorizontalMargin();
          // keep the last item from standing alone on the new row
          if (menuItems.size() - i == 1 && previousRow.size() > 2) {
            MenuItem2 lastItem = previousRow.get(previousRow.size() - 1);
            previousRow.remove(lastItem);
            menuRow.add(lastItem);
            int lastItemWidth = lastItem.mView.getMeasuredWidth() + getMenuItemHorizontalMargin();
            previousRow.width -= lastItemWidth;
            menuRow.width += lastItemWidth;
          }
        }
        menuRow.add(itemView);
        menuRow.width += itemWidth;
      }
    }
    // Weight 1 on every enabled item shares a shown page's spare width evenly among its items; the
    // arrows keep weight 0.
    for (MenuItem2 item : menuItems) {
      ((LinearLayout.LayoutParams) item.mView.getLayoutParams()).weight = 1;
    }
  }

  private void createItemView(final MenuItem2 item) {
    // Each call creates a new TextView and replaces the item's previous view.
    TextView textView = new TextView(getContext());
    textView.setText(item.text);
    textView.setTypeface(typeface);
    textView.setBackgroundColor(backgroundColor);
    textView.setTextColor(textColor);
    textView.setGravity(Gravity.CENTER);
    // A size of 0 keeps the TextView's default; other values are in pixels.
    if (textSize != 0) {
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
    int paddingX, paddingY;
    if (item != previousButton && item != nextButton) {
      paddingX = (int) getResources().getDimension(R.dimen.menu_item_padding_x);
      paddingY = (int) getResources().getDimension(R.dimen.menu_item_padding_y);
    } else {
      paddingX = (int) getResources().getDimension(R.dimen.menu_more_item_padding_x);
      paddingY = (int) getResources().getDimension(R.dimen.menu_more_item_padding_y);
    }
    textView.setPadding(paddingX, paddingY, paddingX, paddingY);
    // -2 is WRAP_CONTENT, so width follows the text while height fills the menu.
    LayoutParams params = new LayoutParams(-2, LayoutParams.MATCH_PARENT);
    int rightMargin = getMenuItemRightMargin();
    params.setMargins(getMenuItemLeftMargin(), 0, (item == nextButton) ? 0 : rightMargin, 0);
    textView.setLayoutParams(params);
    textView.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View view) {
        // The item's own listener runs first; the menu-wide listener then runs only for real
        // items, not the arrows.
        if (item.clickListener != null) {
          item.clickListener.onItemClick(item);
        }
        if (onClickListener != null && item != previousButton && item != nextButton) {
          onClickListener.onItemClick(item);
        }
      }
    });
    item.mView = textView;
  }

  private int getMenuItemLeftMargin() {
    return (int) getResources().getDimension(R.dimen.menu_item_margin_left);
  }

  private int getMenuItemRightMargin() {
    return (int) getResources().getDimension(R.dimen.menu_item_margin_right);
  }

  private int getMenuItemHorizontalMargin() {
    return getMenuItemLeftMargin() + getMenuItemRightMargin();
  }


  /**
   * One page of items plus its total width in pixels, including reserved arrow space and margins.
   */
  private final class MenuRow extends ArrayList<MenuItem2> {
    int width;

    public MenuRow() {
      super();
    }

    public MenuRow(Collection<? extends MenuItem2> collection) {
      super(collection);
    }
  }
}
