/*
 * Describes a single HIGH priority welcome card, dated by the first app usage, whose one action
 * opens the subscriptions screen. Its constructor is private and the class has no factory method.
 */
package io.bayan.quran.card;

import io.bayan.common.util.Logger;
import io.bayan.quran.app.AppSettings;
import io.bayan.quran.navigation.Navigator;
import io.bayan.quran.resource.Strings;

import java.util.Collections;

/**
 * Welcome card for Bayan Pro.
 */
public class BayanProWelcomeCard extends Card
{
    @Override
    public final String getCacheKey()
    {
        return "BayanProWelcomeCard";
    }

    private BayanProWelcomeCard()
    {
        super(null, Strings.Card.BAYAN_PRO_WELCOME_TITLE.value(), Strings.Card.BAYAN_PRO_WELCOME_MESSAGE.value());

        // There is only one card of this kind.
        this.setId(CardHelper.buildId(BayanProWelcomeCard.class, 1));
        this.setPriority(Priority.HIGH);
        this.setDate(AppSettings.getInstance().getFirstAppUsageDate());
        // Visible, so getActions adds Dismiss next to the Subscriptions action.
        this.setVisible(true);

        CardAction action = new CardAction("Subscriptions", Strings.Subscription.SUBSCRIPTIONS.value(), CardAction.ActionStyle.PRIMARY, new CardAction.ActionListener()
        {
            @Override
            public final void onCardTapped(CardHelper card)
            {
                Logger.debug("BayanProWelcomeCard tapped", card);
                Navigator.show(Navigator.Destination.SUBSCRIPTIONS);
            }
        });

        // This one action is both the only listed action and the primary action.
        this.setActions(Collections.singletonList(action));
        this.setPrimaryAction(action);
    }
}
