/*
 * Shows the activity stream's cards as views spread across side-by-side rows, with a centred
 * header icon and a "none available" label that appear when no cards remain. refreshCards reloads
 * the stream and deals cards round-robin into rows. It fades each row out and clears it, then
 * builds card views on the UI thread, lays the list out and fades the row back in. A dismissal
 * from the stream finds the matching view by card id, fades it out and restores the empty state
 * once the last view goes. bringToFront2 splits the content width among the rows and sizes every
 * card to its row.
 */
package io.bayan.quran.view.card;

import io.bayan.common.layout.linear.AnimationFinishCallback;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.MutableContentBox;
import io.bayan.common.geometry.Size;
import io.bayan.common.graphics.Color2;
import io.bayan.common.graphics.Insets;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.layout.linear.BoundedView;
import io.bayan.common.layout.linear.SelectableList;
import io.bayan.common.layout.linear.SimpleLinearView;
import io.bayan.common.layout.linear.TextView2;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.util.Units;
import io.bayan.common.callback.FinishCallback;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.quran.card.ActivityStream;
import io.bayan.quran.card.AnnouncementCard;
import io.bayan.quran.card.BayanProWelcomeCard;
import io.bayan.quran.card.Card;
import io.bayan.quran.card.CardHelper;
import io.bayan.quran.card.FeatureCard;
import io.bayan.quran.card.FreeSubscriptionsCard;
import io.bayan.quran.card.JoinBayanProCard;
import io.bayan.quran.card.NotificationPermissionCard;
import io.bayan.quran.card.ReceivedIhdaCard;
import io.bayan.quran.card.ShareAppCard;
import io.bayan.quran.device.Device;
import io.bayan.quran.resource.Icons;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.view.color.ColorPalette;

import java.util.ArrayList;
import java.util.List;

public final class CardListView extends Frame {

  private static final double cardMargin = Units.scale(10);
  private static final double cardPadding = Units.scale(5);

  /**
   * Created eagerly, so the stream listener is registered when the class loads.
   */
  private static CardListView instance = new CardListView();

  public static CardListView getInstance() {
    return instance;
  }

  /**
   * Serializes refreshCards calls. The row rebuilding runs later in callbacks and so happens
   * outside this lock.
   */
  private final Object lock = new Object();

  /**
   * Must be filled before refreshCards runs with cards: its size is the divisor for distribution,
   * so zero rows throws ArithmeticException.
   */
  public List<SelectableList> rows;

  /**
   * Created lazily on the first rebuild, and kept in step with row contents by clearRow and the
   * dismiss callback.
   */
  List<CardBaseView> cardViews;

  SimpleLinearView headerImage;
  BoundedView emptyLabel;

  public boolean loading;

  private CardListView() {
    super(ThemeFactory.getSceneFactory());

    setCursor(ColorPalette.STONE);

    headerImage = ThemeFactory.createSimpleLinearView();
    headerImage.setTextStyle(Icons.NoticeIcon.HOME_BIG);
    headerImage.setAlignment(Color2.GRAY);
    addChild(headerImage);

    emptyLabel = ThemeFactory.createTextStyle(TextView2.FontSize.SIZE_8);
    emptyLabel.setText(Strings.Card.NONE_AVAILABLE.value());
    emptyLabel.setStyle(Color2.GRAY);
    emptyLabel.setAlignment(ModeFlags.MODE_TWO);
    addChild(emptyLabel);

    ActivityStream.getInstance().addListener(new ActivityStream.Listener() {
      @Override
      public void onChanged() {
        // Refresh with animation
        refreshCards(true);
      }

      @Override
      public void onCardDismissed(final CardHelper card) {
        CardBaseView cardView = null;

        // Find the view showing the dismissed card
        if (!ListUtils.isEmpty(rows)) {
          // Searches every row for the view whose card id matches the dismissed card. A row with
          // no children is skipped.
          outer:
          for (SelectableList listView : rows) {
            // Iterates over a copy of each row's children.
            List<Item> children = new ArrayList<>(listView.getChildren());
            if (!ListUtils.isEmpty(children)) {
              for (Item child : children) {
                if (child instanceof CardBaseView) {
                  CardBaseView candidate = (CardBaseView) child;
                  if (candidate.getCard().getId() == card.getId()) {
                    cardView = candidate;
                    break outer;
                  }
                }
              }
            } else {
              continue;
            }
          }
        }

        if (cardView == null) {
          Logger.error("Invalid Card, can't find CardView that match card:" + card);
          return;
        }
        // findRow accepts only the row that is the card view's grandparent, so a view found above
        // can still yield null.
        final SelectableList listView = findRow(cardView);
        if (listView == null) {
          Logger.error("CardView dismiss error, Can't get super ListView of CardView [%s]", cardView.getCard().getId());
          return;
        }
        final CardBaseView finalCardView = cardView;
        // Runs once the fade ends: it drops the view from cardViews and shows the header and label
        // again if it was the last card.
        FinishCallback finishCallback = new FinishCallback() {
          @Override
          public void onFinish() {
            cardViews.remove(finalCardView);
            if (ListUtils.isEmpty(cardViews)) {
              headerImage.setAlpha(1);
              emptyLabel.setAlpha(1);
              setCursor(ColorPalette.STONE);
            }
          }
        };
        cardView.animateAlphaWith(0, 300, new AnimationFinishCallback(listView, cardView, 300, finishCallback));
      }
    });
  }

