/*
 * Builds the dialog that deletes a session. It shows a warning, a row with a copy label and a
 * checkbox, a panel listing the other unlocked sessions that appears only while the box is
 * checked, and a remove button. On tap it refuses the current session, and it also refuses when
 * only one unlocked session exists. Otherwise it can copy the session's bookmarks and notes into
 * the chosen target session, then deletes the session and hands the target (null when not copying)
 * to the host. layoutPending asks the next bringToFront2 to fit the height and have the host place
 * the view again.
 */
package io.bayan.quran.view.session2;

import io.bayan.common.entity.Entity;
import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus.EventKey;
import io.bayan.common.layout.Frame.EventType;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.Item.ItemFilter;
import io.bayan.common.layout.ComponentStates;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.geometry.Corner;
import io.bayan.common.geometry.Size;
import io.bayan.common.geometry.ViewBounds;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.graphics.Color2;
import io.bayan.common.graphics.Insets;
import io.bayan.common.layout.linear.BoundedView;
import io.bayan.common.layout.linear.CheckBox;
import io.bayan.common.layout.linear.CheckBox.ChangeType;
import io.bayan.common.layout.linear.FlexLayout;
import io.bayan.common.layout.linear.FormView;
import io.bayan.common.layout.linear.FormView.FirstMode;
import io.bayan.common.layout.linear.SelectableList;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.util.Units;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.entity.Bookmark;
import io.bayan.quran.entity.Note;
import io.bayan.quran.entity.Session;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.view.color.ColorPalette;

import java.util.List;

//@formatter:on
public final class DeleteSessionView extends FlexLayout {

	/**
	 * Spacing borrowed from SessionListView. itemInset, which equals mediumSpacing, sets the
	 * height of each session row.
	 */
	private static final double listSpacing = SessionListView.SMALL_GAP;
	private static final double mediumSpacing = SessionListView.CORNER_RADIUS;
	private static final double largeSpacing = SessionListView.defaultCornerRadius;
	private static final double tinySpacing = SessionListView.LARGE_GAP;
	private static final double itemInset = mediumSpacing;

	private Session session;

	/**
	 * Set at construction and again on each checkbox change. It is used up by a single
	 * bringToFront2 pass.
	 */
	private boolean layoutPending;

	private BoundedView warningLabel;
	private FlexLayout buttonRow;
	private BoundedView copyLabel;
	private CheckBox copyToggle;
	private FlexLayout targetPanel;
	private BoundedView targetLabel;
	private SelectableList sessionList;
	private FormView deleteButton;

	/**
	 * Set only after all children exist. Until then bringToFront2 returns at once.
	 */
	private boolean ready;

