/*
 * A session card with two modes: a one-line name row in compact mode, or a framed cover picture
 * with a name label and info and delete buttons. The constructor builds the children for the
 * chosen mode, and bringToFront2 positions them once the card has a size. setSelected picks the
 * color from the row index in compact mode, or from normalColor and the shared activeColor
 * otherwise. The delete button only raises ItemAction.DELETE for the owner to handle. The info
 * button opens a SessionInfoView whose save renames the session, after which the name label is
 * refreshed.
 */
package io.bayan.quran.view.session2;

import io.bayan.common.entity.Entity;
import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus;
import io.bayan.common.event.EventBus.EventKey;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Group;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.ItemListener;
import io.bayan.common.layout.Scene;
import io.bayan.common.layout.Selectable;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.layout.TouchHandler;
import io.bayan.common.event2.Phase;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.Corner;
import io.bayan.common.graphics.Color2;
import io.bayan.common.graphics.Insets;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.graphics.Picture;
import io.bayan.common.layout.linear.BoundedView;
import io.bayan.common.layout.linear.SimpleLinearView;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.util.Units;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.device.Device;
import io.bayan.quran.entity.Session;
import io.bayan.quran.resource.Icons;
import io.bayan.quran.resource.ResourceLocator;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.User;
import io.bayan.quran.view.color.ColorPalette;

import java.io.File;

public final class SessionItemView extends Frame implements Selectable {

	/**
	 * Height of the top band that holds the name and the two buttons, and the width of each
	 * button. SessionListView also uses it for list spacing and card height.
	 */
	public static final double MARGIN = Units.scale(40.0);

	private static final double innerMargin = Units.scale(40.0);
	private static final double inset = Units.scale(0.0);

	private static final Color2 backgroundColor = new Color2(236, 236, 236);

	private static final Color2 evenRowColor = new Color2(253);
	private static final Color2 oddRowColor = new Color2(249);
	private static final Color2 selectedColor = new Color2(217);
	/**
	 * Shared by all instances, so setActiveColor changes the selected color used by every
	 * non-compact card the next time its setSelected runs.
	 */
	private static Color2 activeColor = selectedColor;

	/**
	 * Ratio of cover height to width. SessionListView multiplies the card's inner width by it, so
	 * a 300-wide area gets a 400-high body.
	 */
	public static double cardScale = 4.0 / 3.0;

	public static enum ItemAction implements EventKey {
		DELETE(0);

		ItemAction(int code) {
		}
	}

	public Session session;
	private boolean compact;

	private boolean selected;
	private boolean deleteVisible;

	boolean showInfo;

	/**
	 * Unselected color of a non-compact card, assigned by the owner. setSelected(false) applies
	 * whatever value is here, so it must be set first.
	 */
	Color2 normalColor;

	// Position of the row; picks the even or odd row color in compact mode
	int mIndex;

	BoundedView nameLabel;

	/**
	 * frameView, coverImage, deleteButton and detailsButton are created only in non-compact mode
	 * and stay null in compact mode.
	 */
	private Item frameView;

	public SimpleLinearView coverImage;
	
	private SimpleLinearView deleteButton;

	SimpleLinearView detailsButton;

	public SessionItemView(final Session session) {
		this(session, false);
	}

	public SessionItemView(final Session session, final boolean compact) {
		this(session, ThemeFactory.getSceneFactory(), compact);
	}

