/*
 * Describes a single HIGH priority card promoting free subscriptions, with its title and button
 * label taken from PromoCard, that opens the free subscriptions screen when tapped.
 * loadFreeSubscriptionCards adds it only when there is a current user, the card has not been
 * dismissed and the user's subscription is not an IAP one. Whether the card gets a Dismiss action
 * depends on the user having an active subscription.
 */
package io.bayan.quran.card;

import io.bayan.common.util.Logger;
import io.bayan.quran.app.AppSettings;
import io.bayan.quran.navigation.Navigator;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.User;
import io.bayan.quran.user.UserSettings;
import io.bayan.quran.view.promo.PromoCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FreeSubscriptionsCard extends Card
{
    private FreeSubscriptionsCard()
    {
        super(null, PromoCard.getCardTitle().value(), Strings.Card.FREE_SUBSCRIPTION_MESSAGE.value());

        // The fixed id 1 makes this id identical to the one the loader checks for dismissal.
        this.setId(buildId(FreeSubscriptionsCard.class, 1L));
        this.setPriority(CardHelper.Priority.HIGH);
        this.setDate(AppSettings.getInstance().getFirstAppUsageDate());

        User user = User.getCurrentUser();
        // Without a current user, visible keeps its default of true.
        if (user != null)
        {
            // Users without an active subscription get no Dismiss action, because getActions adds
            // one only to visible cards.
            setVisible(user.hasActiveSubscription());
        }
        CardAction action = new CardAction("Share",
                                           PromoCard.getButtonLabel().value(),
                                           CardAction.ActionStyle.PRIMARY,
                                           new CardAction.ActionListener()
        {
            @Override
            public void onCardTapped(CardHelper card)
            {
                Logger.debug("FreeSubscriptionsCard tapped", card);
                Navigator.show(Navigator.Destination.FREE_SUBSCRIPTIONS);
            }
        });

        this.setActions(Collections.singletonList(action));
        this.setPrimaryAction(action);
    }

    public static List<FreeSubscriptionsCard> loadFreeSubscriptionCards()
    {
        List<FreeSubscriptionsCard> freeSubscriptionsCardList = new ArrayList<>();
        User user = User.getCurrentUser();
        // A missing user is logged as an error and an empty list is returned, so the stream simply
        // shows no such card.
        if (user == null)
        {
            Logger.error("Current user is null!");
        }
        else
        {
            // Skip dismissed
            if (!UserSettings.getInstance().isCardDismissed(buildId(FreeSubscriptionsCard.class, 1L)))
            {
                // The user won't have this card if they have an iap subscription
                if (!user.isIapSubscription())
                {
                    freeSubscriptionsCardList.add(new FreeSubscriptionsCard());
                }
            }
        }

        return freeSubscriptionsCardList;
    }

    @Override
    public final String getCacheKey()
    {
        return "FreeSubscriptionsCard";
    }
}
