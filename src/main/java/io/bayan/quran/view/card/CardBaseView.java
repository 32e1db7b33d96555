/*
 * Builds a card frame with a white, rounded, shadowed background, a body item for content and an
 * optional bar of action views, then lays them out and sizes itself. The constructor calls the
 * overridable buildViews first, which creates body and fills actionViews, actionMap and the left
 * and right side lists. Only after that does it register tap listeners, one on the whole card for
 * the primary action and one per action view. The final bringToFront2 calls the layoutBody hook,
 * reads the body height it leaves, lines the actions up along the bottom edge and sets the card
 * height to fit.
 */
package io.bayan.quran.view.card;

import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.Scene;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.Corner;
import io.bayan.common.graphics.Color2;
import io.bayan.common.graphics.FontStyle;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.layout.linear.FormView;
import io.bayan.common.layout.linear.SimpleLinearView;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.util.Units;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.card.CardAction;
import io.bayan.quran.card.CardHelper;
import io.bayan.quran.device.Device;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.view.color.ColorPalette;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardBaseView extends Frame {

  protected static final Color2 actionColorPrimary = ColorPalette.PINE_GREEN;
  protected static final Color2 actionColorSecondary = ColorPalette.DARK_GRAY;
  protected static final double cornerRadius2 = Units.scale(2);
  protected static final double actionHeight = Units.scale(30);
  protected static final double actionRowGap = Units.scale(15);
  protected static final double maxActionWidth = Units.scale(60);
  protected static final double iconSize = Units.scale(25);
  /**
   * Equal to actionHeight, so the centering offset added to primaryY in bringToFront2 is (30 - 30)
   * / 2 = 0 scaled units.
   */
  protected static final double actionRowHeight = actionHeight;
  protected static final double actionSpacing = Units.scale(5);
  protected static final double actionTextSize = Device.isSmallScreen() ? Units.scale(12.5) : Units.scale(14);

  /**
   * Fields assigned by a subclass's buildViews override must not have field initializers, because
   * those run after this constructor returns and would overwrite the views built here.
   */
  protected CardHelper card;
  protected Item body;
  protected List<Item> actionViews;
  /**
   * Keys are the action views added as children of this frame, and values are the actions they
   * trigger. It stays null when the card has no actions.
   */
  protected Map<Item, CardAction> actionMap;

  /**
   * These hold the same views as actionViews, split by side, in the order the actions were listed.
   */
  private List<Item> leftActions;
  private List<Item> rightActions;

  public CardBaseView(CardHelper card) {
    this(ThemeFactory.getSceneFactory(), card);
  }

  private CardBaseView(Scene scene, final CardHelper cardHelper) {
    super(scene);
    this.card = cardHelper;

    // Must run before the listeners are attached, since actionMap is only filled here.
    buildViews();

    // A tap anywhere on the card runs the primary action with the card view as its source, and
    // logs it to analytics first.
    final CardAction primaryAction = this.card.getPrimaryAction();
    addListener(EventType.TAP, new ItemFilter() {
      @Override
      public boolean accept(Item v, EventBus.EventKey eventKey, int type, Event data) {
        Logger.debug("Main action [" + primaryAction.mTitle + "] fired!");
        AnalyticsLogger.logActivityStreamAction(CardBaseView.this.getCard(), primaryAction);
        primaryAction.invoke(CardBaseView.this, getCard());
        return true;
      }
    });

    // The action map only exists when the card has actions
    if (actionMap != null) {
      // Each action view gets its own listener, which passes the tapped action view rather than
      // the card as the source.
      for (Map.Entry<Item, CardAction> entry : actionMap.entrySet()) {
        final Item actionView = entry.getKey();
        actionView.addListener(EventType.TAP, new ItemFilter() {
          @Override
          public boolean accept(Item v, EventBus.EventKey eventKey, int type, Event data) {
            CardAction cardAction = entry.getValue();
            Logger.debug("CardAction [" + cardAction.mTitle + "] fired!");
            AnalyticsLogger.logActivityStreamAction(CardBaseView.this.getCard(), cardAction);
            cardAction.invoke(actionView, getCard());
            return true;
          }
        });
      }
    }

  }

  public CardHelper getCard() {
    return card;
  }

  public void buildViews() {
    setCursor(Color2.WHITE);
    setShadowSize(Units.scale(1));
    setCorners(cornerRadius2, Corner.ALL_CORNERS);

    // Child views of body are laid out by layoutBody. Action views are added to this frame
    // directly, so their frames are in card coordinates.
    body = ThemeFactory.getItemFactory();
    body.setCursor(Color2.TRANSPARENT);
    addChild(body);


    // Action bar
    if (hasActions()) {

      List<CardAction> actions = card.getActions();

      actionViews = new ArrayList<>();
      actionMap = new HashMap<>();

      leftActions = new ArrayList<>();
      rightActions = new ArrayList<>();

      for (CardAction action : actions) {
        Frame viewToAdd = null;
        // An action with no icon is shown as text, and one with an icon is shown as an icon view.
        boolean isText = action.icon == null;
        if (isText) {
          FormView textActionView = ThemeFactory.createFormView();
          viewToAdd = textActionView;
          textActionView.setText(action.mTitle);
          textActionView.setAlignment(ModeFlags.MODE_TWO);
          textActionView.setStyle(Color2.BLACK);
          textActionView.setTextSize(actionTextSize);
          textActionView.setCursor(Color2.TRANSPARENT);
          // Identity check, so only the exact primary action object is drawn bold, whatever its
          // style.
          if (action == card.getPrimaryAction()) {
            textActionView.setFontStyle(FontStyle.BOLD);
          }

          boolean rtl = AppBootstrap.getAppLanguage().mRTL;

          // Text actions follow the app language. PRIMARY goes on the start side (left for
          // left-to-right, right for right-to-left), and any other style goes on the end side.
          if (action.style == CardAction.ActionStyle.PRIMARY) {
            textActionView.setStyle(actionColorPrimary);
            textActionView.setAlignment(ModeFlags.MODE_ONE);
            if (rtl) {
              rightActions.add(viewToAdd);
            } else {
              leftActions.add(viewToAdd);
            }
          } else {
            textActionView.setStyle(actionColorSecondary);
            textActionView.setAlignment(ModeFlags.MODE_THREE);
            if (rtl) {
              leftActions.add(viewToAdd);
            } else {
              rightActions.add(viewToAdd);
            }
          }
        } else {
          SimpleLinearView icon = ThemeFactory.createSimpleLinearView();
          viewToAdd = icon;
          icon.setTextStyle(action.icon);
          icon.setAlignment(ColorPalette.DARK_GRAY);
          icon.setSpacing(SimpleLinearView.Style.ONLY_MODE);
          icon.setCursor(Color2.TRANSPARENT);

          // Icon actions ignore the language direction: PRIMARY always goes left and the rest
          // always go right.
          if (action.style == CardAction.ActionStyle.PRIMARY) {
            icon.setAlignment(actionColorPrimary);
            leftActions.add(viewToAdd);
          } else {
            icon.setAlignment(actionColorSecondary);
            rightActions.add(viewToAdd);
          }
        }

        actionViews.add(viewToAdd);
        actionMap.put(viewToAdd, action);
        addChild(viewToAdd);
      }
    }
  }

  @Override
  public final void bringToFront2() {
    super.bringToFront2();

    layoutBody();

    // The minimum height is the vertical insets plus whatever height layoutBody gave the body.
    double yPos = getContentInsets().getVerticalSpan() + body.getHeight();

    if (hasActions()) {
      if (!ListUtils.isEmpty(leftActions) || !ListUtils.isEmpty(rightActions)) {
        // Uses the height as it stands before the setHeight at the end of this call, which places
        // the row against the bottom inset.
        double primaryY = getHeight() - (actionHeight + getContentInsets().bottom);
        primaryY += ((actionHeight - actionRowHeight) / 2);

        if (!ListUtils.isEmpty(leftActions)) {
          // Left actions run rightward from twice the left inset. With an inset of 10 and widths
          // 40 and 50, they start at x 20 and 65.
          double x = getContentInsets().left * 2;
          for (Item action : leftActions) {
            double actionWidth = action.getChildrenBounds().getWidth();
            action.setFrame(new Bounds(x, primaryY, actionWidth, actionRowHeight));
            x += actionWidth + actionSpacing;
          }
        }

        if (!ListUtils.isEmpty(rightActions)) {
          // Walks backwards from twice the right inset in from the edge, so list order still reads
          // left to right. With width 300, inset 10 and widths 40 then 50, the 50 spans 230–280
          // and the 40 spans 185–225.
          double x = getWidth() - (getContentInsets().right * 2);
          for (int i = rightActions.size() - 1; i >= 0; i--) {
            Item action = rightActions.get(i);
            double actionWidth = action.getChildrenBounds().getWidth();
            action.setFrame(new Bounds(x - actionWidth, primaryY, actionWidth, actionRowHeight));
            x -= (actionWidth + actionSpacing);
          }
        }
      }

      // Any card with actions gets the action height plus the row gap added below the body.
      yPos = (actionHeight + actionRowGap) + yPos;
    }
    setHeight(yPos);
  }

  private boolean hasActions() {
    return !ListUtils.isEmpty(card.getActions());
  }

  /**
   * Default fills the frame. Overrides must leave body with its final height, because
   * bringToFront2 reads it right afterwards.
   */
  protected void layoutBody() {
    body.setFrame(getSizeRect());
  }

}
