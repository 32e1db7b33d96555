/*
 * Builds a vertical form for creating a reading session. The form has an optional header row in
 * formContainer with a back button and a title, then a name field, a list of the available mushafs
 * and a create button. The create button stays disabled until the name text is non-empty. Tapping
 * it saves a new Session with that name and the selected mushaf, passes the session to the host
 * through dispatchChildEvent, and raises CREATION_SUCCESS with a SessionView for it. When there is
 * no current user the constructor stops early, so ready stays false and the layout and visibility
 * methods return at once. bringToFront2 sizes every child to the content width, calls the
 * superclass layout, and then fits the view's height to its content.
 */
package io.bayan.quran.view.session2;

import io.bayan.common.entity.Entity;
import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus.EventKey;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Frame.EventType;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.Item.ItemFilter;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.Size;
import io.bayan.common.geometry.ViewBounds;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.graphics.Color2;
import io.bayan.common.graphics.Insets;
import io.bayan.common.graphics.FontStyle;
import io.bayan.common.layout.linear.BoundedView;
import io.bayan.common.layout.linear.FlexLayout;
import io.bayan.common.layout.linear.FormView;
import io.bayan.common.layout.linear.FormView.FirstMode;
import io.bayan.common.layout.linear.SelectableList;
import io.bayan.common.layout.linear.TextField;
import io.bayan.common.layout.linear.TextField.TextType;
import io.bayan.common.layout.linear.TextView2;
import io.bayan.common.util.StringUtils;
import io.bayan.common.util.Units;
import io.bayan.quran.entity.Mushaf;
import io.bayan.quran.entity.Session;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.User;
import io.bayan.quran.view.session.SessionView;
import io.bayan.quran.view.color.ColorPalette;

//@formatter:off
public final class CreateSessionView extends FlexLayout {
	
	/**
	 * Keys passed to handleEvent: CREATION_SUCCESS once a session has been saved, and
	 * BACK_BUTTON_TAP with a null payload when the back button is tapped.
	 */
	public enum CreateSessionEvent implements EventKey {
		CREATION_SUCCESS,
		BACK_BUTTON_TAP;
	}
	
	/**
	 * Layout sizes are read from SessionListView. rowHeight sets the header height, listSpacing is
	 * added under the mushaf list, and itemInset is used as the height of each mushaf row.
	 */
	private static final double rowHeight = SessionListView.HEADER_HEIGHT;
	private static final double smallSpacing = SessionListView.ZERO_INSET;
	private static final double listSpacing = SessionListView.SMALL_GAP;
	private static final double mediumSpacing = SessionListView.CORNER_RADIUS;
	private static final double largeSpacing = SessionListView.defaultCornerRadius;
	private static final double tinySpacing = SessionListView.LARGE_GAP;
	private static final double itemInset = largeSpacing;
	
	private static final Color2 disabledColor = SessionListView.overlayColor;
	private static final Color2 backgroundColor = Color2.WHITE;
	
	/**
	 * Starts true, so the header row is shown unless setFormVisible(false) is called.
	 */
	private boolean formVisible = true;
	/**
	 * Stays false until every child has been built. bringToFront2 and updateFormVisibility return
	 * at once while it is false, so they never reach the still-null fields.
	 */
	private boolean ready;
	
	private Item formContainer;
	private FormView backButton;
	private BoundedView titleLabel;
	private BoundedView nameLabel;
	private TextField nameField;
	private BoundedView mushafLabel;
	private SelectableList mushafList;
	private FormView createButton;
	
