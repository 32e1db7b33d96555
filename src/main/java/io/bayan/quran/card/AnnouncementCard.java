/*
 * Turns each active announcement that has not been dismissed into a HIGH priority card dated by
 * its start date, with its title and summary. The card gets an icon only when the announcement's
 * image file is already on disk. loadAnnouncements is the only caller of the private constructor,
 * and it checks dismissal with the same id the constructor assigns. Tapping the single ReadMore
 * action asks the announcement service for a URL, adds a tooltip web view to the card list view
 * and loads that URL into it.
 */
package io.bayan.quran.card;

import io.bayan.common.geometry.Bounds;
import io.bayan.common.graphics.Color2;
import io.bayan.common.layout.Group;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.ItemListener;
import io.bayan.common.layout.linear.TooltipView;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.entity.Announcement;
import io.bayan.quran.resource.ResourceLocator;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.announcement.AnnouncementService;
import io.bayan.quran.user.UserSettings;
import io.bayan.quran.view.WebViewFactoryProvider;
import io.bayan.quran.view.card.CardListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnnouncementCard extends Card
{
    /**
     * Read by the tap handler, so the URL is fetched when the card is tapped, not when it is
     * built.
     */
    public final Announcement announcement;
    private final class TapHandler implements CardAction.ActionListener
    {
        @Override
        public final void onCardTapped(CardHelper card)
        {
            Logger.debug("AnnouncementCard [%s] tapped", card);

            // Get the announcement URL through the service.
            String accessUrl = AnnouncementService.getInstance().getAnnouncementUrl(announcement);

            // Create a WebView from the device dependant WebViewFactory
            TooltipView tooltipView = WebViewFactoryProvider.createWebViewFactory();
            tooltipView.setCursor(Color2.LIGHT_GRAY);

            Group annoucementGroup = new Group(announcement.getTitle());
            // The view is 90% of the card list's width and 70% of its height; a 400 by 600 list
            // gives a 360 by 420 view placed at 0, 0.
            double viewWidth = 0.9 * CardListView.getInstance().getWidth();
            double viewHeight = 0.7 * CardListView.getInstance().getHeight();

            Bounds targetBounds = new Bounds(0, 0, viewWidth, viewHeight);
            tooltipView.setFrame(targetBounds);
            // The item listener is empty, so selection events from the added view are ignored.
            CardListView.getInstance().addChildAnimatedWithOptions(tooltipView, annoucementGroup, Item.ItemKind.FIRST, new ItemListener() {
                @Override
                public void onItemEvent(Item item, boolean isSelected, Object data) {
                }
            });

            // Load the announcement into the WebView
            tooltipView.show(accessUrl, null, null);
        }
    }

    @Override
    public final String getCacheKey()
    {
        // Every announcement card returns this same key, unlike the ids, which differ per
        // announcement.
        return "AnnouncementCard";
    }

    /**
     * Builds the class's simple name followed by the announcement id, so id 7 gives
     * AnnouncementCard7. The constructor and loadAnnouncements both use it, so the dismissal check
     * matches the stored id.
     */
    private static String cardIdFor(Announcement announcement)
    {
        return buildId(AnnouncementCard.class, announcement.getId());
    }

    private AnnouncementCard(Announcement _announcement)
    {
        announcement = _announcement;

        // Set the card id
        this.setId(cardIdFor(announcement));

        this.setPriority(Priority.HIGH);
        this.setDate(announcement.getStartDate());
        // A visible card makes CardHelper.getActions append a Dismiss action.
        this.setVisible(true);
        this.setTitle(announcement.getTitle());
        this.setSubtitle(announcement.getSummary());

        if (announcement.hasImage())
        {
            // The image may not be downloaded yet.
            String imagePath = ResourceLocator.getInstance().getAnnouncementImagePath(announcement);
            File imageFile = new File(imagePath);
            // When the file is missing, the icon stays null and the card is still created.
            if (imageFile.exists())
            {
                AnnouncementCard card = this;
                card.setIcon(
                    AppBootstrap.getAppComponent().getResourceCatalog().getFontByPath(
                        // Reference image by the actual file stored locally
                        ResourceLocator.getInstance().getAnnouncementImagePath(announcement)
                    )
                );
            }
        }

        // singletonList cannot grow, so CardHelper.getActions copies it into an ArrayList before
        // appending Dismiss.
        CardAction readMore = new CardAction("ReadMore", Strings.Card.READ_MORE.value(), CardAction.ActionStyle.PRIMARY, new TapHandler());
        this.setActions(Collections.singletonList(readMore));
        this.setPrimaryAction(readMore);
    }

    public static List<AnnouncementCard> loadAnnouncements()
    {
        List<AnnouncementCard> announcementCards = new ArrayList<>();
        List<Announcement> announcements = Announcement.getActive();
        if (!ListUtils.isEmpty(announcements))
        {
            for (Announcement announcement : announcements)
            {
                // Skip dismissed
                if (!UserSettings.getInstance().isCardDismissed(AnnouncementCard.cardIdFor(announcement)))
                {
                    announcementCards.add(new AnnouncementCard(announcement));
                }
            }
        }

        return announcementCards;
    }
}
