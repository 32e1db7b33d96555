/*
 * A named button on a card, made of a reference name that serves as its cache key, a display
 * title, a style constant and a listener. invoke forwards a tap to the listener together with the
 * card, and logs an error instead when no listener was given.
 */
package io.bayan.quran.card;

import io.bayan.common.cache.CacheKeyed;
import io.bayan.common.graphics.Picture;
import io.bayan.common.layout.Item;
import io.bayan.common.util.Logger;

public final class CardAction implements CacheKeyed
{
    public interface ActionListener
    {
        void onCardTapped(CardHelper card);
    }

    public static final class ActionStyle
    {
        protected ActionStyle()
        {
            // Prevents instantiation
        }

        /**
         * Styles are plain ints; the constructor accepts any int, not only these two values.
         */
        public static final int PRIMARY = 1;
        public static final int SECONDARY = 2;
        private static final int[] STYLES = {PRIMARY, SECONDARY};
    }

    public String mTitle;
    public Picture icon;
    public int style;
    private String mReferenceName;
    private ActionListener callback;

    @Override
    public final String getCacheKey()
    {
        return mReferenceName;
    }

    public CardAction(String referenceName, String title, int _style, ActionListener listener)
    {
        mReferenceName = referenceName;
        mTitle = title;
        style = _style;
        callback = listener;
    }
    /**
     * The item argument is not used; only the card reaches the listener.
     */
    public final void invoke( Item item, CardHelper card)
    {
        if (callback == null)
        {
            Logger.error("Invalid callback, CardAction.callback not assigned");
        }
        else
        {
            callback.onCardTapped(card);
        }
    }
}
