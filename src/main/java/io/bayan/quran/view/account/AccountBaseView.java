/*
 * Provides the shared frame for account screens: a themed painter that holds a vertical flex
 * layout with default padding, which subclasses fill with their rows. The constructor stores the
 * container and screen, then calls createViews and bindListeners in that order. Subclass overrides
 * therefore run before any subclass constructor body, and they must call super.createViews first
 * to get contentLayout.
 */
package io.bayan.quran.view.account;

import com.google.j2objc.annotations.Weak;

import io.bayan.common.layout.Frame;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.geometry.ViewBounds;
import io.bayan.common.layout.linear.FlexLayout;
import io.bayan.common.layout.linear.Painter;

public abstract class AccountBaseView extends Frame {

  @Weak protected AccountContainer container;
  protected FlexLayout contentLayout;
  protected Painter rootPanel;
  protected AccountContainer.Screen screen;

  public AccountBaseView(AccountContainer container, AccountContainer.Screen screen) {
    this.container = container;
    this.screen = screen;

    createViews();
    bindListeners();
  }

  @Override
  public void bringToFront2() {
    super.bringToFront2();
    // The painter and the layout both take the content frame before the layout arranges its
    // children. The painter's fill size then comes from the laid-out layout.
    rootPanel.setFrame(getContentFrame());
    contentLayout.setFrame(getContentFrame());
    contentLayout.bringToFront2();
    rootPanel.setFillType(contentLayout.getSize());
  }

  public final AccountContainer.Screen getScreen() {
    return screen;
  }

  protected void createViews() {
    rootPanel = ThemeFactory.createPainter();
    addChild(rootPanel);

    contentLayout = new FlexLayout(ViewBounds.VERTICAL);
    contentLayout.setContentInsets(ThemeFactory.defaultPadding);
    rootPanel.addChild(contentLayout);
  }

  protected abstract void refresh();

  protected abstract void bindListeners();
}
