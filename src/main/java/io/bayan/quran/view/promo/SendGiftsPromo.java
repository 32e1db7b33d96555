/*
 * Gift-sending promo card: it shows the large gift icon and the gift texts, and a tap on its
 * button opens the free gift creator screen through the navigator.
 */
package io.bayan.quran.view.promo;

import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Item;
import io.bayan.quran.navigation.Navigator;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.resource.Icons.NoticeIcon;

public final class SendGiftsPromo extends PromoCard {

    public SendGiftsPromo() {
        super(PromoAction.SEND_FREE_GIFTS);
    }

    @Override
    protected final void setupActions() {
        actionButton.addListener(Frame.EventType.TAP, new Item.ItemFilter() {
            @Override
            public final boolean accept(Item source, EventBus.EventKey key, int propagationPhase, Event event) {
                // Navigation happens directly in the tap handler; the card holds no state of its
                // own.
                Navigator.show(Navigator.Destination.FREE_IHDA_CREATOR);
                return true;
            }
        });
    }

    @Override
    protected final void populate() {
        // Runs at construction and on every onChanged, so the strings are read again on each
        // refresh.
        this.image.setTextStyle(NoticeIcon.GIFT_BIG);
        this.titleLabel.setText(Strings.Gift.SEND_FREE_GIFTS.value());
        this.descriptionLabel.setText(Strings.App.SHARE_APP_SEND_GIFTS_DESCRIPTION.value());
        this.actionButton.setText(Strings.Gift.SEND_FREE_GIFT.value());
	}
}
