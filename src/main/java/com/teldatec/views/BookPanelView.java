/*
 * Shows one or two book columns (leftContent and rightContent) under a header, in a panel that
 * slides in from the bottom and is hidden by dragging it down, flinging down over the header or
 * double-tapping the header. onInterceptTouchEvent passes every touch to a GestureDetector, whose
 * onScroll, onFling and onDoubleTapEvent callbacks move or hide the panel. The header touch
 * listeners share the dragging flag and scrollCount with those callbacks to tell a tap from a
 * drag, and a tap either toggles userMode or opens the book list popover for one side.
 * setContainerMode switches between single and dual columns, saves the choice and reopens at
 * startVerseId. A row click focuses one column and gives the other the secondary highlight. The
 * share button shares the highlighted verse of the focused column.
 */
package com.teldatec.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldatec.core.constants.ToggleState;
import com.teldatec.core.images.BitmapLoader;
import com.teldatec.core.ui.ContentBookPanel;
import com.teldatec.core.ui.UiUtils;
import com.teldatec.intents.ShareIntentHelper;
import com.teldatec.quran.R;

import io.bayan.android.app.BayanApplication;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.VerseBook;
import io.bayan.quran.popover.PopoverLauncher;
import io.bayan.quran.service.analytics.ActionKey;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.service.analytics.ColumnLayout;
import io.bayan.quran.service.share.content.TranslationShare;
import io.bayan.quran.service.tip.TipType;
import io.bayan.quran.service.tip.Tips;
import io.bayan.quran.user.UserSettings;
import io.bayan.quran.view.navigation.QuranViewFactory;

public class BookPanelView extends FrameLayout
		implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener
{
	/**
	 * True while a header touch is in progress; onScroll moves the panel only while it is set, and
	 * ACTION_UP, a single tap or hiding the panel clears it.
	 */
	private boolean dragging;

	private View headerSeparator;

	/**
	 * Header mode flipped by header taps: FIRST dims both arrow buttons and clears the header
	 * backgrounds, SECOND (the start mode) restores them and lets side-header taps open the book
	 * list.
	 */
	private int userMode = ToggleState.SECOND;

	/**
	 * Counts onScroll callbacks since the gesture's ACTION_DOWN. Below 3 the gesture counts as a
	 * tap, not a drag.
	 */
	private int scrollCount;

	/**
	 * Verse id that setContainerMode reopens at after each layout change; -1 until setStartVerseId
	 * is called.
	 */
	private int startVerseId = -1;

	private LinearLayout leftHeader;

	private LinearLayout rightHeader;

	private FrameLayout leftHeaderFrame;

	private FrameLayout rightHeaderFrame;

	private FrameLayout leftBody;

	private FrameLayout rightBody;

	public ContentView leftContent;

	public ContentView rightContent;

	private TextView rightTitle;

	public TextView leftTitle;

	private ImageButton rightMarkButton;

	private ImageButton leftMarkButton;

	private RelativeLayout header;

	/**
	 * True while the panel is out of view; showAtVerse slides it in only when this is set, and
	 * both slideOutPanel and the drag-to-hide path in onScroll set it again.
	 */
	private boolean hidden = true;

	private GestureDetector mDetector;

	private boolean lockMode;

	ImageButton settingsButton;

	/**
	 * Static, so all instances share one layout mode; setContainerMode writes it, and isDualColumn
	 * and the settings popover read it.
	 */
	static ColumnLayout containerMode;

	private ImageButton shareButton;

