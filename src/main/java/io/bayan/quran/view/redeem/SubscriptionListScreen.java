/*
 * Lists the current user's subscriptions above a column of action buttons and keeps both in step
 * with subscription changes. The constructor builds the list and the subscribe, free, redeem and
 * (on iOS) restore buttons, then registers a listener whose change events call refresh. refresh
 * rebuilds the rows from the user's subscriptions, hides or restores the subscribe and free
 * buttons by subscription state, shows a banner when a subscription has expired, and lays
 * everything out again. bringToFront2 places the banner at the top and the column below it,
 * centred and capped in size on tablets.
 */
package io.bayan.quran.view.redeem;

import io.bayan.common.layout.linear.TextView2;
import io.bayan.common.api.ApiException;
import io.bayan.common.callback.VoidCallback;
import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus;
import io.bayan.common.event.weak.WeakEventRegistry;
import io.bayan.common.device.Platform;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.util.StringUtils;
import io.bayan.common.util.Units;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.ItemListener;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.layout.linear.FormView;
import io.bayan.common.layout.linear.FlexLayout;
import io.bayan.common.layout.linear.SelectableList;
import io.bayan.common.layout.linear.BoundedView;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.ViewBounds;
import io.bayan.common.graphics.Color2;
import io.bayan.common.graphics.Insets;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.quran.network.ApiBase;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.app.AppFacade;
import io.bayan.quran.device.Device;
import io.bayan.quran.entity.Ihda;
import io.bayan.quran.entity.ProductFeature;
import io.bayan.quran.entity.Purchase;
import io.bayan.quran.entity.Subscription;
import io.bayan.quran.entity.UserIhda;
import io.bayan.quran.entity.UserSubscription;
import io.bayan.quran.navigation.Navigator;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.billing.PurchaseException2;
import io.bayan.quran.service.billing.PurchaseService;
import io.bayan.quran.service.billing.PurchaseType;
import io.bayan.quran.service.billing.SubscriptionStatus;
import io.bayan.quran.service.billing.VerificationException;
import io.bayan.quran.user.User;
import io.bayan.quran.view.NoticeView;
import io.bayan.quran.view.color.ColorPalette;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class SubscriptionListScreen extends Frame {

    //	Constants ///////////////////////////////////////////////////////////////////////

    public static final double TOP_GAP     = Units.scale(0.0);

//  Colors ///////////////////////////////////////////////////////////////////////////////

    private static final Color2 BACKGROUND_COLOR = new Color2(242, 242, 236);

    ///  FRAMES //////////////////////////////////////////////////////////////////////////////////////////

    private FlexLayout layout;
    private NoticeView subscriptionBanner;
    private SelectableList list;
    private FormView subscribeButton;
    private FormView freeButton;
    private FormView redeemButton;
    private FormView restoreButton;

    //	Members properties ///////////////////////////////////////////////////////////////////////////////////////

    private List<SubscriptionItem.ItemData> subscriptions;
    /**
     * Guards rebuildSubscriptionList so two rebuilds cannot interleave their clearing and adding
     * of rows.
     */
    private final Object lock = new Object();
    /** Held here, as the registry keeps its subscribers only weakly. */
    private WeakEventRegistry.Subscriber subscriptionListener;

    //	Constructors ////////////////////////////////////////////////////////////////////

    public SubscriptionListScreen() {
        super();
        // Without a current user the constructor stops here, so no children are built and no
        // change listener is registered.
        User user = User.getCurrentUser();
        if (user == null)
            return;

        this.layout = new FlexLayout(ViewBounds.VERTICAL);
        this.layout.setContentInsets(new Insets(0, Units.scale(20.0), 0, Units.scale(20.0)));
        this.addChild(this.layout);

        this.list = new SelectableList();
        this.list.setEnabled(true);
        // the list takes the column's free height, above the buttons
        this.list.setWrapContent(true);
        this.list.setHorizontalSizing(ModeFlags.MODE_TWO);
        this.layout.addChild(this.list);

        // The list was added to the column before any button, so its rows sit above the buttons;
        // they are filled now from the user's subscriptions.
        this.rebuildSubscriptionList();

        // One margin object is shared by every button in the column.
        final Insets buttonMargin = new Insets(Units.scale(20.0), 0.0);
        // add subscribe button
        this.subscribeButton = ThemeFactory.createButtonStyle(FormView.FirstMode.FIRST_MODE);
        this.subscribeButton.setText(Strings.Subscription.SUBSCRIBE.value());
        this.subscribeButton.setHorizontalSizing(ModeFlags.MODE_THREE);

        this.subscribeButton.setMargins(buttonMargin);
        this.layout.addChild(this.subscribeButton);

        // add get subscriptions button
        this.freeButton = ThemeFactory.createButtonStyle(FormView.FirstMode.FIRST_MODE);
        this.freeButton.setText(Strings.Subscription.GET_FREE_SUBSCRIPTIONS.value());
        this.freeButton.setHorizontalSizing(ModeFlags.MODE_THREE);
        this.freeButton.setMargins(buttonMargin);
        this.layout.addChild(this.freeButton);

        // add redeem button
        this.redeemButton = ThemeFactory.createButtonStyle(FormView.FirstMode.FIRST_MODE);
        this.redeemButton.setText(Strings.Gift.REDEEM.value());
        this.redeemButton.setCursor(ColorPalette.brightBlue);
        this.redeemButton.setHorizontalSizing(ModeFlags.MODE_THREE);
        this.redeemButton.setMargins(buttonMargin);
        this.layout.addChild(this.redeemButton);

        // add restore purchase button
        if (Platform.isIos()) {
            this.restoreButton = ThemeFactory.createButtonStyle(FormView.FirstMode.FIRST_MODE);
            this.restoreButton.setText(Strings.Purchase.RESTORE_PURCHASES.value());
            this.restoreButton.setCursor(ColorPalette.GRAY);
            this.restoreButton.setHorizontalSizing(ModeFlags.MODE_THREE);
            this.restoreButton.setMargins(buttonMargin);
            this.layout.addChild(this.restoreButton);
        }

        // Initial button visibility and banner come from the same methods refresh uses, so first
        // display and later updates agree.
        this.updateActionButtons();
        this.updateBanner();

        //EventListener
        this.subscribeButton.addListener(Frame.EventType.TAP, new Item.ItemFilter() {
            @Override
            public final boolean accept(final Item frame, final EventBus.EventKey key, final int gesture, final Event event) {
                // This screen is passed to the navigator as the origin of the fallback it shows.
                Navigator.showFallback(SubscriptionListScreen.this);
                return true;
            }
        });

        this.freeButton.addListener(Frame.EventType.TAP, new Item.ItemFilter() {
            @Override
            public final boolean accept(final Item frame, final EventBus.EventKey key, final int gesture, final Event event) {
                Navigator.show(Navigator.Destination.FREE_SUBSCRIPTIONS);
                return true;
            }
        });

        this.redeemButton.addListener(Frame.EventType.TAP, new Item.ItemFilter() {
            @Override
            public final boolean accept(final Item frame, final EventBus.EventKey key, final int gesture, final Event event) {
                // create
                final RedeemCard card = new RedeemCard();
                card.setContentInsets(ThemeFactory.defaultPadding);

                // show
                double width = Math.min(getRoot().getBoundsRect().getWidth() * 0.9, Units.scale(375.0));
                card.setFrame(new Bounds(0, 0, width, Units.scale(180.0)));
                // The card is added on top of this screen with an animation; the listener ignores
                // its events.
                addChildAnimated(card, Item.ItemKind.SECOND, new ItemListener() {
                    @Override
                    public void onItemEvent(final Item frame, final boolean animated, final Object state) {
                    }
                });
                return true;
            }
        });

        if (this.restoreButton != null) {
            this.restoreButton.addListener(Frame.EventType.TAP, new Item.ItemFilter() {
                @Override
                public final boolean accept(final Item frame, final EventBus.EventKey key, final int gesture, final Event event) {
                    // A missing user logs an error and returns false, leaving the tap unhandled
                    // and no progress shown.
                    final User user = User.getCurrentUser();
                    if (user == null) {
                        Logger.error("Invalid user!");
                        return false;
                    } else {
                        // The progress indicator stays up until the callback hides it on the
                        // success or error path.
                        ThemeFactory.showProgress(Strings.Purchase.RESTORING_PURCHASES.value());
                        final PurchaseService service = PurchaseService.getInstance();
                        final VoidCallback callback = new VoidCallback() {
                            @Override
                            public void onSuccess() {
                                ThemeFactory.hideProgress();
                                // After a successful restore the list, buttons and banner are
                                // rebuilt so restored purchases appear before the alert.
                                refresh();
                                ThemeFactory.showAlert(Strings.Purchase.RESTORE_SUCCESS_TITLE.value(), Strings.Purchase.RESTORE_SUCCESS_MESSAGE.value());
                            }
                            @Override
                            public void onError(Exception e) {
                                Logger.errorException(e);
                                ThemeFactory.hideProgress();
                                Logger.errorException(e);
                                // An API error with a known code shows the server's own message;
                                // any other API error shows a generic server error.
                                if (e instanceof ApiException) {
                                    final ApiException exc = (ApiException) e;
                                    if (ApiBase.isKnownErrorCode(exc))
                                        ThemeFactory.showAlert(Strings.Common.ERROR_TITLE.value(), exc.getMessage());
                                    else {
                                        ThemeFactory.showAlert(Strings.Common.SERVER_ERROR_TITLE.value(), Strings.Common.UNKNOWN_ERROR_MESSAGE.value());
                                    }
                                }
                                else if (e instanceof VerificationException || e instanceof PurchaseException2) {
                                    // no alert for verification and purchase errors
                                } else {
                                    // Errors that are neither API, verification nor purchase
                                    // errors get a generic unknown-error alert.
                                    ThemeFactory.showAlert(Strings.Common.UNKNOWN_ERROR_TITLE.value(), Strings.Common.UNKNOWN_ERROR_MESSAGE.value());
                                }
                            }
                        };
                        if (user == null)
                            callback.onError(new Exception("user is null!"));
                        else {
                            // syncPurchases reports its outcome only through the callback above.
                            service.syncPurchases(user, callback);
                        }
                    }
                    return true;
                }
            });
        }

        // add listeners
        this.subscriptionListener = new WeakEventRegistry.Subscriber() {
            @Override
            public boolean notify(final WeakEventRegistry.Target2 listenable, final Event event) {
                // Events other than subscription changes return false and leave the screen
                // untouched.
                if (!(event instanceof UserSubscription.SubscriptionChangeEvent)) return false;
                refresh();
                return true;
            }
        };
        // Listens only for the CHANGE action, so each subscription change rebuilds the whole
        // screen.
        AppFacade.eventRegistry.register(UserSubscription.SubscriptionAction.CHANGE, this.subscriptionListener);

    }

//  LAYOUT   /////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public final void bringToFront2() {
        super.bringToFront2();
        // On phones the column uses the full bounds; tablets cap the width at the theme's maximum
        // and the height at its default size.
        double width = this.getBoundsRect().getWidth();
        double height = this.getBoundsRect().getHeight();

        if (Device.isTablet()) {
            width = Math.min(this.getBoundsRect().getWidth(), ThemeFactory.maxWidth);
            height = Math.min(this.getBoundsRect().getHeight(), ThemeFactory.defaultSize.getHeight());
        }
        // top centres the capped height vertically: bounds 800 high with height capped at 600 give
        // top 100; uncapped it is 0.
        double top = (this.getBoundsRect().getHeight() - height) / 2.0;
        // The banner spans the full width at the content top, as tall as its children, and the
        // column then starts below it plus TOP_GAP.
        if (this.subscriptionBanner != null) {
            double y = this.getContentFrame().getY();
            double h = this.subscriptionBanner.getChildrenBounds().getHeight();
            this.subscriptionBanner.setFrame(new Bounds(0, y, this.getWidth(), h));
            top = this.subscriptionBanner.getY() + this.subscriptionBanner.getHeight() + TOP_GAP;
        }
        // The column is centred horizontally in the content frame and loses top from its height,
        // so with top 100 and height 600 it is 500 high.
        this.layout.setFrame(new Bounds((this.getContentFrame().getWidth() - width) / 2.0, top, width, height - top));
        double listWidth = this.layout.getContentFrame().getWidth();

        // On phones the list is narrowed by the default padding on both sides.
        if (Device.isPhone()) {
            listWidth -= ThemeFactory.defaultPadding.getHorizontalSpan();
        }

        this.list.setWidth(listWidth);

        // Buttons are capped at the theme's maximum width too, then narrowed by the same padding
        // on phones.
        width = Math.min(width, ThemeFactory.maxWidth);

        if (Device.isPhone()) {
            width -= ThemeFactory.defaultPadding.getHorizontalSpan();
        }
        // button layout
        this.subscribeButton.setWidth(width);
        this.redeemButton.setWidth(width);
        this.freeButton.setWidth(width);
        if (this.restoreButton != null)
            this.restoreButton.setWidth(width);

        // The column is laid out before the rows are sized so the list's content width is current;
        // each row then gets that width and 50 scaled units of height.
        this.layout.bringToFront2();
        for (Item item : this.list.getChildren()) {
            item.setSize(this.list.getContentFrame().getWidth(), Units.scale(50.0));
        }
        this.list.bringToFront2();

    }

    private void removeBanner() {
        if (this.subscriptionBanner != null) {
            // The banner is only detached here; the column moves up when bringToFront2 runs again.
            removeChild(this.subscriptionBanner);
            this.bringToFront2();
        }
    }

    private void rebuildSubscriptionList() {

        synchronized (lock) {
            // remove past items
            List<Item> pastItems = new ArrayList<>(this.list.getChildren());
            if (!ListUtils.isEmpty(pastItems)) {
                for (Item item : pastItems) {
                    this.list.removeChild(item);
                }
            }

            // add current subscription items
            this.subscriptions = this.buildSubscriptionItems();
            // With no rows a centred placeholder label becomes the list's only child.
            if (ListUtils.isEmpty(this.subscriptions)) {
                BoundedView noItemsLabel = ThemeFactory.createTextStyle(TextView2.FontSize.SIZE_8);
                noItemsLabel.setText(Strings.Subscription.NO_SUBSCRIPTIONS.value());
                noItemsLabel.setStyle(Color2.LIGHT_GRAY);
                noItemsLabel.setAlignment(ModeFlags.MODE_TWO);
                this.list.addChild(noItemsLabel);
            } else {
                // add new items
                int index = 0;
                Color2[] colors = {new Color2(0xF8), new Color2(0xF0)};
                for (SubscriptionItem.ItemData subscription : this.subscriptions) {
                    SubscriptionItem item = new SubscriptionItem(subscription);
                    // Rows alternate between two shades: index 0 gets the second colour, index 1
                    // the first, and so on.
                    item.setCursor(index % 2 == 1 ? colors[0] : colors[1]);
                    this.list.addChild(item);
                    index++;
                }
            }
        }
    }

    private void updateActionButtons() {
        // Subscribed users lose the subscribe and free buttons; otherwise each is re-added only
        // when detached, so repeated refreshes never add it twice.
        if (User.getCurrentUser().isIapSubscription()) {
            this.layout.removeChild(this.subscribeButton);
            this.layout.removeChild(this.freeButton);
        } else {
            if (this.subscribeButton.getParent() == null)
                this.layout.addChild(this.subscribeButton);
            if (this.freeButton.getParent() == null)
                this.layout.addChild(this.freeButton);
        }
    }

    private void updateBanner() {
        // The banner shows only when there is at least one row and the user has an expired
        // subscription; every other case removes it.
        if (ListUtils.isEmpty(this.subscriptions)) {
            this.removeBanner();
        } else {
            if (!User.getCurrentUser().hasExpiredSubscription()) {
                this.removeBanner();
            } else {
                // The banner is created and added once; later calls update its content in place,
                // and both paths relayout.
                if (this.subscriptionBanner == null) {
                    this.subscriptionBanner = new NoticeView(ProductFeature.SUBSCRIPTION);
                    this.subscriptionBanner.setCursor(BACKGROUND_COLOR);
                    this.addChild(this.subscriptionBanner);
                } else {
                    this.subscriptionBanner.update();
                }
                this.bringToFront2();
            }
        }
    }

    public final void refresh() {
        // Rows are rebuilt first because updateBanner reads the new subscriptions list; layout
        // runs last, after all children have changed.
        this.rebuildSubscriptionList();
        this.updateActionButtons();
        this.updateBanner();
        this.bringToFront2();
    }

    ///  BUILD THE LIST    /////////////////////////////////////////////////////////////////////////

    private List<SubscriptionItem.ItemData> buildSubscriptionItems() {
        final User user = User.getCurrentUser();
        SubscriptionItem.ItemData itemData;
        ArrayList<SubscriptionItem.ItemData> items;
        // No user gives an empty list, so the rebuild shows the placeholder label.
        if (user == null) {
            Logger.error("Current user is null!");
            return new ArrayList<>();
        }

        final UserSubscription activeSubscription = user.getActiveSubscription();
        List<UserSubscription> relevantSubscriptions = user.getRelevantSubscriptions();

        // The reversed comparator puts the active subscription, and any with an active status,
        // first; the rest follow in ascending status value, so for inactive values 3 and 1 the
        // comparator yields 1-3=-2, reversed to 2, and value 1 comes first.
        Collections.sort(relevantSubscriptions, Collections.reverseOrder(new Comparator<UserSubscription>() {

            @Override
            public int compare(UserSubscription o1, UserSubscription o2) {
                if ((activeSubscription != null && o1.getId() == activeSubscription.getId()) || o1.getStatus().isActive())
                    return 1;
                if ((activeSubscription != null && o2.getId() == activeSubscription.getId()) || o2.getStatus().isActive())
                    return -1;
                return o2.getStatus().mValue - o1.getStatus().mValue;
            }

        }));

        items = new ArrayList<>();
        SubscriptionItem.ItemData invitationSubscriptionItem = null;
        int subscriptionDays = 0;

        for (UserSubscription subscription : relevantSubscriptions) {
            final Purchase purchase = subscription.getPurchase();
            // Subscriptions without a purchase are logged and get no row.
            if (purchase == null) {
                Logger.error("Can't find purchase of UserSubscription:" + subscription);
                continue;
            }

            // A pending invitation is a PENDING subscription either from sending a free gift, or
            // from an invitation owned by another user.
            final boolean isPendingInvitation = subscription.getStatus() == SubscriptionStatus.PENDING
                    && (purchase.getPurchaseOrigin() == PurchaseType.SENDING_FREE_IHDA
                        || (purchase.getPurchaseOrigin() == PurchaseType.INVITATION && purchase.getOwnershipState() == Purchase.OwnershipState.OTHER_USER));

            if (isPendingInvitation) {

                // All pending invitations share one row, whose title, subtitle, status and end
                // date come from the first in sort order, marked not native.
                if (invitationSubscriptionItem == null) {
                    // create a new invitation item
                    invitationSubscriptionItem = new SubscriptionItem.ItemData(getItemTitle(subscription),getItemSubtitle(subscription), subscription.getStatus(), getActiveEndDate(subscription), false);
                    items.add(invitationSubscriptionItem);
                }

                // add the weeks
                Subscription product = subscription.getSubscription();
                // The counter adds weeks: 48 per year, 4 per month, 2 per two weeks, 1 per week,
                // none for other durations; after each one the row's detail is rewritten, using
                // the one-week text for a total of 1 and otherwise the count, so a yearly plus a
                // monthly invitation reads 52.
                switch (product.getSubscriptionDuration()) {
                    case DURATION_1_YEAR:
                        subscriptionDays += 48;
                        break;
                    case DURATION_1_MONTH:
                        subscriptionDays += 4;
                        break;
                    case DURATION_2_WEEKS:
                        subscriptionDays += 2;
                        break;
                    case DURATION_1_WEEK:
                        subscriptionDays++;
                        break;
                    default:
                        break;
                }

                // update weeks label
                invitationSubscriptionItem.detail = subscriptionDays == 1 ? Strings.Subscription.INVITATION_SUBSCRIPTION_ONE_WEEK.value() :
                        String.format(Locale.ENGLISH, Strings.Subscription.INVITATION_SUBSCRIPTION_X_WEEKS.value(), subscriptionDays);
            } else {
                // Every other subscription gets its own row, marked native from its purchase
                // origin.
                itemData = new SubscriptionItem.ItemData(getItemTitle(subscription), getItemSubtitle(subscription), subscription.getStatus(), getActiveEndDate(subscription), purchase.getPurchaseOrigin().isNative());
                items.add(itemData);
            }
        }
        return items;
    }

    //  METHODS /////////////////////////////////////////////////////////////////////////////////////////////



    private static String getItemTitle(UserSubscription subscription) {

        Purchase purchase = subscription.getPurchase();
        // Without a purchase the subscription counts as not native.
        boolean isNative = false;

        if (purchase != null)
            isNative = purchase.getPurchaseOrigin().isNative();


        String title = null;

        Subscription product = subscription.getSubscription();
        // Native purchases get the yearly or monthly wording, others the one-year or one-month
        // wording; durations not listed leave the title null.
        switch (product.getSubscriptionDuration()) {
            case DURATION_1_YEAR:
                title = isNative ? Strings.Subscription.TITLE_YEARLY.value() : Strings.Subscription.TITLE_ONE_YEAR.value();
                break;
            case DURATION_1_MONTH:
                title = isNative ? Strings.Subscription.TITLE_MONTHLY.value() : Strings.Subscription.TITLE_ONE_MONTH.value();
                break;
            case DURATION_2_WEEKS:
                title = Strings.Subscription.TITLE_TWO_WEEKS.value();
                break;
            case DURATION_1_WEEK:
                title = Strings.Subscription.ITEM_TITLE_ONE_WEEK.value();
                break;
            default:
                break;
        }

        return title;
    }

    /**
     * Chooses the subtitle from the purchase origin: empty for no purchase and for unknown, free,
     * subscription and legacy origins, a gift line for gifts, an invitation line for invitations,
     * and null for any origin not listed.
     */
    private static String getItemSubtitle(UserSubscription subscription) {

        String subtitle = "";
        Purchase purchase = subscription.getPurchase();

        if (purchase == null) {
            subtitle = "";
        } else {
            switch (purchase.getPurchaseOrigin()) {
                case IAP:
                    subtitle = Strings.Subscription.BAYAN_SUBSCRIPTION.value();
                    break;
                case UNKNOWN:
                case FREE:
                case SUBSCRIPTION:
                case LEGACY_IAP:
                    subtitle = "";
                    break;
                case PAID_IHDA:
                case FREE_IHDA:
                case CAMPAIGN_IHDA:

                    // Without a user gift record or its gift, the generic gift text is used
                    // instead of naming the giver.
                    UserIhda userIhda = subscription.getUserIhda();

                    if (userIhda == null) {
                        subtitle = Strings.Subscription.GIFT_SUBSCRIPTION.value();
                        break;
                    }

                    Ihda giftIHDA = userIhda.getIhda();
                    if (giftIHDA == null) {
                        subtitle = Strings.Subscription.GIFT_SUBSCRIPTION.value();
                        break;
                    }

                    // An empty or null giver name is shown as anonymous before being formatted
                    // into the gift text.
                    String muhdiName = StringUtils.isNullOrEmpty(giftIHDA.getMuhdiName()) ? Strings.User.ANONYMOUS.value()
                            : giftIHDA.getMuhdiName();
                    subtitle = String.format(Locale.ENGLISH, Strings.Subscription.GIFT_SUBSCRIPTION_WITH_MUHDI.value(), muhdiName);
                    break;

                case INVITATION:

                    // An invitation owned by the current user reads as invited; one owned by
                    // anyone else reads as an invitation.
                    if (purchase.getOwnershipState() == Purchase.OwnershipState.CURRENT_USER)
                        subtitle = Strings.Subscription.INVITED_SUBSCRIPTION.value();
                    else
                        subtitle = Strings.Subscription.INVITATION_SUBSCRIPTION.value();
                    break;

                case SENDING_FREE_IHDA:
                    subtitle = Strings.Subscription.INVITATION_SUBSCRIPTION.value();
                    break;
                default:
                    subtitle = null;
                    break;
            }
        }

        return subtitle;
    }

    private static Date getActiveEndDate(UserSubscription subscription) {
        // Inactive subscriptions get a null end date, so only active rows carry one.
        return subscription.getStatus().isActive() ? subscription.getEndDate() : null;
    }

}
