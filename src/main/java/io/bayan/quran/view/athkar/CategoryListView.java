/*
 * Shows all athkar categories as rows in a selectable list inside a vertical layout that fills
 * this frame. The constructor builds the layout, fills the list once through loadCategories and
 * logs the view; each CategoryItemView then handles its own tap. bringToFront2 sizes the layout,
 * the list and every row in that order, and each row gets a fixed scaled height of 50.
 */
package io.bayan.quran.view.athkar;

import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.geometry.ViewBounds;
import io.bayan.common.graphics.Color2;
import io.bayan.common.graphics.Insets;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.layout.linear.BoundedView;
import io.bayan.common.layout.linear.FlexLayout;
import io.bayan.common.layout.linear.SelectableList;
import io.bayan.common.layout.linear.TextView2;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Units;
import io.bayan.quran.entity.AzkarCategory;
import io.bayan.quran.service.analytics.AnalyticsLogger;

import java.util.ArrayList;
import java.util.List;

public final class CategoryListView extends Frame {
    private FlexLayout listLayout;
    private SelectableList categoryList;
    /**
     * Private monitor held for the whole clear-and-refill in loadCategories, so two reloads cannot
     * interleave their removals and additions.
     */
    private final Object lock = new Object();

    public CategoryListView() {
        setCursor(Color2.SNOW);
        setContentInsets(new Insets(0, 0, 0, 0));
        listLayout = new FlexLayout(ViewBounds.VERTICAL);
        listLayout.setDistribution(ModeFlags.MODE_ONE);
        addChild(listLayout);

        categoryList = new SelectableList();
        categoryList.setWrapContent(true);
        categoryList.setHorizontalSizing(ModeFlags.MODE_TWO);
        listLayout.addChild(categoryList);

        loadCategories();
        AnalyticsLogger.logAthkarCategoryView();
    }

    @Override
    public final void bringToFront2() {
        super.bringToFront2();

        listLayout.setFrame(getContentFrame());
        double width = listLayout.getContentFrame().getWidth();
        categoryList.setWidth(width);


        listLayout.bringToFront2();

        // Every pass resets each row to the list's content width and a height of 50 scaled units.
        // The list is then laid out again so it stacks the rows at their new size.
        List<Item> items = categoryList.getChildren();
        for (Item item : items) {
            item.setSize(categoryList.getContentFrame().getWidth(), Units.scale(50));
        }

        categoryList.bringToFront2();
    }

    private void loadCategories() {
        synchronized (lock) {
            // The children are copied first, so removing them never changes the collection the
            // loop walks. On a fresh list the copy is empty and nothing is removed.
            List<Item> items = new ArrayList<Item>(categoryList.getChildren());
            if (!ListUtils.isEmpty(items)) {
                for (Item item : items) {
                    categoryList.removeChild(item);
                }
            }

            final List<AzkarCategory> categories = AzkarCategory.all();

            // With no categories, a single grey placeholder label is added in place of rows.
            if (ListUtils.isEmpty(categories)) {
                BoundedView noItemLabel = ThemeFactory.createTextStyle(TextView2.FontSize.SIZE_3);
                noItemLabel.setText("");
                noItemLabel.setStyle(Color2.LIGHT_GRAY);
                noItemLabel.setAlignment(ModeFlags.MODE_TWO);
                categoryList.addChild(noItemLabel);
            } else {
                // Rows alternate between two background colors.
                Color2[] colors = new Color2[]{Color2.SNOW, Color2.CREAM};
                int counter = 0;
                for (AzkarCategory category : categories) {
                    final CategoryItemView item = new CategoryItemView(category);
                    // counter % 2 == 1 picks SNOW for odd positions, so the first row (counter 0)
                    // is CREAM, the second SNOW and the third CREAM again.
                    item.setCursor(counter % 2 == 1 ? colors[0] : colors[1]);
                    categoryList.addChild(item);
                    counter++;
                }
            }
        }
    }
}
