package io.bayan.quran.view.home;

import io.bayan.common.geometry.ViewBounds;
import io.bayan.common.graphics.Insets;
import io.bayan.common.layout.view.BaseView;
import io.bayan.common.layout.view.StackView;
import io.bayan.common.util.Units;
import io.bayan.quran.device.Device;
import io.bayan.quran.view.account.HeaderView;
import io.bayan.quran.view.navbar.NavigationBar;

import java.util.ArrayList;

/**
 * To create home view.
 */
public final class HomeView extends StackView {
    public HeaderView headerView;
    public NavigationBar navigationBar;

    public HomeView() {
        super(ViewBounds.VERTICAL);
        setSpacing(0.0);
        // Header
        headerView = new HeaderView();
        addSubview(headerView);
        // Navigation
        navigationBar = NavigationBar.create();
        // Set before the spacers are built, because whether a second spacer is added depends on
        // it.
        navigationBar.tablet = Device.isTablet();
        // add the spacer views only once
        if (navigationBar.spacers == null) {
            double margin = NavigationBar.getMargin();
            navigationBar.spacers = new ArrayList<>();
            BaseView firstSpacer = new BaseView();
            firstSpacer.setPadding(new Insets(margin));
            navigationBar.addSubview(firstSpacer);
            navigationBar.spacers.add(firstSpacer);
            if (navigationBar.tablet) {
                BaseView secondSpacer = new BaseView();
                navigationBar.addSubview(secondSpacer);
                navigationBar.spacers.add(secondSpacer);
                // No top padding here, so the gap above the second spacer is not doubled after the
                // first spacer's full margin.
                secondSpacer.setPadding(new Insets(0.0, margin, margin, margin));
            }
            navigationBar.setNeedsLayout(false);
        }
        navigationBar.setEnabled(true);
        // Refreshed before being added, so it joins the stack with its enabled state applied.
        navigationBar.refresh();
        addSubview(navigationBar);
    }

    @Override
    public final void layoutSubviews() {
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
        super.layoutSubviews();
    }
}
