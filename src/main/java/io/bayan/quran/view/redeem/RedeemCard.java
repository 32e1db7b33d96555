/*
 * Builds a redeem form: a hint label, a code field and a redeem button, stacked vertically. The
 * button is enabled only while the field holds text. A tap shows a progress indicator and sends
 * the code to the gift API with a callback. On success the card asks its host to close it and
 * broadcasts the current subscription; on failure it shows an alert chosen by error type.
 * bringToFront2 caps the width of all three children before the normal layout runs.
 */
package io.bayan.quran.view.redeem;

import io.bayan.common.layout.linear.TextView2;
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
import io.bayan.common.layout.linear.FormView;
import io.bayan.common.layout.linear.BoundedView;
import io.bayan.common.layout.linear.FlexLayout;
import io.bayan.common.layout.linear.TextField;
import io.bayan.common.geometry.ViewBounds;
import io.bayan.quran.network.ApiBase;
import io.bayan.quran.app.AppFacade;
import io.bayan.quran.ihda.IhdaApi;
import io.bayan.quran.ihda.IhdaPurchaser;
import io.bayan.quran.ihda.RedeemCodeCallback;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.User;

public final class RedeemCard extends FlexLayout {

    private static final Color2 headingStyle = Color2.WHITE;

    private BoundedView codeHint;
    private TextField codeInput;
    private FormView redeemButton;

    public RedeemCard() {
        super(ViewBounds.VERTICAL);

        this.setTitle(Strings.Gift.REDEEM.value());

        this.setCursor(headingStyle);
        this.setDistribution(ModeFlags.MODE_TWO);

        this.codeHint = ThemeFactory.createTextStyle(TextView2.FontSize.SIZE_1);
        this.codeHint.setText(Strings.Gift.ENTER_CODE.value());
        this.codeHint.setHorizontalSizing(ModeFlags.MODE_TWO);
        this.addChild(this.codeHint);

        this.codeInput = ThemeFactory.createTabStyle(TextField.Alignment.DEFAULT);
        this.codeInput.setBorderWidth(1.0);
        this.codeInput.setHint(Strings.Gift.GIFT_CODE.value());
        this.addChild(this.codeInput);

        this.redeemButton = ThemeFactory.createButtonStyle(FormView.FirstMode.FIRST_MODE);
        this.redeemButton.setText(Strings.Gift.REDEEM.value());
        // Starts disabled because the field starts empty; the text-change listener below turns it
        // on once something is typed.
        this.redeemButton.setEnabled(false);
        this.addChild(this.redeemButton);

        this.codeInput.addListener(TextField.TextType.TEXT_CHANGE, new Item.ItemFilter() {
            @Override
            public final boolean accept(Item source, EventBus.EventKey key, int propagationPhase, Event event) {
                // Re-evaluated on every text change, so clearing the field disables the button
                // again.
                if (StringUtils.isNullOrEmpty(codeInput.getText())) {
                    redeemButton.setEnabled(false);
                } else {
                    redeemButton.setEnabled(true);
                }
                return true;
            }
        });

        this.redeemButton.addListener(Frame.EventType.TAP, new Item.ItemFilter() {
            @Override
            public final boolean accept(Item source, EventBus.EventKey key, int propagationPhase, Event event) {
                // Progress is shown before the user check, because the no-user path also ends in
                // onError, which hides it.
                ThemeFactory.showProgress(Strings.Gift.VALIDATING_CODE.value());

                // The code is read at tap time exactly as typed, with no trimming.
                String code = codeInput.getText();
                IhdaPurchaser purchaser = IhdaPurchaser.getInstance();
                // One callback serves both the early no-user failure and the asynchronous API
                // result, so the hide-progress and alert handling lives in one place.
                VoidCallback callback = new VoidCallback() {
                    @Override
                    public final void onSuccess() {
                        ThemeFactory.hideProgress();
                        // Has its host (the screen that presented it) close it without animation
                        // once redemption succeeds; if it has already been detached, nothing is
                        // dismissed.
                        Item parent = getHost();
                        if (parent != null) {
                            parent.dispatchChildEvent(RedeemCard.this, false, null);
                        }

                        // The user is read again after redemption, so the broadcast carries the
                        // subscription as it stands after the code was applied; if there is no
                        // active subscription, nothing is dispatched.
                        io.bayan.quran.entity.UserSubscription subscription = User.getCurrentUser().getActiveSubscription();
                        if (subscription != null) {
                            AppFacade.eventRegistry.dispatch(io.bayan.quran.entity.UserSubscription.class,
                                    io.bayan.quran.entity.UserSubscription.SubscriptionAction.CHANGE,
                                    new io.bayan.quran.entity.UserSubscription.SubscriptionChangeEvent(subscription));
                        }
                    }

                    @Override
                    public final void onError(Exception e) {
                        Logger.errorException(e);
                        ThemeFactory.hideProgress();
                        Logger.errorException(e);
                        String title;
                        String message;
                        // A known API error code shows the server's own message under the generic
                        // error title; any other API error gets the server-error title with the
                        // unknown-error text; a non-API exception gets the unknown-error title and
                        // text.
                        if (e instanceof ApiException) {
                            ApiException ae = (ApiException) e;
                            if (ApiBase.isKnownErrorCode(ae)) {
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

                User user = User.getCurrentUser();
                if (user == null) {
                    // Without a signed-in user the request is never sent: the client error goes
                    // straight through the callback, which hides progress and shows an alert.
                    callback.onError(ApiException.clientError("There isn't active user on this device."));
                    return true;
                }

                // The request completes later through the wrapping callback, and the tap handler
                // returns at once.
                IhdaApi.getInstance().redeemCode(code, new RedeemCodeCallback(purchaser, user, callback));
                return true;
            }
        });
	}

    @Override
    public final void bringToFront2() {
        // Each child gets the same capped width: with a content width of 300 and a theme maximum
        // of 400, the hint, field and button are each 300 wide.
        double outerWidth = Math.min(getContentFrame().getWidth(), ThemeFactory.maxWidth);

        this.codeHint.measure(outerWidth);
        this.codeInput.setWidth(outerWidth);
        this.redeemButton.setWidth(outerWidth);

        super.bringToFront2();
    }
}
