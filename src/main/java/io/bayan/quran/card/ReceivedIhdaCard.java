/*
 * Turns each gift in the inbox from IhdaPurchaser.getInbox into a high-priority card, skipping
 * gifts whose card was dismissed and gifts marked as belonging to the current device. The card id
 * is built from the gift id, so a dismissal hides only that gift's card. The single View action
 * goes through Navigator.showReceivedIhda, which shows the gift at once in the Quran stage or
 * queues it during onboarding. Title and subtitle are set only when a user is signed in, and name
 * the duration and sender for subscription gifts.
 */
package io.bayan.quran.card;

import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.util.StringUtils;
import io.bayan.quran.navigation.Navigator;
import io.bayan.quran.entity.Ihda;
import io.bayan.quran.entity.SubscriptionDuration;
import io.bayan.quran.entity.UserIhda;
import io.bayan.quran.entity.UserSubscription;
import io.bayan.quran.ihda.IhdaPurchaser;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.User;
import io.bayan.quran.user.UserSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReceivedIhdaCard extends Card {

    public UserIhda ihda;

    /**
     * Always returns a new list. It is empty when the inbox has no gifts or every gift is filtered
     * out.
     */
    public static List<ReceivedIhdaCard> loadCards() {
        List<ReceivedIhdaCard> cards = new ArrayList<ReceivedIhdaCard>();
        List<UserIhda> ihdas = IhdaPurchaser.getInbox();
        if (!ListUtils.isEmpty(ihdas)) {
            for (UserIhda ihda : ihdas) {
                // The dismissal lookup uses the same id the constructor assigns with setId, so
                // both must come from cardIdFor.
                if (!UserSettings.getInstance().isCardDismissed(cardIdFor(ihda)) && !ihda.isCurrentDevice()) {
                    cards.add(new ReceivedIhdaCard(ihda));
                }
            }
        }
        return cards;
    }

    /**
     * Ties the card to one gift. Two gifts with different ids give different card ids, so they are
     * dismissed separately.
     */
    private static String cardIdFor(UserIhda ihda) {
        return CardHelper.buildId(ReceivedIhdaCard.class, ihda.getId());
    }

    private ReceivedIhdaCard(final UserIhda ihda) {
        super();
        this.ihda = ihda;
        setId(cardIdFor(this.ihda));
        setPriority(CardHelper.Priority.HIGH);
        // The date is when the card was built, not when the gift was sent.
        setDate(new Date());
        setVisible(true);
        final CardAction viewAction = new CardAction("View", Strings.Common.VIEW.value(), CardAction.ActionStyle.PRIMARY, new CardAction.ActionListener() {
            @Override
            public void onCardTapped(CardHelper card) {
                Logger.debug("ReceivedIhdaCard [%s] tapped", card);
                // Reads the gift from this card's field, not from the tapped card passed in.
                Navigator.showReceivedIhda(ReceivedIhdaCard.this.ihda);
            }
        });

        setActions(Collections.singletonList(viewAction));
        setPrimaryAction(viewAction);

        // With no current user, this constructor leaves the title and subtitle unset.
        final User currentUser = User.getCurrentUser();
        if (currentUser != null) {
            // These defaults stay in place for gifts without a subscription: the generic gift
            // title and an anonymous sender.
            String title = Strings.Card.RECEIVED_GIFT_CARD_TITLE.value();
            String senderName = Strings.User.ANONYMOUS.value();
            final Ihda giftInfo = ihda.getIhda();
            if (giftInfo != null && giftInfo.hasSubscription()) {
                final UserSubscription userSubscription = giftInfo.findSubscription();
                final SubscriptionDuration duration = userSubscription.getSubscription().getSubscriptionDuration();
                String titleDuration;
                // Maps the four known durations to their labels, and any other value to the
                // expired label. For example, DURATION_2_WEEKS puts the two-weeks label into the
                // subscription title format.
                switch (duration) {
                    case DURATION_1_WEEK:
                        titleDuration = Strings.Subscription.ONE_WEEK.value();
                        break;
                    case DURATION_2_WEEKS:
                        titleDuration = Strings.Subscription.TWO_WEEKS.value();
                        break;
                    case DURATION_1_MONTH:
                        titleDuration = Strings.Subscription.ONE_MONTH.value();
                        break;
                    case DURATION_1_YEAR:
                        titleDuration = Strings.Subscription.ONE_YEAR.value();
                        break;
                    default:
                        titleDuration = Strings.Subscription.EXPIRED.value();
                        break;
                }

                title = String.format(Locale.ENGLISH, Strings.Card.RECEIVED_GIFT_SUBSCRIPTION_TITLE.value(), titleDuration);

                // A missing or empty sender name keeps the anonymous label. Only subscription
                // gifts can replace it.
                if (!StringUtils.isNullOrEmpty(giftInfo.getMuhdiName())) {
                    senderName = giftInfo.getMuhdiName();
                }
            }

            setTitle(title);
            // Produces "<from label>: <sender>".
            setSubtitle(String.format("%s: %s", Strings.Common.FROM.value(), senderName));
        }
    }

    /**
     * Every received-gift card shares one cache key, whatever gift it shows.
     */
    @Override
    public String getCacheKey() {
        return "ReceivedIhdaCard";
    }
}
