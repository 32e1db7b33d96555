/*
 * Lists the athkar of one category as rows in a selectable list inside a vertical layout that
 * fills this frame, which is titled with the category name. The constructor stores the category,
 * builds the layout, fills the list once through loadThikrs and logs the view; each ThikrItemView
 * opens the pager on tap. bringToFront2 sizes the layout, then the list, then every row, each at a
 * fixed scaled height of 50.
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
import io.bayan.quran.entity.Thikr;
import io.bayan.quran.service.analytics.AnalyticsLogger;

import java.util.ArrayList;
import java.util.List;

public final class ThikrListView extends Frame {
    /**
     * Category whose athkar are listed. It must be set before setTitle and loadThikrs run, since
     * both read it.
     */
    private AzkarCategory category;
    private FlexLayout listLayout;
    private SelectableList thikrList;
    /**
     * Private monitor held for the whole clear-and-refill in loadThikrs, so concurrent reloads
     * cannot interleave.
     */
    private final Object lock = new Object();

    public ThikrListView(AzkarCategory category) {
        this.category = category;
        setTitle(this.category.mTitle);
        setCursor(Color2.SNOW);
        setContentInsets(new Insets(0, 0, 0, 0));
        listLayout = new FlexLayout(ViewBounds.VERTICAL);
        listLayout.setDistribution(ModeFlags.MODE_ONE);
        addChild(listLayout);

        thikrList = new SelectableList();
        thikrList.setWrapContent(true);
        thikrList.setHorizontalSizing(ModeFlags.MODE_TWO);
        listLayout.addChild(thikrList);

        loadThikrs();
        AnalyticsLogger.logAthkarView();
    }

    @Override
    public final void bringToFront2() {
        super.bringToFront2();

        listLayout.setFrame(getContentFrame());
        double width = listLayout.getContentFrame().getWidth();
        thikrList.setWidth(width);


        listLayout.bringToFront2();

        // Each pass resets every row to the list's content width and 50 scaled units high, then
        // lays the list out so the rows are stacked at that size.
        List<Item> items = thikrList.getChildren();
        for (Item item : items) {
            item.setSize(thikrList.getContentFrame().getWidth(), Units.scale(50));
        }

        thikrList.bringToFront2();
    }

    private void loadThikrs() {
        synchronized (lock) {
            // Removal works on a copy of the children, so it cannot disturb the loop. On the first
            // load the copy is empty and nothing is removed.
            List<Item> items = new ArrayList<Item>(thikrList.getChildren());
            if (!ListUtils.isEmpty(items)) {
                for (Item item : items) {
                    thikrList.removeChild(item);
                }
            }

            final List<Thikr> thikrs = Thikr.listByCategory(category);

            // An empty result adds one grey placeholder label in place of any rows.
            if (ListUtils.isEmpty(thikrs)) {
                BoundedView noItemLabel = ThemeFactory.createTextStyle(TextView2.FontSize.SIZE_3);
                noItemLabel.setText("");
                noItemLabel.setStyle(Color2.LIGHT_GRAY);
                noItemLabel.setAlignment(ModeFlags.MODE_TWO);
                thikrList.addChild(noItemLabel);
            } else {
                // Rows alternate between two background colors.
                Color2[] colors = new Color2[]{Color2.SNOW, Color2.CREAM};
                int counter = 0;
                for (Thikr thikr : thikrs) {
                    final ThikrItemView item = new ThikrItemView(thikr);
                    // The first thikr (counter 0) gets CREAM, the second SNOW, and the colours
                    // keep alternating from there.
                    item.setCursor(counter % 2 == 1 ? colors[0] : colors[1]);
                    thikrList.addChild(item);
                    counter++;
                }
            }
        }
    }
}