	public DeleteSessionView(final Session session) {
		super(ViewBounds.VERTICAL);
		this.session = session;

		this.layoutPending = true;
		setCursor(Color2.WHITE);
		setTitle(Strings.Session.DELETE.value());

		this.warningLabel = ThemeFactory.createTextStyle();
		this.warningLabel.setAlignment(ModeFlags.MODE_ONE);
		this.warningLabel.setStyle(Color2.DARK_GRAY);
		this.warningLabel.setMaxLines(Integer.MAX_VALUE);
		this.warningLabel.setTextSize(Units.scale(15));
		this.warningLabel.setText(Strings.Session.DELETE_NOTE.value());
		addChild(this.warningLabel);

		this.buttonRow = new FlexLayout(ViewBounds.HORIZONTAL);
		addChild(this.buttonRow);

		this.copyLabel = ThemeFactory.createTextStyle();
		this.copyLabel.setAlignment(ModeFlags.MODE_ONE);
		this.copyLabel.setStyle(Color2.DARK_GRAY);
		this.copyLabel.setMaxLines(Integer.MAX_VALUE);
		this.copyLabel.setTextSize(Units.scale(15));
		this.copyLabel.setText(Strings.Session.COPY_NOTE.value());
		this.copyLabel.setWrapContent(true);
		this.copyLabel.setVerticalSizing(ModeFlags.MODE_TWO);
		this.buttonRow.addChild(this.copyLabel);

		this.copyToggle = ThemeFactory.createCheckBox();
		this.copyToggle.setVerticalSizing(ModeFlags.MODE_TWO);
		this.buttonRow.addChild(this.copyToggle);

		// With a right-to-left app language, the row's child order is reversed.
		if(AppBootstrap.getAppLanguage().mRTL) {
			this.buttonRow.reverseOrder();
		}

		this.targetPanel = new FlexLayout(ViewBounds.VERTICAL);
		// The panel's visibility follows the checkbox's initial state and is toggled afterwards by
		// the checkbox listener.
		this.targetPanel.setHidden(!this.copyToggle.checked);
		this.targetPanel.setCursor(Color2.TRANSPARENT);
		this.targetPanel.setMargins(new Insets(0, 0, 0, Units.scale(20)));
		addChild(this.targetPanel);

		this.targetLabel = ThemeFactory.createTextStyle();
		this.targetLabel.setAlignment(ModeFlags.MODE_ONE);
		this.targetLabel.setStyle(Color2.GRAY);
		this.targetLabel.setSingleLine();
		this.targetLabel.setTextSize(Units.scale(15));
		this.targetLabel.setCursor(Color2.TRANSPARENT);
		this.targetLabel.setText(Strings.Session.TARGET_SESSION_NOTE.value());
		this.targetPanel.addChild(this.targetLabel);

		this.sessionList = new SelectableList();
		this.sessionList.setCursor(Color2.TRANSPARENT);
		// mIndex keeps each session's position in the full unlocked list, so skipping the deleted
		// session leaves a gap (for example 0, 2, 3). Only the first listed session starts
		// selected.
		final List<Session> sessions = Session.getUnlockedSessions();
		boolean first = true;
		for (int i = 0; i < sessions.size(); i++) {
			final Session session2 = sessions.get(i);
			// The session being deleted is left out, so it can't be chosen as its own copy target.
			if(session2.equals(this.session)) {
				continue;
			}
			final SessionItemView item = new SessionItemView(session2, true);
			item.mIndex = i;
			item.setSelected(first);
			first = false;
			this.sessionList.addChild(item);
		}
		this.targetPanel.addChild(this.sessionList);

		// The remove button uses the same text size as the warning label.
		this.deleteButton = ThemeFactory.createButtonStyle(FirstMode.FIRST_MODE);
		this.deleteButton.setCorners(Units.scale(2), Corner.ALL_CORNERS);
		this.deleteButton.setAlignment(ModeFlags.MODE_TWO);
		this.deleteButton.setStyle(Color2.WHITE);
		this.deleteButton.setTextSize(this.warningLabel.getTextSize());
		this.deleteButton.setCursor(ColorPalette.PINE_GREEN);
		this.deleteButton.setText(Strings.Common.REMOVE.value());
		this.deleteButton.setCornerRadius(ThemeFactory.cornerRadius);
		addChild(this.deleteButton);

		this.ready = true;

		this.copyToggle.addListener(ChangeType.VALUE_CHANGE, new ItemFilter() {
			@Override
			public boolean accept(	final Item item, final EventKey id, final int clicks,
									final Event eventContext) {

				// The checkbox only takes effect while the view has a host. It then shows or hides
				// the target panel and marks a pending layout, so the relayout refits the height
				// and re-places the view.
				final Item parent = getHost();
				if(parent != null) {
					DeleteSessionView.this.targetPanel.setHidden(!DeleteSessionView.this.copyToggle.checked);
					DeleteSessionView.this.layoutPending = true;
					bringToFront2();
				}
				return true;
			}
		});

		this.deleteButton.addListener(EventType.TAP, new ItemFilter() {
			@Override
			public boolean accept(	final Item item, final EventKey eventType, final int clicks,
									final Event eventContext) {

				// this operation is not allowed for current session

				boolean result;
				// The checks run in order: the current session is refused first, then a lone
				// unlocked session. The list is read again at tap time, so it includes sessions
				// created after this view was built. A refusal logs an error and returns false.
				if(DeleteSessionView.this.session.isCurrent()) {
					Logger.error("Can't delete current session, you should logout from this session to be able to delete it");
					result = false;
				}
				else if(Session.getUnlockedSessions().size() == 1) {
					Logger.error("Can't delete session, User doesn't have another session");
					result = false;
				}
				else {

					Session targetSession = null;

					// Only when copying, the target is the selected row's session. Every bookmark
					// and note of the deleted session is cloned, has its id cleared and its
					// session set to the target, and is saved.
					if(DeleteSessionView.this.copyToggle.checked) {
						targetSession = ((SessionItemView) DeleteSessionView.this.sessionList.getSelectedItem()).session;

						final Session fromSession = DeleteSessionView.this.session;

						final List<Bookmark> bookmarks = Bookmark.findBySession(fromSession);
						if(!ListUtils.isEmpty(bookmarks)) {
							for (final Bookmark bookmark : bookmarks) {
								final Bookmark clone = (Bookmark) bookmark.cloneEntity();
								clone.unsetId();
								clone.setSession(targetSession);
								clone.save(Entity.EMPTY);
							}
						}

						final List<Note> notes = Note.findBySession2(fromSession);
						if(!ListUtils.isEmpty(notes)) {
							for (final Note note : notes) {
								final Note clone = (Note) note.cloneEntity();
								clone.unsetId();
								clone.setSession(targetSession);
								clone.save(Entity.EMPTY);
							}
						}

					}

					// Deletion comes after copying, so the lookups by fromSession have already
					// found its entries.
					DeleteSessionView.this.session.delete();

					// The host receives the target session, or null when the box was unchecked.
					getHost().dispatchChildEvent(DeleteSessionView.this, false, targetSession);

					result = true;
				}

				return result;
			}
		});
	}

