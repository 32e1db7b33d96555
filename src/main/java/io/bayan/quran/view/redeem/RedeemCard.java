package io.bayan.quran.view.redeem;

import io.bayan.common.api.ApiException;
import io.bayan.common.callback.VoidCallback;
import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus;
import io.bayan.common.graphics.Color2;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.util.Logger;
import io.bayan.common.util.StringUtils;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.layout.widget.Button;
import io.bayan.common.layout.widget.Label;
import io.bayan.common.layout.widget.Panel;
import io.bayan.common.layout.linear.TextField;
import io.bayan.common.layout.widget.TextStyles;
import io.bayan.common.geometry.ViewBounds;
import io.bayan.quran.network.ApiBase;
import io.bayan.quran.app.AppFacade;
import io.bayan.quran.ihda.IhdaApi;
import io.bayan.quran.ihda.IhdaPurchaser;
import io.bayan.quran.ihda.RedeemCallback;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.User;

/**
 * Card for entering a gift code and redeeming it. On success it dismisses itself and announces the
 * change to the active subscription.
 */
public final class RedeemCard extends Panel {

    private static final Color2 headingStyle = Color2.WHITE;

    private Label codeHint;
    private TextField codeInput;
    private Button redeemButton;

    public RedeemCard() {
        super(ViewBounds.VERTICAL);

        this.setTitle(Strings.Gift.REDEEM.value());

        this.setBackground(headingStyle);
        this.setMainAxis(ModeFlags.MODE_TWO);

        this.codeHint = ThemeFactory.createTextStyle(TextStyles.Style.TITLE);
        this.codeHint.setText(Strings.Gift.ENTER_CODE.value());
        this.codeHint.setCrossAxis(ModeFlags.MODE_TWO);
        this.addChild(this.codeHint);

        this.codeInput = ThemeFactory.createTabStyle(TextField.Style.DEFAULT);
        this.codeInput.setAppearance(TextField.Appearance.OUTLINED);
        this.codeInput.setHint(Strings.Gift.GIFT_CODE.value());
        this.addChild(this.codeInput);

        this.redeemButton = ThemeFactory.createButtonStyle(Button.Style.PRIMARY);
        this.redeemButton.setText(Strings.Gift.REDEEM.value());
        // Starts disabled because the field is empty; the TEXT_CHANGE filter below keeps it
        // enabled only while the field holds text.
        this.redeemButton.setEnabled(false);
        this.addChild(this.redeemButton);

        this.codeInput.addFilter(TextField.Event.TEXT_CHANGE, new Item.ItemFilter() {
            @Override
            public final boolean onEvent(Item source, EventBus.EventKey key, int propagationPhase, Event event) {
                if (StringUtils.isNullOrEmpty(codeInput.getText())) {
                    redeemButton.setEnabled(false);
                } else {
                    redeemButton.setEnabled(true);
                }
                return true;
            }
        });

        this.redeemButton.addFilter(Frame.Event.TAP, new Item.ItemFilter() {
            @Override
            public final boolean onEvent(Item source, EventBus.EventKey key, int propagationPhase, Event event) {
                // The loading overlay is shown before any path, so every branch, including the
                // no-user one, has to end in onSuccess or onError, which hide it.
                ThemeFactory.showLoading(Strings.Gift.VALIDATING_CODE.value());

                String code = codeInput.getText();
                IhdaPurchaser purchaser = IhdaPurchaser.getInstance();
                VoidCallback callback = new VoidCallback() {
                    @Override
                    public final void onSuccess() {
                        ThemeFactory.hideLoading();
                        // Removes this card from its parent without animation once redemption
                        // succeeds; if it has already been detached, nothing is dismissed.
                        Item parent = getParentItem();
                        if (parent != null) {
                            parent.dismissChild(RedeemCard.this, false, null);
                        }

                        // Listeners are notified only when the user now has an active
                        // subscription.
                        io.bayan.quran.entity.UserSubscription subscription = User.getCurrentUser().getActiveSubscription();
                        if (subscription != null) {
                            AppFacade.helper.notifyEntityChanged(io.bayan.quran.entity.UserSubscription.class,
                                    io.bayan.quran.entity.UserSubscription.SubscriptionAction.CHANGE,
                                    new io.bayan.quran.entity.UserSubscription.SubscriptionChangeEvent(subscription));
                        }
                    }

                    @Override
                    public final void onError(Exception e) {
                        Logger.errorException(e);
                        ThemeFactory.hideLoading();
                        Logger.errorException(e);
                        String title;
                        String message;
                        // Client errors show the server's own message; other API errors and
                        // non-API exceptions show a generic message.
                        if (e instanceof ApiException) {
                            ApiException ae = (ApiException) e;
                            if (ApiBase.isClientError(ae)) {
                                title = Strings.Common.ERROR_TITLE.value();
                                message = ae.getMessage();
                            } else {
                                title = Strings.Common.SERVER_ERROR_TITLE.value();
                                message = Strings.Common.UNKNOWN_ERROR_MESSAGE.value();
                            }
                        } else {
                            title = Strings.Common.UNKNOWN_ERROR_TITLE.value();
                            message = Strings.Common.UNKNOWN_ERROR_MESSAGE.value();
                        }
                        ThemeFactory.showAlert(title, message);
                    }
                };

                // A missing user is reported through the same error callback so the overlay is
                // hidden and an alert is shown.
                User user = User.getCurrentUser();
                if (user == null) {
                    callback.onError(ApiException.clientError("There isn't active user on this device."));
                    return true;
                }

                // RedeemCallback receives the purchaser, the user and the UI callback; the UI
                // reacts only when that callback is invoked.
                IhdaApi.getInstance().redeemCode(code, new RedeemCallback(purchaser, user, callback));
                return true;
            }
        });
	}

    @Override
    public final void layout() {
        // Children are capped at the theme's maximum width so the fields do not stretch across
        // wide screens.
        double outerWidth = Math.min(getContentFrame().getWidth(), ThemeFactory.maxWidth);

        this.codeHint.setMaxWidth(outerWidth);
        this.codeInput.setWidth(outerWidth);
        this.redeemButton.setWidth(outerWidth);

        super.layout();
    }
}