	private SessionItemView(final Session session, final Scene scene, final boolean compact) {
		super(scene);

		this.session = session;
		this.compact = compact;

		setCursor(backgroundColor);

		setShadowSize(Units.scale(3.0));

		if (this.compact) {
			nameLabel = ThemeFactory.createTextStyle();
			nameLabel.setStyle(Color2.DARK_GRAY);
			nameLabel.setMaxLines(1);
			nameLabel.setTextSize(Units.scale(16.0));
			nameLabel.setCursor(Color2.TRANSPARENT);
			nameLabel.setText(this.session.getName());
			addChild(nameLabel);
		} else {
			setCorners(Units.scale(5.0), Corner.ALL_CORNERS);

			frameView = ThemeFactory.getItemFactory();
			frameView.setCursor(Color2.WHITE);
			addChild(frameView);

			coverImage = ThemeFactory.createSimpleLinearView();
			coverImage.setSpacing(SimpleLinearView.Style.ONLY_MODE);
			addChild(coverImage);

			updateCover();

			nameLabel = ThemeFactory.createTextStyle();
			nameLabel.setAlignment(ModeFlags.MODE_TWO);
			nameLabel.setStyle(Color2.DARK_GRAY);
			nameLabel.setSingleLine();
			nameLabel.setTextSize(Units.scale(16.0));
			nameLabel.setCursor(Color2.TRANSPARENT);
			nameLabel.setText(this.session.getName());
			addChild(nameLabel);

			// Both buttons are created here but not added. The owner adds them through
			// setDeleteVisible and setChildVisible.
			deleteButton = ThemeFactory.createSimpleLinearView();
			deleteButton.setTextStyle(Icons.NoticeIcon.CLOSE_CIRCLED);
			deleteButton.setSpacing(SimpleLinearView.Style.ONLY_MODE);
			deleteButton.setCursor(Color2.TRANSPARENT);
			deleteButton.setAlignment(ColorPalette.mediumGrey);

			detailsButton = ThemeFactory.createSimpleLinearView();
			detailsButton.setTextStyle(Icons.NoticeIcon.INFO);
			detailsButton.setSpacing(SimpleLinearView.Style.ONLY_MODE);
			detailsButton.setCursor(Color2.TRANSPARENT);
			detailsButton.setAlignment(ColorPalette.mediumGrey);
		}

		if (!this.compact) {
			// A tap only raises ItemAction.DELETE on this card. Any confirmation and the actual
			// deletion belong to the listener the owner registered for that key.
			deleteButton.addListener(Frame.EventType.TAP, new Item.ItemFilter() {

				@Override
				public boolean accept(Item source, EventKey eventKey, int code, Event event) {
					// Delete this session!
					dispatchEventInner(ItemAction.DELETE, Phase.STATE_3, new Event());
					return true;
				}
			});

			detailsButton.addListener(Frame.EventType.TAP, new Item.ItemFilter() {

				@Override
				public boolean accept(Item source, EventKey eventKey, int code, Event event) {
					final SessionInfoView infoView = new SessionInfoView(SessionItemView.this.session);
					infoView.setContentInsets(new Insets(SessionListView.DIALOG_INSET));
					// At unit scale, the dialog is 90 percent of the root width capped at 375, so
					// a 300-wide root gives 270.
					double width = Math.min(getRoot().getWidth() * 0.9, Units.scale(375.0));
					infoView.setFrame(new Bounds(0.0, 0.0, width, Units.scale(180.0)));

					Group group = new Group();

					TouchHandler touchHandler = new TouchHandler(Strings.Common.SAVE, Icons.NoticeIcon.SAVE);
					touchHandler.subscribe(TouchHandler.GestureType.TAP, new EventBus.Handler2() {

						@Override
						public boolean handle(EventBus eventBus) {
							String newName = infoView.nameField.getText();
							infoView.session.setName(newName);
							infoView.session.save(Entity.EMPTY);

							infoView.getHost().dispatchChildEvent(infoView, true, null);
							return true;
						}
					});

					group.add(touchHandler);

					// The dialog calls this back, and it rereads the session name so the label
					// shows a rename made through save.
					ItemListener listener = new ItemListener() {
						@Override
						public void onItemEvent(Item source, boolean confirmed, Object data) {
							nameLabel.setText(SessionItemView.this.session.getName());
						}
					};

					addChildAnimatedWithOptions(infoView, group, Item.ItemKind.THIRD, listener);
					return true;
				}
			});
		}
	}

