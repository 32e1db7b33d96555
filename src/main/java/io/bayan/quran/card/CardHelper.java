package io.bayan.quran.card;

import io.bayan.common.cache.CacheKeyed;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.UserSettings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Base of every card: its id, its actions and its sort keys.
 */
public abstract class CardHelper implements CacheKeyed
{
    /**
     * mValue is the sort weight; the larger value sorts first.
     */
    public enum Priority
    {
        LOW(1),
        MEDIUM(2),
        HIGH(3);

        final int mValue;
        Priority(int value)
        {
            this.mValue = value;
        }
    }

    /// Identifies a card uniquely.
    protected String id;

    /// Actions offered by the card.
    protected List<CardAction> actions;

    /// The main action of the card.
    protected CardAction primaryAction;

    /// Priority with which the card will appear in the list of cards. Higher priorities come first.
    protected Priority priority;

    /// The date given to this card, this is used to sort and prioritize cards within same
    /// priority context.
    protected Date date;

    /// Internal to indicate if we've added the "Dismiss" action.
    private boolean actionsAdded;

    /// Indicates if a "Dismiss" action is added to the card's actions.
    protected boolean visible = true;

    /**
     * Nulls go first, then higher priority, then newer date. Priorities must be non-null. Dates
     * must be non-null whenever priorities tie.
     */
    public static final class ByPriority implements Comparator<CardHelper>
    {
        @Override
        public final int compare(CardHelper left, CardHelper right)
        {
            int result;
            if (left == null)
            {
                result = -1;
            }
            else if (right == null)
            {
                result = 1;
            }
            else if (left.getPriority().mValue != right.getPriority().mValue)
            {
                // Higher priority first
                result = right.getPriority().mValue - left.getPriority().mValue;
            }
            else
            {
                // Priority is same, newer date first
                result = right.getDate().compareTo(left.getDate());
            }
            return result;
        }
    }
    /**
     * Loaders check this saved state to skip the card.
     */
    public static void dismissById(String id)
    {
        UserSettings.getInstance().setCardState(id, CardState.DISMISSED);
    }
    public final String getId()
    {
        return id;
    }
    protected final void setId(String id)
    {
        this.id = id;
    }

    /**
     * On the first call while visible, a Dismiss action is appended to a copy of the list. The
     * copy keeps the immutable singleton lists that subclasses set from being changed. actions
     * must then be non-null. Later calls, or a later setVisible, never add or remove Dismiss
     * again.
     */
    public final List<CardAction> getActions()
    {
        if (visible && !actionsAdded)
        {
            // Add a dismiss action
            CardAction dismissAction = new CardAction("Dismiss", Strings.Common.DISMISS.value(), CardAction.ActionStyle.SECONDARY, new CardAction.ActionListener()
            {
                @Override
                public final void onCardTapped(CardHelper card)
                {
                    ActivityStream.getInstance().dismiss(card);
                }
            });

            actions = new ArrayList<>(actions);
            actions .add(dismissAction);

            actionsAdded = true;
        }

        return actions;
    }
    protected final void setActions(List<CardAction> actions)
    {
        this.actions = actions;
    }

    /// The main action of the card.
    public final CardAction getPrimaryAction()
    {
        return primaryAction;
    }
    protected final void setPrimaryAction(CardAction primaryAction)
    {
        this.primaryAction = primaryAction;
    }

    /// Priority with which the card will appear in the list of cards. Higher priorities come first.
    public final Priority getPriority()
    {
        return priority;
    }
    public final void setPriority(Priority priority)
    {
        this.priority = priority;
    }

    /// The date given to this card, this is used to sort and prioritize cards within same
    /// priority context.
    public final Date getDate()
    {
        return date;
    }
    protected final void setDate(Date date)
    {
        this.date = date;
    }

    /// Indicates if a "Dismiss" action is added to the card's actions.
    protected final void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    /**
     * The class simple name followed by the number. For example, FeatureCard and 3 give
     * "FeatureCard3". Dismissal checks must build the id the same way.
     */
    public static String buildId(final Class clazz, long id)
    {
        return String.format(Locale.ENGLISH, "%s%s", clazz.getSimpleName(), id);
    }
}
