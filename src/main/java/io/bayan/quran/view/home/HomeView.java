package io.bayan.quran.view.home;

import io.bayan.common.geometry.ViewBounds;
import io.bayan.common.graphics.Insets;
import io.bayan.common.layout.linear.FlexLayout;
import io.bayan.common.util.Units;
import io.bayan.quran.device.Device;
import io.bayan.quran.view.account.AccountView;
import io.bayan.quran.view.card.CardListView;
import io.bayan.common.layout.linear.SelectableList;

import java.util.ArrayList;

/**
 * To create home view.
 */
public final class HomeView extends FlexLayout {
    public AccountView headerView;
    public CardListView navigationBar;

    public HomeView() {
        super(ViewBounds.VERTICAL);
        setSpacing(0.0);
        // Header
        headerView = new AccountView();
        addChild(headerView);
        // Navigation
        navigationBar = CardListView.getInstance();
        // The cards take the height the header leaves (the announcement page sizes itself from it).
        navigationBar.setWrapContent(true);
        // Set before the spacers are built, because whether a second spacer is added depends on
        // it.
        final boolean tablet = Device.isTablet();
        // add the spacer views only once
        if (navigationBar.rows == null) {
            double margin = CardListView.getSpacing();
            navigationBar.rows = new ArrayList<>();
            SelectableList firstSpacer = new SelectableList();
            firstSpacer.setContentInsets(new Insets(margin));
            navigationBar.addChild(firstSpacer);
            navigationBar.rows.add(firstSpacer);
            if (tablet) {
                SelectableList secondSpacer = new SelectableList();
                navigationBar.addChild(secondSpacer);
                navigationBar.rows.add(secondSpacer);
                // No top padding here, so the gap above the second spacer is not doubled after the
                // first spacer's full margin.
                secondSpacer.setContentInsets(new Insets(0.0, margin, margin, margin));
            }
            // The rows are laid out on the list's next layout pass; the toolkit has no needs-layout flag.
        }
        navigationBar.setEnabled(true);
        // Refreshed before being added, so it joins the stack with its enabled state applied.
        navigationBar.refreshCards(false);
        // The card list is one for the app: a new Home takes it over from the last one.
        navigationBar.removeFromParent();
        addChild(navigationBar);
    }

    @Override
    public final void bringToFront2() {
        // Landscape halves the header height, 90 against 180 scaled units, leaving more room for
        // the bar below.
        if (Device.getPlatformInfo().isLandscape()) {
            headerView.setHeight(Units.scale(90.0));
        } else {
            headerView.setHeight(Units.scale(180.0));
        }
        headerView.setWidth(getWidth());
        navigationBar.setWidth(getWidth());
        // Widths are set first so the stack lays out with the current size.
        super.bringToFront2();
    }
}
