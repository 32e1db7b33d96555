/*
 * Share promo card: it shows the large share icon and the share-with-friends texts, and a tap on
 * its button starts the app's share-invite flow.
 */
package io.bayan.quran.view.promo;

import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Item;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.resource.Icons.NoticeIcon;

public final class SharePromo extends PromoCard {

    public SharePromo() {
        super(PromoAction.SHARE_THE_APP);
	}

    @Override
    protected final void setupActions() {
        actionButton.addListener(Frame.EventType.TAP, new Item.ItemFilter() {
            @Override
            public final boolean accept(Item source, EventBus.EventKey key, int propagationPhase, Event event) {
                // The tapped item is passed on as the source of the share invite.
                AppBootstrap.shareInvite(source);
                return true;
            }
        });
    }

    @Override
    protected final void populate() {
        // Called at construction and on every onChanged, so the texts are fetched from the string
        // resources each time.
        this.image.setTextStyle(NoticeIcon.SHARE_BIG);
        this.titleLabel.setText(Strings.App.SHARE_APP_SHARE_WITH_FRIENDS_TITLE.value());
        this.descriptionLabel.setText(Strings.App.SHARE_APP_SHARE_WITH_FRIENDS_DESCRIPTION.value());
        this.actionButton.setText(Strings.Common.SHARE.value());
	}
}
