/*
 * Shows a sign-in prompt for guests as a screen of AccountBaseView, with an icon above a sign-in
 * button. createViews adds both to contentLayout, bindListeners wires the button, and
 * bringToFront2 sizes them to the available width, capped at ThemeFactory.maxWidth. refresh does
 * nothing, because nothing on this screen depends on user data.
 */
package io.bayan.quran.view.account;

import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.geometry.Size;
import io.bayan.common.graphics.Insets;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.layout.linear.FormView;
import io.bayan.common.layout.linear.SimpleLinearView;
import io.bayan.common.util.Units;
import io.bayan.quran.resource.Icons;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.analytics.ActionKey;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.navigation.Navigator;
import io.bayan.quran.user.UserManager;
import io.bayan.quran.view.color.ColorPalette;

public final class GuestInfoView extends AccountBaseView {

    private final static double formWidth = Units.scale(150);
    protected SimpleLinearView logoImage;
    protected FormView signInButton;

    public GuestInfoView(AccountContainer container, AccountContainer.Screen screen) {
        super(container, screen);
    }

    @Override
    protected final void createViews() {
        // The base views, including contentLayout, must exist before children are added here.
        super.createViews();
        contentLayout.setContentInsets(ThemeFactory.defaultPadding);

        /**
         * Logo
         */
        logoImage = ThemeFactory.createSimpleLinearView();
        logoImage.setTextStyle(Icons.NoticeIcon.USER_BIG);
        logoImage.setAlignment(ColorPalette.PINE_GREEN);
        logoImage.setHorizontalSizing(ModeFlags.MODE_TWO);
        contentLayout.addChild(logoImage);

        /**
         * Button
         */
        signInButton = ThemeFactory.createButtonStyle(FormView.FirstMode.FIRST_MODE);
        signInButton.setText(Strings.User.SIGN_IN.value());
        signInButton.setMargins(new Insets(0, Units.scale(10), 0, Units.scale(10)));
        contentLayout.addChild(signInButton);
    }

    @Override
    protected final void bindListeners() {
        signInButton.addListener(Frame.EventType.TAP, new Item.ItemFilter() {
            @Override
            public final boolean accept(Item viewLayout, EventBus.EventKey eventKey, int i, Event event) {
                // In order, the tap logs the event, signs the guest out, moves to onboarding, and
                // then pops this screen off the container.
                AnalyticsLogger.logTapItem(ActionKey.SIGNIN, AnalyticsListSource.USER_INFO);
                UserManager.getInstance().signOut();
                Navigator.navigateTo(Navigator.Stage.ON_BOARDING);
                container.popCurrentScreen();
                return true;
            }
        });
    }

    @Override
    protected final void refresh() {

    }

    @Override
    public final void bringToFront2() {
        super.bringToFront2();

        // The usable width is the content width, capped at maxWidth. For example, a content width
        // of 300 with a maxWidth of 250 gives 250.
        double translate = Math.min(contentLayout.getContentFrame().getWidth(), ThemeFactory.maxWidth);
        Size size = Icons.NoticeIcon.USER_BIG.getDimensions();
        final double h = size.getHeight();
        // The icon is shrunk only when it is wider than the usable width, and the zero-height
        // check avoids dividing by zero. For example, a 400 by 200 icon with translate 250 has
        // ratio 2 and becomes 250 by 125.
        if (size.getWidth() > translate && h != 0) {
            double ratio = size.getWidth() / h;
            // shrink to the available width, keeping the aspect ratio
            size = new Size(translate, translate * (1d / ratio));
        }
        logoImage.setSizeValue(size);
        // The button is given the same width as the icon area, so both line up.
        signInButton.setWidth(translate);
        // Runs after the children are sized so the layout uses the new icon and button sizes.
        contentLayout.bringToFront2();
    }
}