  @Override
  public void bringToFront2() {
    super.bringToFront2();

    Bounds bounds = getContentFrame();
    Size imageSize = new Size(Units.scale(100), Units.scale(100));
    MutableContentBox rect = Bounds.centerIn(bounds.getSize(), imageSize);
    // Centres a 100×100 image in the content, then lifts it by half its height. In a 400×600 area
    // it moves from y 250 to y 200.
    rect.setOriginY(rect.getY() - (rect.getHeight() * .5));
    headerImage.setFrame(rect);

    emptyLabel.measure(bounds.getWidth());
    emptyLabel.setY(headerImage.getY() + headerImage.getHeight() + Units.scale(40));
    // Measuring first gives the label its width, so this centres it horizontally 40 units below
    // the image.
    emptyLabel.setX((bounds.getWidth() - emptyLabel.getWidth()) / 2);

    if (!ListUtils.isEmpty(rows)) {
      double spacing = getSpacing();
      // Rows share the width minus the gaps between them. With 1000 width, 3 rows and spacing 25,
      // each row is (1000 − 50) / 3 ≈ 316.67. Every row except the last also takes the gap in its
      // own frame, so the rows end exactly at 1000.
      double rowWidth = (bounds.getWidth() - ((rows.size() - 1) * spacing)) / rows.size();
      double currentX = bounds.getX();
      for (int i = 0; i < rows.size(); i++) {
        double xAdd;
        SelectableList row = rows.get(i);
        if (i == rows.size() - 1) {
          xAdd = 0;
        } else {
          xAdd = spacing;
        }
        row.setFrame(new Bounds(currentX, getContentInsets().top, rowWidth + xAdd, bounds.getHeight()));

        List<Item> children = new ArrayList<>(row.getChildren());
        if (!ListUtils.isEmpty(children)) {
          for (Item child : children) {
            // Ensure card width match row width
            child.setWidth(row.getContentFrame().getWidth() - (cardPadding * 2));
            // Lays each card out at its new width, which fixes its height before the row itself is
            // laid out.
            child.bringToFront2();
          }
        }
        currentX += (rowWidth + xAdd);
        row.bringToFront2();
      }
    }
  }

  public static double getSpacing() {
    // 25 scaled units on tablets, 5 elsewhere.
    return Units.scale(Device.isTablet() ? 25 : 5);
  }

