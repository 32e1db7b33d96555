/*
 * Shows a session's details: its mushaf's localized name in a disabled field and its name in an
 * editable field that is focused and filled in. session and nameField are package-private so other
 * code in the package can read the edited name. bringToFront2 runs the superclass layout first,
 * then gives each label and field the content width and fits the view's height to its content.
 */
package io.bayan.quran.view.session2;

import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.geometry.ViewBounds;
import io.bayan.common.graphics.Color2;
import io.bayan.common.graphics.Insets;
import io.bayan.common.layout.linear.BoundedView;
import io.bayan.common.layout.linear.FlexLayout;
import io.bayan.common.layout.linear.TextField;
import io.bayan.common.layout.linear.TextView2;
import io.bayan.common.util.Units;
import io.bayan.quran.entity.Session;
import io.bayan.quran.resource.Strings;

public final class SessionInfoView extends FlexLayout {
	
	private static final double listSpacing = SessionListView.SMALL_GAP;
	private static final double mediumSpacing = SessionListView.CORNER_RADIUS;
	private static final double largeSpacing = SessionListView.defaultCornerRadius;
	private static final double tinySpacing = SessionListView.LARGE_GAP;
	
	private static final Color2 disabledColor = SessionListView.overlayColor;
	private static final Color2 backgroundColor = Color2.WHITE;
	
	Session session;
	
	private BoundedView mushafLabel;
	private TextField mushafValue;
	private BoundedView nameLabel;
	TextField nameField;
	
	public SessionInfoView(final Session session) {
		super(ViewBounds.VERTICAL);
		this.session = session;
		
		setTitle(Strings.Session.INFO.value());
		setCursor(backgroundColor);
		
		
		this.mushafLabel = ThemeFactory.createTextStyle(TextView2.FontSize.SIZE_9);
		this.mushafLabel.setText(Strings.Session.MUSHAF_NAME.value()+":");
		addChild(this.mushafLabel);
		this.mushafValue = ThemeFactory.createTabStyle(TextField.Alignment.DEFAULT);
		// Calls getLocalizedName on the session's mushaf without a null check, so the session
		// needs a mushaf here.
		this.mushafValue.setText(this.session.getMushaf().getLocalizedName());
		this.mushafValue.setEnabled(false);
		// A negative margin of 10 scaled units narrows the gap between this field and its label,
		// and the name field below uses the same margin.
		this.mushafValue.setMargins(new Insets(0, -Units.scale(10), 0, 0));
		addChild(this.mushafValue);
		
		this.nameLabel = ThemeFactory.createTextStyle(TextView2.FontSize.SIZE_9);
		this.nameLabel.setText(Strings.Session.NAME.value()+":");
		// A positive margin of the same size separates the name label from the mushaf field above
		// it.
		this.nameLabel.setMargins(new Insets(0, Units.scale(10), 0, 0));
		addChild(this.nameLabel);
		this.nameField = ThemeFactory.createTabStyle(TextField.Alignment.DEFAULT);
		this.nameField.setFocused(true);
		this.nameField.setText(this.session.getName());
		this.nameField.setHint(Strings.Session.NAME_PLACEHOLDER.value());
		this.nameField.setMaxLines(1);
		this.nameField.setMargins(new Insets(0, -Units.scale(10), 0, 0));
		addChild(this.nameField);
	}
	
	@Override
	public void bringToFront2() {
		// Widths are set after the superclass layout, and the height is then fitted to whatever
		// content size that layout produced.
		super.bringToFront2();
		final double w = getContentFrame().getWidth();
		this.mushafLabel.measure(w);
		this.mushafLabel.setWidth(w);
		this.mushafValue.setWidth(w);		

		this.nameLabel.measure(w);
		this.nameLabel.setWidth(w);
		this.nameField.setWidth(w);		
		
		// Set height to fit content
		setHeight(getContentSize().getHeight());
	}
}