	@Override
	public void bringToFront2() {
		super.bringToFront2();

		if (compact) {
			Bounds contentBounds = getContentFrame();

			double margin = Units.scale(20.0);
			nameLabel.setFrame(new Bounds(margin, contentBounds.getTop(),
					contentBounds.getWidth() - 2.0 * margin,
					contentBounds.getHeight()));

		} else {

			// The frame fills the area below the top band. With MARGIN 40, no insets and a
			// 400-high card, it spans y 40 to 400.
			frameView.setFrame(new Bounds(getContentInsets().left, MARGIN,
					getContentFrame().getWidth(), getHeight() - getContentInsets().bottom - MARGIN));

			// The default cover icon is drawn with a margin inside the frame
			if(coverImage.textStyle == Icons.NoticeIcon.QURAN_KAREEM){
				// A 15 percent inset per side on a 200-wide frame leaves 30 on each side and a
				// 140-wide icon. A snapshot picture fills the whole frame.
				double inset = frameView.getBoundsRect().getWidth() * 0.15;
				coverImage.setFrame(frameView.getBoundsRect().toMutable().inset(inset, inset));
			} else {
				coverImage.setFrame(frameView.getBoundsRect());
			}

			// In the top band, details sits at the left, delete at the right, and the name between
			// them. On a 300-wide card with MARGIN 40, the label starts at 40 and is 220 wide.
			nameLabel.setFrame(new Bounds(MARGIN + 2.0 * inset, 0.0, getSizeRect().getWidth() - 2.0 * MARGIN - 4.0 * inset, MARGIN));
			nameLabel.setAlignment(ModeFlags.MODE_TWO);

			detailsButton.setFrame(new Bounds(inset, 0.0, MARGIN, MARGIN));

			deleteButton.setFrame(new Bounds(getSizeRect().getWidth() - MARGIN - inset, 0.0, MARGIN, MARGIN));
		}
	}

	public void setDeleteVisible(final boolean deleteVisible) {
		this.deleteVisible = deleteVisible;

		setChildVisible(deleteButton, this.deleteVisible);
	}

	/**
	 * Adds or removes the child based on whether it has a parent, so repeated calls with the same
	 * flag change nothing.
	 */
	void setChildVisible(final Item child, final boolean visible) {
		boolean added = child.getParent() != null;

		if (visible) {
			if (!added) {
				addChild(child);
			}
		} else {
			if (added) {
				removeChild(child);
			}
		}
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(final boolean isSelected) {
		selected = isSelected;

		// Compact rows alternate colors by mIndex parity unless selected. Non-compact cards use
		// activeColor or normalColor.
		if (compact) {

			if (selected) {
				setCursor(selectedColor);
			} else {
				if (mIndex % 2 == 0) {
					setCursor(evenRowColor);
				} else {
					setCursor(oddRowColor);
				}
			}

		} else {

			if (selected) {
				setCursor(activeColor);
			} else {
				setCursor(normalColor);
			}
		}
	}

	public static void setActiveColor(final Color2 color) {
		activeColor = color;
	}

	/**
	 * The saved session snapshot becomes the cover only if the file exists and its shape suits the
	 * device: wider than tall on a tablet, taller than wide otherwise. A ratio of 1.5 is used on a
	 * tablet but falls back to the default icon on a phone. A ratio of exactly 1.0 always falls
	 * back, as does having no current user.
	 */
	public void updateCover() {
        String file = null;
		User user = User.getCurrentUser();
		if(user != null){
			ResourceLocator resourceLocator = ResourceLocator.getInstance();
			file = resourceLocator.getSessionSnapshotFile(user, session);
		}
		if(file != null && new File(file).exists()){
			Picture picture = AppBootstrap.getAppComponent().getResourceCatalog().getFontByPath(file);
			// Use the snapshot only when its orientation fits the device
			if((Device.isTablet() && picture.getAspectRatio() > 1.0)
					|| (!Device.isTablet() && picture.getAspectRatio() < 1.0)){
				coverImage.setTextStyle(picture);
			} else {
				coverImage.setTextStyle(Icons.NoticeIcon.QURAN_KAREEM);
			}
		} else {
			coverImage.setTextStyle(Icons.NoticeIcon.QURAN_KAREEM);
		}
	}

}
