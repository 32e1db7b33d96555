/*
 * Describes a single HIGH priority card whose action opens the BAYAN_PRO_BETA destination. Because
 * it is marked not visible, getActions never appends Dismiss to it. The static dismiss method
 * still stores DISMISSED under the same id the constructor assigns.
 */
package io.bayan.quran.card;

import io.bayan.common.util.Logger;
import io.bayan.quran.app.AppSettings;
import io.bayan.quran.navigation.Navigator;

import java.util.Collections;

/**
 * Card that prompts the user to join Bayan Pro. It has no "dismiss" action.
 */
public class JoinBayanProCard extends Card
{
    /**
     * Lets other code dismiss the card by id even though the card shows no Dismiss button.
     */
    public static void dismiss()
    {
        CardHelper.dismissById(CardHelper.buildId(JoinBayanProCard.class, 1L));
    }
    private JoinBayanProCard()
    {
        super(null, "", "");
        setId(buildId(JoinBayanProCard.class, 1L));
        setPriority(CardHelper.Priority.HIGH);
        setDate(AppSettings.getInstance().getFirstAppUsageDate());

        // No dismiss action for this card
        setVisible(false);

        final CardAction action = new CardAction("Join", "", CardAction.ActionStyle.PRIMARY, new CardAction.ActionListener()
        {
            @Override
            public final void onCardTapped(CardHelper card)
            {
                Logger.debug("%s tapped!", JoinBayanProCard.class.getSimpleName(), card);
                Navigator.show(Navigator.Destination.BAYAN_PRO_BETA);
            }
        });

        // The same action is set as both the only listed action and the primary one.
        setActions(Collections.singletonList(action));
        setPrimaryAction(action);
    }

    @Override
    public final String getCacheKey()
    {
        return "JoinBayanProCard";
    }
}