  public void refreshCards(boolean animation) {
    synchronized (lock) {
      List<List<CardHelper>> resultCards = null;
      CardHelper card;
      ActivityStream activityStream = ActivityStream.getInstance();
      activityStream.loadActivities();
      // Copies the loaded list so later changes to the stream don't affect this pass.
      List<CardHelper> cards = new ArrayList<>(activityStream.activities);

      if (!ListUtils.isEmpty(cards)) {
        // Distribute the cards round-robin across the rows
        resultCards = new ArrayList<>();
        int activeRows = rows.size();
        int i = 0;
        for (CardHelper cardHelper : cards) {
          card = cardHelper;
          // Deals cards round-robin: 5 cards over 2 rows give row 0 cards 0, 2, 4 and row 1 cards
          // 1, 3. Inner lists are added only as needed, so with fewer cards than rows the trailing
          // rows get none.
          int rowIndex = i % activeRows;
          if (rowIndex >= resultCards.size()) {
            resultCards.add(new ArrayList<CardHelper>());
          }
          resultCards.get(rowIndex).add(card);
          i++;
        }
      }

      // No cards: the rows are emptied and the header image and label are shown.
      if (ListUtils.isEmpty(resultCards)) {
        removeAllRows(animation);
        headerImage.setAlpha(1);
        emptyLabel.setAlpha(1);
        setCursor(ColorPalette.STONE);
      } else {
        headerImage.setAlpha(0);
        emptyLabel.setAlpha(0);
        setCursor(ColorPalette.STONE);
        int index = 0;
        for (final SelectableList row : rows) {
          final int rowIndex = index;
          final List<List<CardHelper>> rowCards = resultCards;
          // Each row is first emptied (faded when animated), and the callback then fills it on the
          // UI thread.
          removeRow(row, animation, new FinishCallback() {
            @Override
            public void onFinish() {
              TaskScheduler.runOnUi(new Runnable() {
                @Override
                public void run() {
                  // Rows with no dealt cards are skipped here, so they stay empty.
                  if (rowIndex < rowCards.size()) {
                    List<CardHelper> entryCards = rowCards.get(rowIndex);
                    if (!ListUtils.isEmpty(entryCards)) {
                      if (cardViews == null) {
                        cardViews = new ArrayList<>();
                      }
                      // Clears again right before filling, so the row holds only this pass's cards
                      // and cardViews has no stale entries.
                      clearRow(row);
                      for (CardHelper entryCard : entryCards) {
                        CardItemView cardView = null;
                        if (entryCard == null) {
                          cardView = null;
                        } else if (entryCard instanceof ShareAppCard
                            || entryCard instanceof FreeSubscriptionsCard
                            || entryCard instanceof ReceivedIhdaCard
                            || entryCard instanceof AnnouncementCard
                            || entryCard instanceof JoinBayanProCard
                            || entryCard instanceof BayanProWelcomeCard
                            || entryCard instanceof NotificationPermissionCard) {
                          cardView = new CardItemView((Card) entryCard);
                          SimpleLinearView iconView = cardView.getImage();
                          if (iconView != null) {
                            iconView.setSpacing(SimpleLinearView.Style.ONLY_MODE);
                          }
                        } else if (entryCard instanceof FeatureCard) {
                          cardView = new CardItemView((Card) entryCard);
                        } else {
                          Logger.error("Unsupported card type");
                        }
                        if (cardView != null) {
                          cardView.setContentInsets(new Insets(cardMargin));
                          // Both cases use cardPadding as the first inset value. The second value
                          // is doubled on tablets.
                          if (Device.isTablet()) {
                            cardView.setMargins(new Insets(cardPadding, cardPadding * 2));
                          } else {
                            cardView.setMargins(new Insets(cardPadding, cardPadding * 1));
                          }
                        }
                        if (cardView != null) {
                          cardViews.add(cardView);
                          row.addChild(cardView);
                        }
                      }
                      // Re-lays out the whole list so the new cards get row width and height
                      // before the row appears.
                      bringToFront2();
                    }
                    // Runs even when the dealt list was empty, so every handled row is laid out
                    // and faded back in.
                    row.bringToFront2();
                    row.animateAlpha(1, 300);
                  }
                }
              });
            }
          });
          index++;
        }
      }
    }
  }

  private void removeAllRows(boolean animation) {
    if (!ListUtils.isEmpty(rows)) {
      for (final SelectableList row : rows) {
        removeRow(row, animation, null);
      }
    }
  }

  private void removeRow(final SelectableList row, boolean animation, final FinishCallback callback) {
    // Animated: fade to 0 over 300, then on the UI thread clear the row, fade it back in and run
    // the callback. Otherwise it clears and runs the callback at once, on the calling thread.
    if (animation) {
      FinishCallback fadeOutCallback = new FinishCallback() {
        @Override
        public void onFinish() {
          TaskScheduler.runOnUi(new Runnable() {
            @Override
            public void run() {
              clearRow(row);
              row.animateAlpha(1, 300);
              if (callback != null) {
                callback.onFinish();
              }
            }
          });
        }
      };
      row.animateAlphaWith(0, 300, fadeOutCallback);
    } else {
      clearRow(row);

      if (callback != null) {
        callback.onFinish();
      }
    }
  }

  private void clearRow(SelectableList row) {
    // Copies the children because they are removed while looping. Every child is cast to
    // CardBaseView, so any other item would make the cast throw.
    List<Item> items = new ArrayList<>(row.getChildren());
    if (!ListUtils.isEmpty(items)) {
      for (Item item : items) {
        row.removeChild(item);
        CardBaseView cardView = (CardBaseView) item;
        cardViews.remove(cardView);
      }
    }
  }

  /**
   * Returns null when there are no rows, the view has no parent, or no row is its grandparent.
   */
  private SelectableList findRow(CardBaseView cardView) {
    if (!ListUtils.isEmpty(rows)) {
      for (SelectableList row : rows) {
        if (cardView.getParent() != null) {
          if (cardView.getParent().getParent() == row) {
            return row;
          }
        }
      }
      return null;
    }
    return null;
  }

}
