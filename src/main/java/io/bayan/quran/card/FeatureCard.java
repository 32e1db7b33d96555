/*
 * Builds a LOW priority card for each Feature, using the localized name and description when they
 * exist, an icon chosen by feature id, and a TryIt action that launches that feature's tip or
 * opens bookmarks. loadFeatureCards never makes a card for feature 4, makes one for feature 6 only
 * when the current user has device pages, and skips dismissed cards. Both dismissFeatureCard and
 * the loader use buildId(FeatureCard.class, id), so a dismissal made through either is seen by the
 * next load.
 */
package io.bayan.quran.card;

import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.app.AppSettings;
import io.bayan.quran.entity.Feature;
import io.bayan.quran.entity.LocalizedFeature;
import io.bayan.quran.entity.Page;
import io.bayan.quran.navigation.Navigator;
import io.bayan.quran.resource.ResourceLocator;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.analytics.ActionKey;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.service.tip.TipType;
import io.bayan.quran.user.User;
import io.bayan.quran.user.UserSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * FeatureCard promotes a feature and invites the user to try it out.
 */
public class FeatureCard extends Card
{
    /**
     * Read later by TapHandler and getCacheKey, so it must be set in the constructor before any
     * tap.
     */
    protected Feature feature;

    private FeatureCard(final Feature _feature)
    {
        // super runs before the feature field is assigned, which is why the helper methods take
        // the feature as an argument.
        super(null, localizedName(_feature), localizedDescription(_feature));

        feature = _feature;
        setId(buildId(FeatureCard.class, feature.getId()));

        ResourceLocator resourceCatalog = AppBootstrap.getAppComponent().getResourceCatalog();
        ResourceLocator.getInstance();
        String imageRefName;
        // Only ids 1, 2, 3, 5 and 6 have an image name; id 4 and any unknown id pass a null name
        // to getFontByName.
        switch ((int)feature.getId())
        {
            case 1:
                imageRefName = "TipVerseMenu";
                break;

            case 2:
                imageRefName = "TipVerseContent";
                break;

            case 3:
                imageRefName = "TipWordContent";
                break;

            case 5:
                imageRefName = "TipPinchToZoom";
                break;

            case 6:
                imageRefName = "TipCurrentPageOnDevices";
                break;

            default:
                imageRefName = null;
        }
        this.setIcon(resourceCatalog.getFontByName(imageRefName));

        // Every feature card gets the same date, so they tie under ByPriority. Collections.sort is
        // stable, so among themselves they keep the order returned by getAllFeatures.
        setDate(AppSettings.getInstance().getFirstAppUsageDate());
        setPriority(Priority.LOW);
        setVisible(true);

        CardAction tryIt = new CardAction("TryIt", Strings.Card.FEATURE_TRY.value(), CardAction.ActionStyle.PRIMARY, new TapHandler());
        setActions(Collections.singletonList(tryIt));
        setPrimaryAction(tryIt);
    }

    // Localized name of the feature, or its own name when there is no localization.
    private static String localizedName(Feature feature)
    {
        // The lookup runs separately for the name and for the description, once each per card.
        LocalizedFeature localized = LocalizedFeature.findLocalized(feature, AppBootstrap.getAppLanguage());
        return localized == null ? feature.getName() : localized.getName();
    }

    // Localized description of the feature, or its own description when there is no localization.
    private static String localizedDescription(Feature feature)
    {
        LocalizedFeature localized = LocalizedFeature.findLocalized(feature, AppBootstrap.getAppLanguage());
        return localized == null ? feature.getDescription() : localized.getDescription();
    }

    @Override
    public final String getCacheKey()
    {
        // Each feature's own cache key is suffixed with Card, so keys differ per feature.
        return feature.getCacheKey() + "Card";
    }

    private final class TapHandler implements CardAction.ActionListener
    {
        @Override
        public final void onCardTapped(CardHelper card)
        {
            Logger.debug("FeatureCard [%s] tapped", card);

            // Trigger the tip for this feature
            Feature feature = FeatureCard.this.feature;
            // Ids 2 and 3 launch their tip together with the page found by id 3. Id 6 logs a
            // bookmarks tap from home and then navigates, and any other id does nothing.
            switch ((int)feature.getId())
            {
                case 1:
                    feature.launch(TipType.VERSE_MENU);
                    break;

                case 2:
                    feature.launch(TipType.INSTANT_VERSE_CONTENT, Page.findById(3L));
                    break;

                case 3:
                    feature.launch(TipType.INSTANT_WORD_CONTENT, Page.findById(3L));
                    break;

                case 4:
                    feature.launch(TipType.PHONICS);
                    break;

                case 5:
                    feature.launch(TipType.PINCH_TO_ZOOM);
                    break;

                case 6:
                    AnalyticsLogger.logTapItem(ActionKey.BOOKMARKS, AnalyticsListSource.HOME);
                    Navigator.show(Navigator.Destination.BOOKMARKS);
                    break;

            }
        }
    }
    public static List<FeatureCard> loadFeatureCards()
    {
        List<Feature> featureList = Feature.getAllFeatures();
        if (ListUtils.isEmpty(featureList))
        {
            // Returns null rather than an empty list when there are no features; callers check for
            // that before adding.
            return null;
        }

        List<FeatureCard> featureCards = new ArrayList<>();
        for (Feature feature : featureList)
        {
            // Skip features that get no card.
            switch ((int)feature.getId())
            {
                case 4:
                    // No card for phonics.
                    continue;

                case 6:
                    // Only shown when the user has device pages.
                    User user = User.getCurrentUser();
                    if (user == null || (!user.hasDevicePages()))
                    {
                        continue;
                    }
            }

            // Skip dismissed
            String cardId = buildId(FeatureCard.class, feature.getId());
            if (UserSettings.getInstance().isCardDismissed(cardId))
            {
                continue;
            }

            featureCards.add(new FeatureCard(feature));
        }

        return featureCards;
    }
    public static void dismissFeatureCard(long featureId)
    {
        // Marks the card DISMISSED by feature id without a card instance, so later loads skip that
        // feature.
        CardHelper.dismissById(buildId(FeatureCard.class, featureId));
    }
}
