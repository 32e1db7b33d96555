/*
 * Describes a single HIGH priority card, dated by the first app usage, with one Enable action
 * whose handler only writes a debug log. The class has no factory method, and its constructor is
 * private.
 */
package io.bayan.quran.card;

import io.bayan.common.util.Logger;
import io.bayan.quran.app.AppSettings;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.User;

import java.util.Collections;

/**
 * Card that prompts the user for notification permissions.
 */
public class NotificationPermissionCard extends Card
{
    @Override
    public final String getCacheKey()
    {
        return "NotificationPermissionCard";
    }

    /**
     * The no-argument super constructor leaves the title, subtitle and icon null.
     */
    private NotificationPermissionCard()
    {
        this.setId(buildId(NotificationPermissionCard.class, 1L));
        this.setPriority(CardHelper.Priority.HIGH);
        this.setDate(AppSettings.getInstance().getFirstAppUsageDate());

        User user = User.getCurrentUser();
        // When there is no current user, visible stays true and the Dismiss action is added.
        if (user != null)
        {
            // Ties visibility, and so the Dismiss action, to whether the user has an active
            // subscription.
            setVisible(user.hasActiveSubscription());
        }

        CardAction action = new CardAction("Enable", Strings.Common.ENABLE.value(), CardAction.ActionStyle.PRIMARY, new CardAction.ActionListener()
        {
            @Override
            public final void onCardTapped(CardHelper card)
            {
                Logger.debug("NotificationPermissionCard tapped", card);
            }
        });

        this.setActions(Collections.singletonList(action));
        this.setPrimaryAction(action);
    }
}