	public CreateSessionView() {
		super(ViewBounds.VERTICAL);
		
		final User user = User.getCurrentUser();
		// With no logged-in user nothing is built. Every view field stays null and ready stays
		// false, so the view stays empty.
		if(user == null) {
			ready = false;
			return;
		}
		
		setTitle(Strings.Session.NEW.value());
		setCursor(backgroundColor);

		// The header row. Its children are placed with explicit setFrame calls in bringToFront2,
		// and it is hidden or detached according to formVisible.
		this.formContainer = new Frame();
		this.formContainer.setCursor(Color2.TRANSPARENT);
		addChild(this.formContainer);
		
		
		backButton = ThemeFactory.createFormView();
		backButton.setAlignment(SessionListView.titleColor);
		backButton.setAlignment(ModeFlags.MODE_ONE);		
		backButton.setStyle(SessionListView.titleColor);
		backButton.setTextSize(Units.scale(16));
		backButton.setItemSpacing(FormView.Alignment.CENTER);
		this.formContainer.addChild(backButton);
		
		titleLabel = ThemeFactory.createTextStyle();
		titleLabel.setAlignment(ModeFlags.MODE_TWO);
		titleLabel.setStyle(SessionListView.titleColor);
		titleLabel.setSingleLine();
		titleLabel.setFontStyle(FontStyle.BOLD);
		titleLabel.setTextSize(Units.scale(16));
		titleLabel.setVerticalSizing(ModeFlags.MODE_TWO);
		titleLabel.setCursor(Color2.TRANSPARENT);
		titleLabel.setText(Strings.Session.NEW.value());
		this.formContainer.addChild(titleLabel);
		
		
		this.nameLabel = ThemeFactory.createTextStyle(TextView2.FontSize.SIZE_9);
		this.nameLabel.setText(Strings.Session.NAME.value()+":");
		addChild(this.nameLabel);
		this.nameField = ThemeFactory.createTabStyle(TextField.Alignment.DEFAULT);
		this.nameField.setHint(Strings.Session.NAME_PLACEHOLDER.value());
		this.nameField.setEnabled(true);
		this.nameField.setMaxLines(1);
		// A negative margin of one layout spacing narrows the gap the vertical layout leaves
		// beside the field.
		this.nameField.setMargins(new Insets(0, -getSpacing(), 0, 0));
		addChild(this.nameField);
		
		
		this.mushafLabel = ThemeFactory.createTextStyle(TextView2.FontSize.SIZE_9);
		this.mushafLabel.setText(Strings.Session.SELECT_MUSHAF.value()+":");
		addChild(this.mushafLabel);
		this.mushafList = new SelectableList();
		this.mushafList.setCursor(Color2.TRANSPARENT);
		// The same kind of negative margin at 0.7 of the spacing. A spacing of 10 gives -7.
		this.mushafList.setMargins(new Insets(0, -getSpacing()*0.7, 0, 0));
		addChild(this.mushafList);
		
		// i is the row's position in Mushaf.getAvailable(). MushafItemView uses mIndex to
		// alternate row backgrounds, so it is set before setSelected. Only the first row starts
		// selected, which gives getSelectedItem a value whenever at least one mushaf exists.
		int i = 0;
		for (final Mushaf mushaf : Mushaf.getAvailable()) {
			final MushafItemView item = new MushafItemView(mushaf);
			item.setContentInsets(new Insets(Units.scale(5), 0));
			item.mIndex = i;
			item.setSelected(i == 0);
			this.mushafList.addChild(item);
			i++;
		}
		
		// The button starts disabled and styled with disabledColor. Only the name listener below
		// switches it on.
		this.createButton = ThemeFactory.createButtonStyle(FirstMode.FIRST_MODE);
		this.createButton.setAlignment(ModeFlags.MODE_TWO);
		this.createButton.setStyle(disabledColor);
		this.createButton.setTextSize(this.nameField.getTextSize());
		this.createButton.setEnabled(false);
		this.createButton.setCursor(ColorPalette.PINE_GREEN);
		this.createButton.setText(Strings.Common.CREATE.value());
		this.createButton.setCornerRadius(ThemeFactory.cornerRadius);
		addChild(this.createButton);	
		
		// ready must be true before updateFormVisibility runs, because it and bringToFront2 do
		// nothing otherwise. formContainer already has this view as its parent here, so with
		// formVisible true nothing gets re-inserted.
		ready = true;
		updateFormVisibility();
		
		this.nameField.addListener(TextType.TEXT_CHANGE, new ItemFilter() {
			@Override
			public boolean accept(	final Item item, final EventKey id, final int clicks,
									final Event eventContext) {


				// Recomputed on every text change: a non-empty name enables the button and gives
				// it a white style, and an empty or null name disables it again. Typing "a"
				// enables it, and deleting it disables it.
				boolean enabled = false;
				if(!StringUtils.isNullOrEmpty(((TextField) item).getText())) {
					enabled = true;
				}
				CreateSessionView.this.createButton.setEnabled(enabled);
				CreateSessionView.this.createButton.setStyle(enabled ? Color2.WHITE : CreateSessionView.disabledColor);
				return true;
			}
		});
		
		
		this.createButton.addListener(EventType.TAP, new ItemFilter() {
			@Override
			public boolean accept(	final Item item, final EventKey eventType, final int clicks,
									final Event eventContext) {


				// Builds and saves the session from the current name and the selected row. The
				// cast works because mushafList only ever receives MushafItemView children.
				final Session session = new Session();
				session.setName(CreateSessionView.this.nameField.getText());
				session.setMushaf(((MushafItemView) CreateSessionView.this.mushafList.getSelectedItem()).mushaf);
				session.save(Entity.EMPTY);

				// The host is handed the saved session first. After that, CREATION_SUCCESS carries
				// a new SessionView for the same session.
				final Item parent = getHost();
				if(parent != null) {

					parent.dispatchChildEvent(CreateSessionView.this, false, session);
				}
				handleEvent(CreateSessionEvent.CREATION_SUCCESS, new SessionView(session));
				return true;
			}
		});
		
		
		backButton.addListener(EventType.TAP, new ItemFilter() {
			@Override
			public boolean accept(	final Item item, final EventKey eventType, final int clicks,
									final Event event) {

				handleEvent(CreateSessionEvent.BACK_BUTTON_TAP, (Event) null);
				return true;
			}
		});	
	}
	