	@Override
	public void bringToFront2() {

		// Layout is skipped until the children exist and the view has a non-zero size.
		if(!this.ready || getWidth() == 0 || getHeight() == 0) {
			return;
		}

		final double w = getContentFrame().getWidth();

		this.warningLabel.measure(w);
		this.warningLabel.setWidth(w);

		// The row gets the content width and a placeholder height of 1. Its height is then set to
		// the taller of the label and the checkbox, so a 40-high label and a 24-high box give 40.
		this.buttonRow.setSize(w, 1);
		this.copyLabel.measure(this.copyLabel.getWidth());
		this.buttonRow.setHeight(Math.max(this.copyLabel.getHeight(), this.copyToggle.getHeight()));

		final boolean hidden = this.targetPanel.isHidden();
		// A hidden panel takes zero height. Otherwise the rows are 1 scaled unit narrower than the
		// content, the list height is content plus listSpacing capped at the width, and the panel
		// height follows its content.
		if(hidden) {
			this.targetPanel.setHeight(0);
		}
		else {
			this.targetLabel.measure(w);
			this.targetLabel.setWidth(w);

			for (final Item c : this.sessionList.getChildren()) {
				c.setSize(w - Units.scale(1), itemInset);
			}
			this.sessionList.setWidth(w);
			final Size ctbSize = this.sessionList.getContentBounds();
			this.sessionList.setHeight(Math.min(ctbSize.getHeight() + listSpacing, w));

			this.targetPanel.setSize(w, 1);

			this.targetPanel.setHeight(this.targetPanel.getContentSize().getHeight());
		}

		this.deleteButton.setWidth(w);

		super.bringToFront2();

		// Set height to fit content
		if(this.layoutPending) {
			this.layoutPending = false;

			final double h = getContentSize().getHeight();
			setHeight(h);
			final Size frameSize = new Size(getWidth(), h);

			final int state = getLayerMode();
			if(state == ComponentStates.STATE_PRESENTING) {
				getHost().placeChild(this, frameSize);
			}
			else if(state == ComponentStates.STATE_DISMISSING) {
				getHost().sizeAndPlaceChild(this, frameSize);
			}
		}
	}
}