	/**
	 * Returns true so the header keeps getting the gesture up to ACTION_UP; a release after fewer
	 * than 3 onScroll calls counts as a tap and flips userMode between FIRST and SECOND.
	 */
	private final OnTouchListener headerTouchListener = new  OnTouchListener()
	{

		@Override
		public boolean onTouch(View view, MotionEvent event)
		{

			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				dragging = true;
			}
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				dragging = false;
				if (scrollCount < 3)
				{
					if (userMode == ToggleState.FIRST)
					{
						setUserMode(ToggleState.SECOND);
					}
					else
					{
						setUserMode(ToggleState.FIRST);
					}
				}
				scrollCount = 0;
			}
			return true;
		}

	};

	/**
	 * Shared by both side headers and both title views; the view id picks the column, with the
	 * left header opening the left column's book list.
	 */
	private final OnTouchListener headerSideTouchListener = new  OnTouchListener()
	{
		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			dragging = true;
			// Press feedback: in SECOND mode the touched side's arrow takes the primary tint until
			// a move or release restores the header color.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if (view.getId() == R.id.linearLayoutLeftHeader && userMode == ToggleState.SECOND)
				{
					UiUtils.tintPrimary(leftMarkButton);
				}
				else if (view.getId() == R.id.linearLayoutRightHeader && userMode == ToggleState.SECOND)
				{
					UiUtils.tintPrimary(rightMarkButton);
				}
			}
			else if (event.getAction() == MotionEvent.ACTION_MOVE)
			{
				tintHeaderButton(rightMarkButton);
				tintHeaderButton(leftMarkButton);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				dragging = false;
				tintHeaderButton(rightMarkButton);
				tintHeaderButton(leftMarkButton);
				// A tap in SECOND mode opens the book list for that side (true means left); in
				// FIRST mode it only returns the header to SECOND. The title views match neither
				// header id, so for them only the FIRST branch acts.
				if (scrollCount < 3 && userMode == ToggleState.SECOND)
				{
					if (view.getId() == R.id.linearLayoutLeftHeader)
					{
						AnalyticsLogger.logTapItem(ActionKey.BOOK_TITLE, AnalyticsListSource.BOOK_PANEL);
						openLibraryPanel(true, false);
					}
					else if (view.getId() == R.id.linearLayoutRightHeader)
					{
						AnalyticsLogger.logTapItem(ActionKey.BOOK_TITLE, AnalyticsListSource.BOOK_PANEL);
						openLibraryPanel(false, false);
					}
				}
				else if (scrollCount < 3 && userMode == ToggleState.FIRST)
				{
					setUserMode(ToggleState.SECOND);
				}

				scrollCount = 0;
			}
			return false;
		}
	};

	/**
	 * Shares the highlighted verse paragraph of the focused column; nothing happens when neither
	 * column is focused or the focused one has no highlighted row.
	 */
	View.OnClickListener shareClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			AnalyticsLogger.logTapItem(ActionKey.SHARE, AnalyticsListSource.BOOK_PANEL);
			ContentView focusedContentView = getFocusedContentView();
			if (focusedContentView != null)
			{
				VerseContentView contentViewHighlighted = focusedContentView.getVerseContentViewHighlighted();
				if (contentViewHighlighted != null)
					ShareIntentHelper.getInstance()
							.shareContent((Activity) getContext(),
									new TranslationShare(contentViewHighlighted.getVerseContentParagraph()));
			}
		}
	};

	/**
	 * The clicked column takes focus and the main view navigates to the verse, while the other
	 * column loses focus and its highlighted row is repainted in the secondary highlight color.
	 */
	private ContentView.RowViewListener contentRowViewListener = new ContentView.RowViewListener()
	{
		@Override
		public void onRowViewClicked(ContentView target, VerseContentView rowView)
		{
			target.setFocused(true);
			QuranViewFactory.getInstance().navigateToVerse(rowView.getVerse());
			if (target.getId() == leftContent.getId())
			{
				rightContent.setFocused(false);
				rightContent.setHighlightColor(rightContent.getVerseContentViewHighlighted(), true,
						ContentBookPanel.getHighlightSecondaryColor());

			}
			else
			{
				leftContent.setFocused(false);
				leftContent.setHighlightColor(leftContent.getVerseContentViewHighlighted(), true,
						ContentBookPanel.getHighlightSecondaryColor());
			}
		}
	};

	public BookPanelView(Context context)
	{
		super(context);

		initViews();
	}

	public BookPanelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		initViews();
	}

	public BookPanelView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		initViews();
	}

	/**
	 * The left column wins when both report focus; null when neither does.
	 */
	private ContentView getFocusedContentView()
	{
		if (leftContent != null && leftContent.isFocused())
			return leftContent;
		if (rightContent != null && rightContent.isFocused())
			return rightContent;
		return null;
	}

	private static void tintHeaderButton(ImageButton imageView)
	{
		BitmapLoader.tintImage(imageView, BayanApplication.getColorById(R.color.bookPanelHeaderTextColor));
	}


	/**
	 * Inflates the panel layout into this view, wires the header, title and column listeners, and
	 * links each column to the other as its peer. At start, dual columns need both the saved
	 * two-books setting and a tablet. Any exception is logged and swallowed, and the mode is still
	 * set to SECOND afterwards.
	 */
	private void initViews()
	{
		try
		{
			inflate(getContext(), R.layout.view_book_panel, this);
			header = (RelativeLayout) findViewById(R.id.relative_layout_book_panel_header);

			leftHeader = (LinearLayout) findViewById(R.id.linearLayoutLeftHeader);
			rightHeader = (LinearLayout) findViewById(R.id.linearLayoutRightHeader);
			leftHeaderFrame = (FrameLayout) findViewById(R.id.frameLayoutLeftHeader);
			rightHeaderFrame = (FrameLayout) findViewById(R.id.frameLayoutRightHeader);
			rlContentParent = (RelativeLayout) findViewById(R.id.relativeLayoutForeground);
			leftBody = (FrameLayout) findViewById(R.id.frameLayoutLeftBody);
			rightBody = (FrameLayout) findViewById(R.id.frameLayoutRightBody);
			headerSeparator = findViewById(R.id.view_book_panel_horizontal_seperator);

			settingsButton = (ImageButton) findViewById(R.id.button_book_panel_settings);
			if (settingsButton != null)
			{
				BitmapLoader.setImage(settingsButton, "vector_font");
				UiUtils.tintInactive(settingsButton);
			}
			shareButton = (ImageButton) findViewById(R.id.image_button_book_panel_share);
			if (shareButton != null)
			{
				BitmapLoader.setImage(shareButton, "vector_share");
				UiUtils.tintInactive(shareButton);
			}
			shareButton.setOnClickListener(shareClickListener);

			leftMarkButton = (ImageButton) findViewById(R.id.imageButtonMarkLeft);
			if (leftMarkButton != null)
			{
				BitmapLoader.setImage(leftMarkButton, "vector_arrow_down");
				tintHeaderButton(leftMarkButton);
			}

			rightMarkButton = (ImageButton) findViewById(R.id.imageButtonMarkRight);
			if (rightMarkButton != null)
			{
				BitmapLoader.setImage(rightMarkButton, "vector_arrow_down");
				UiUtils.tintInactive(rightMarkButton);
			}

			leftTitle = (TextView) findViewById(R.id.textViewLeftTitle);
			rightTitle = (TextView) findViewById(R.id.textViewRightTitle);
			leftContent = (ContentView) findViewById(R.id.contentViewLeft);
			leftContent.setContentRowViewListener(contentRowViewListener);
			rightContent = (ContentView) findViewById(R.id.contentViewRight);
			rightContent.setContentRowViewListener(contentRowViewListener);
			rightContent.setPeerContentView(leftContent);
			leftContent.setPeerContentView(rightContent);

			leftHeader.setOnTouchListener(headerSideTouchListener);
			rightHeader.setOnTouchListener(headerSideTouchListener);

			leftTitle.setOnTouchListener(headerSideTouchListener);
			rightTitle.setOnTouchListener(headerSideTouchListener);

			header.setOnTouchListener(headerTouchListener);
			containerMode = ColumnLayout.SINGLE_COLUMN;
			if (UserSettings.getInstance().isBookPanelTwoBooks() && UiUtils.isTablet())
				containerMode = ColumnLayout.DUAL_COLUMN;

			// setContainerMode dereferences the columns, headers and separator, so it must come
			// after they are found above.
			setContainerMode(containerMode);

			settingsButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					AnalyticsLogger.logTapItem(ActionKey.OPTIONS, AnalyticsListSource.BOOK_PANEL);
					PopoverLauncher.showBookPanelSettings(settingsButton,
							containerMode == ColumnLayout.DUAL_COLUMN);
				}
			});

			// isInEditMode is true in the layout editor preview; the detector is then left null,
			// which onInterceptTouchEvent checks.
			if (!isInEditMode())
			{
				mDetector = new GestureDetector(getContext(), this);
			}

			post(new Runnable()
			{
				@Override
				public void run()
				{
				}
			});
		}
		catch (Exception e)
		{
			Logger.error(e.getMessage());
		}
		setUserMode(ToggleState.SECOND);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * hasFocus picks the side: true anchors the book list popover on the left header frame, false
	 * on the right, and the same flag goes to ContentBookPanel.setEnabled. Opening it also marks
	 * the library tip as shown.
	 */
	public final void openLibraryPanel(boolean hasFocus, boolean fromSidebar)
	{
		ContentBookPanel.setEnabled(hasFocus);
		PopoverLauncher
				.showVerseBooks(hasFocus ? leftHeaderFrame : rightHeaderFrame, false);
		Tips.markShown(TipType.BOOK_PANEL_LIBRARY, true);
	}

	public void setLockMode(boolean lockmode)
	{
		lockMode = lockmode;
	}

	public static ColumnLayout getContainerMode()
	{
		return containerMode;
	}

	/**
	 * Any mode other than SINGLE_COLUMN counts as dual.
	 */
	public final boolean isDualColumn()
	{
		return containerMode != ColumnLayout.SINGLE_COLUMN;
	}

	public void setStartVerseId(int id)
	{
		this.startVerseId = id;
	}

	//SETTER METHODS


	public void setContainerMode(ColumnLayout mode)
	{
		// Saves the choice in UserSettings as the two-books flag, then updates the static
		// containerMode and rearranges the layout; in both modes the left column takes focus.
		if (mode == ColumnLayout.SINGLE_COLUMN)
			UserSettings.getInstance().setBookPanelTwoBooks(false);
		else
			UserSettings.getInstance().setBookPanelTwoBooks(true);
		containerMode = mode;

		// Stops any fling still scrolling either column before the columns are resized or cleared.
		leftContent.flingRunnable.stop();
		rightContent.flingRunnable.stop();

		// Single column: the right column is emptied and hidden, the left body is stretched to the
		// parent's right edge with a right margin equal to its left margin, and the left header
		// runs up to the share button.
		if (mode == ColumnLayout.SINGLE_COLUMN)
		{
			leftContent.setFocused(true);
			rightContent.setFocused(false);
			rightContent.clear();
			rightHeader.setVisibility(View.GONE);
			rightBody.setVisibility(View.INVISIBLE);
			headerSeparator.setVisibility(View.INVISIBLE);

			RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) leftBody.getLayoutParams();
			leftParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			leftParams.rightMargin = leftParams.leftMargin;

			RelativeLayout.LayoutParams leftHeaderParams = (RelativeLayout.LayoutParams) leftHeaderFrame.getLayoutParams();
			leftHeaderParams.addRule(RelativeLayout.LEFT_OF, R.id.image_button_book_panel_share);
		}
		else
		{
			leftContent.setFocused(true);
			rightContent.setFocused(false);
			rightHeader.setVisibility(View.VISIBLE);
			rightBody.setVisibility(View.VISIBLE);
			headerSeparator.setVisibility(View.VISIBLE);

			// Passing 0 as the anchor removes ALIGN_PARENT_RIGHT, so the left body no longer spans
			// to the right edge and the right column has room; the left header then stops at the
			// center separator.
			RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) leftBody.getLayoutParams();
			//noinspection ResourceType
			leftParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			leftParams.rightMargin = 0;

			RelativeLayout.LayoutParams leftHeaderParams = (RelativeLayout.LayoutParams) leftHeaderFrame.getLayoutParams();
			leftHeaderParams.addRule(RelativeLayout.LEFT_OF, R.id.view_header_center_seperator);
		}

		// The LayoutParams were changed in place rather than set anew, so a layout pass must be
		// requested for them to take effect.
		requestLayout();

		// Reopens at startVerseId after the layout change, -1 when it was never set. Posted, so the
		// columns are rendered at their new widths.
		post(new Runnable()
		{
			@Override
			public void run()
			{
				ContentBookPanel.openAtVerse(startVerseId);
			}
		});

		leftContent.setSizeChangedEventsListener(new ContentView.SizeChangedListener()
		{
		});
	}

	private RelativeLayout rlContentParent;

	/**
	 * Only changes visuals and the stored mode. An alpha of 130 dims the arrows to about half of
	 * the full 255. In SECOND mode on a handset in single column, the left header frame is
	 * re-anchored to the left of the share button.
	 */
	private void setUserMode(int userMode)
	{
		this.userMode = userMode;
		if (userMode == ToggleState.FIRST)
		{
			leftHeader.setBackgroundColor(0);
			rightHeader.setBackgroundColor(0);
			leftMarkButton.setImageAlpha(130);
			rightMarkButton.setImageAlpha(130);
		}
		else
		{
			if (UiUtils.isHandset() && containerMode == ColumnLayout.SINGLE_COLUMN)
			{
				RelativeLayout.LayoutParams leftHeaderParams = (RelativeLayout.LayoutParams) leftHeaderFrame.getLayoutParams();
				leftHeaderParams.addRule(RelativeLayout.LEFT_OF, R.id.image_button_book_panel_share);
			}

			leftHeader.setPadding(0, 0, 8, 0);
			rightHeader.setPadding(0, 0, 8, 0);
			settingsButton.setVisibility(View.VISIBLE);
			leftMarkButton.setImageAlpha(255);
			rightMarkButton.setImageAlpha(255);
		}
	}

	/**
	 * Gets touches headed for the header children and feeds each to the gesture detector, whose
	 * result is ignored; interception is left to FrameLayout's default, so the children still
	 * receive the events. ACTION_DOWN resets scrollCount before the detector counts onScroll calls
	 * for the new gesture.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			scrollCount = 0;
		}
		if (mDetector != null)
		{
			mDetector.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			dragging = false;
		}
		return super.onInterceptTouchEvent(event);
	}
	@Override
	public boolean onDown(MotionEvent event)
	{
		return false;
	}

	/**
	 * Handles only a mostly vertical fling at least fling_speed_limit fast: velocityX 200 with
	 * velocityY 1500 against a limit of 1000 passes, while velocityX 1600 fails. The panel hides
	 * when it is showing, the fling is downward, and the box spanned by the start and end points
	 * overlaps the header.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		Logger.debug("onFling:" + velocityY);
		int minimumVelocity = (int) getResources().getDimension(R.dimen.fling_speed_limit);
		if (Math.abs(velocityX) > Math.abs(velocityY) || Math.abs(velocityY) < minimumVelocity)
		{
			return false;
		}


		// The header's rectangle in this view's touch coordinates: a negative scrollY moves the
		// content down, so at scrollY -400 the header top sits at y 400.
		Rect headerRect = new Rect(-getScrollX(), -getScrollY(), -getScrollX() + header.getWidth(),
				-getScrollY() + header.getHeight());

		Rect movementRect = new Rect(Math.min((int) e1.getX(), (int) e2.getX()),
				Math.min((int) e1.getY(), (int) e2.getY()), Math.max((int) e1.getX(), (int) e2.getX()),
				Math.max((int) e1.getY(), (int) e2.getY()));

		if (Rect.intersects(headerRect, movementRect))
		{
			if (!hidden && velocityY > 0)
			{
				slideOutPanel();
			}
		}

		return false;
	}

	@Override
	public void onLongPress(MotionEvent event)
	{
		// Do Nothing
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		// Counted for the touch listeners, which treat fewer than 3 calls as a tap.
		scrollCount++;
		tintHeaderButton(rightMarkButton);
		tintHeaderButton(leftMarkButton);

		// distanceY is positive when the finger moves up. The move applies only while scrollY
		// stays negative, so the panel is never pushed above its top position: at scrollY -300 a
		// distanceY of 50 gives -250 and applies, while at -20 it would give 30 and is dropped.
		if (dragging && getScrollY() + distanceY < 0)
			scrollBy(0, (int) distanceY);

		int settingBottom = settingsButton.getBottom();

		// Hides once the part still in view (height plus the negative scrollY) is at most 1.2
		// times the settings button's bottom: with height 1000 and a bottom of 100, that is at
		// scrollY -880 or less. scrollTo(0, -height) puts the content fully below the view, where
		// slideOutPanel also leaves it.
		if (dragging && getScrollY() + getHeight() <= settingBottom * 1.2)
		{
			hidden = true;

			scrollTo(0, -getHeight());
			clearContents();
			dragging = false;
		}

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
		// Do Nothing
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event)
	{
		this.dragging = false;
		return false;
	}

	public ContentView getContentLeftView()
	{
		return leftContent;
	}

	public ContentView getContentRightView()
	{
		return rightContent;
	}

	public Verse getTopContentVerse()
	{
		return leftContent == null ? null : leftContent.getFirstVerseInScreen();
	}

	public void setLeftBookTitle(String bookName)
	{
		leftTitle.setText(bookName);
	}

	public void setRightBookTitle(String bookName)
	{
		rightTitle.setText(bookName);
	}

	/**
	 * Animates the part still showing down out of view, then sets the real scroll and hides the
	 * view on end. animOffset is that showing height: height 1000 at scrollY -400 gives 600.
	 */
	private void slideOutPanel()
	{
		final int animOffset = getHeight() + 0 - Math.abs(this.getScrollY());
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
				animOffset);
		long offSet = Math.abs(this.getScrollY()) / getHeight() * animOffset / 300;
		Logger.debug(String.valueOf(offSet));
		animation.setDuration(50);
		animation.setStartOffset(offSet);
		animation.setFillEnabled(true);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation anim)
			{
				// Nothing to do
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
				// Nothing to do
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The scroll ends at -(600 + 400) = -1000, the full height, because
				// TranslateAnimation moves only the drawing and not the scroll position.
				BookPanelView.this.scrollTo(0,
						-animOffset - Math.abs(BookPanelView.this.getScrollY()));
				BookPanelView.this.clearContents();
				BookPanelView.this.hidden = true;
				BookPanelView.this.setVisibility(View.INVISIBLE);
			}
		});

		startAnimation(animation);
	}

	private void clearContents()
	{
		leftContent.clear();
		rightContent.clear();
	}

	@Override
	public boolean onDoubleTap(MotionEvent arg0)
	{
		return false;
	}

	/**
	 * A double tap inside the header, hit-tested with the same scrolled rectangle as onFling,
	 * slides the panel out.
	 */
	@Override
	public boolean onDoubleTapEvent(MotionEvent e)
	{
		Rect headerRect = new Rect(-getScrollX(), -getScrollY(), -getScrollX() + header.getWidth(),
				-getScrollY() + header.getHeight());
		if (headerRect.contains((int) e.getX(), (int) e.getY()))
		{
			slideOutPanel();
		}
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent arg0)
	{
		return false;
	}

	/**
	 * Static entry point: shows the panel through ContentBookPanel and works on the view it
	 * returns. The slide-in plays only when the panel is hidden and still scrolled away. In either
	 * case the panel then opens at one less than the verse id, or at -1 for a null verse.
	 */
	public static void showAtVerse(final Verse verse)
	{
		ContentBookPanel.show();
		final BookPanelView view = ContentBookPanel.getBookPanelView();
		if (view.hidden && view.getScrollY() != 0)
		{
			// With height 900 the animation runs from 900 to 603, the scroll is zeroed as it
			// starts, and at its end scrollY becomes -594, leaving the panel's top 594 pixels
			// down.
			final int animOffset = (int) (view.getHeight() * 0.33) + 0;

			TranslateAnimation animation = new TranslateAnimation(0, 0, view.getHeight(), view.getHeight()
					- animOffset);
			view.setVisibility(View.VISIBLE);
			animation.setDuration(50);
			animation.setFillEnabled(true);
			animation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation anim)
				{
					view.scrollTo(0, 0);
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
					// Nothing to do
				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					view.scrollTo(0, (int) -(view.getHeight() * 0.66));
				}
			});

			// Cleared before the animation starts, so a second call while it runs does not start
			// another slide-in.
			view.hidden = false;

			view.startAnimation(animation);
		}

		ContentBookPanel
				.openAtVerse(verse == null ? -1 : (int) (verse.getId() - 1));
	}

	/**
	 * Posted by BookPanelFragment on the left title once the panel is shown: puts the names of the
	 * panel's current books in the column titles.
	 */
	public static final class BookTitlesUpdater implements Runnable {
		final BookPanelView panelView;

		public BookTitlesUpdater(BookPanelView panelView) {
			this.panelView = panelView;
		}

		@Override
		public final void run() {
			// A title stays as it was when its book id finds no book.
			VerseBook leftBook = VerseBook.findById(ContentBookPanel.getLeftBookId());
			if (leftBook != null) {
				panelView.setLeftBookTitle(leftBook.getName());
			}
			VerseBook rightBook = VerseBook.findById(ContentBookPanel.getRightBookId());
			if (rightBook != null) {
				panelView.setRightBookTitle(rightBook.getName());
			}
		}
	}
}