	@Override
	public void bringToFront2() {		
		if(!ready)
			return;
		
		// The content width used for every child below.
		final double w = getContentFrame().getWidth();
		this.mushafList.setWidth(getContentFrame().getWidth());		
		// Each mushaf row takes the list's full width and a fixed height of itemInset.
		for (final Item c : this.mushafList.getChildren()) {			
			c.setSize(this.mushafList.getWidth(), itemInset);
		}
		final Size ctmushafListBSize = this.mushafList.getContentBounds();
		// The list height is its content height plus listSpacing, capped at the content width.
		// Content 300, spacing 8 and width 280 give 280.
		this.mushafList.setHeight(Math.min(ctmushafListBSize.getHeight()+listSpacing, w));
		this.mushafList.bringToFront2();
		
		final Size size;
		// When the header is shown it gets rowHeight and the full width. The back button is 1.3
		// times as wide as its children. The title frame also starts at x 0 and spans the
		// container, so it covers the back button's area.
		if(this.formVisible) {
			this.formContainer.setHidden(false);
			this.formContainer.setHeight(rowHeight);
			this.formContainer.setWidth(w);
			size = this.backButton.getChildrenBounds();
			this.backButton.setFrame(new Bounds(0, 0, 1.3 * size.getWidth(), rowHeight));
			this.titleLabel.setFrame(new Bounds(0, 0, this.formContainer.getContentFrame().getWidth(), rowHeight));
		}
		else {
			// When hidden, the header also drops to zero height so it takes no room in the column.
			this.formContainer.setHidden(true);
			this.formContainer.setHeight(0);
		}		
		
		this.nameField.setWidth(w);
		
		this.createButton.setWidth(w);

		// The child widths are set before the superclass lays them out, and the height is fitted
		// only once that layout is done.
		super.bringToFront2();
		
		// Set height to fit content
		setHeight(getContentSize().getHeight());
	}
	
	/**
	 * Stores the flag and applies it at once, detaching or re-inserting the header row.
	 */
	public void setFormVisible(final boolean visible) {
		this.formVisible = visible;
		updateFormVisibility();
	}
	
	/**
	 * Whether formContainer currently has a parent decides what to do: it is inserted only when
	 * shown but detached, and removed only when hidden but attached. Repeated calls with the same
	 * flag therefore change nothing before the relayout.
	 */
	private void updateFormVisibility() {
		if(!ready)
			return;

		// Show/hide the header row
		final Item parent = this.formContainer.getParent();
		final boolean containsForm = parent != null;
		if(this.formVisible) {
			if(!containsForm) {
				insertChild(this.formContainer);
			}
		}
		else {
			if(containsForm) {
				parent.removeChild(this.formContainer);
			}
		}
		
		bringToFront2();
	}
}
