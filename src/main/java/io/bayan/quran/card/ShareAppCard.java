/*
 * Offers at most one card, with a fixed id, to a signed-in user whose subscription is an in-app
 * purchase, until that card is dismissed. Its title and message come from PromoCard and Strings.
 * Its only action asks the Navigator for the FREE_SUBSCRIPTIONS destination.
 */
package io.bayan.quran.card;

import io.bayan.common.util.Logger;
import io.bayan.quran.navigation.Navigator;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.User;
import io.bayan.quran.user.UserSettings;
import io.bayan.quran.view.promo.PromoCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ShareAppCard extends Card {

    /**
     * With no current user, it logs an error and returns an empty list instead of throwing.
     */
    public static List<ShareAppCard> loadCards() {
        List<ShareAppCard> cards = new ArrayList<ShareAppCard>();
        User user = User.getCurrentUser();
        if (user == null) {
            Logger.error("Current user is null!");
        } else if (!UserSettings.getInstance().isCardDismissed(CardHelper.buildId(ShareAppCard.class, 1L)) && user.isIapSubscription()) {
            cards.add(new ShareAppCard());
        }
        return cards;
    }

    private ShareAppCard() {
        super(null, PromoCard.getCardTitle().value(), Strings.Card.FREE_SUBSCRIPTION_MESSAGE.value());
        // The fixed id 1L must match the id checked in loadCards, or a dismissal would stop hiding
        // the card.
        setId(CardHelper.buildId(ShareAppCard.class, 1L));
        setPriority(CardHelper.Priority.HIGH);
        setDate(new Date());
        setVisible(true);

        final CardAction shareAction = new CardAction("Share", PromoCard.getButtonLabel().value(), CardAction.ActionStyle.PRIMARY, new CardAction.ActionListener() {
            @Override
            public void onCardTapped(CardHelper card) {
                Logger.debug("ShareAppCard tapped", card);
                // Navigator.show queues this request if the app is still in the onboarding stage.
                Navigator.show(Navigator.Destination.FREE_SUBSCRIPTIONS);
            }
        });

        setActions(Collections.singletonList(shareAction));
        setPrimaryAction(shareAction);
    }

    @Override
    public String getCacheKey() {
        return "ShareAppCard";
    }
}
