/*
 * Binds NoteEntry items into note list rows showing the surah and verse reference, page, date,
 * session tag, verse text and note text, and supports a selection mode with a checkbox on each
 * row. Checkbox changes write the entry's starred flag and keep selectedPositions in step; callers
 * read both through the public fields. Layout rules are rewritten for right-to-left languages and
 * for the no-date and tag cases. Tapping a row's note icon goes through one shared
 * NoteIconClickListener, which looks up the note by the id stored on the icon and opens it in a
 * popover.
 */
package com.teldatec.controllers.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldatec.controllers.activities.QuranActivity;
import com.teldatec.core.userdata.NoteStore;
import com.teldatec.core.images.BitmapLoader;
import com.teldatec.core.ui.UiUtils;
import com.teldatec.userdata.NoteEntry;
import com.teldatec.quran.R;

import io.bayan.android.app.BayanApplication;
import io.bayan.android.util.DimenUtils;
import io.bayan.android.util.view.ViewUtils;
import io.bayan.common.Language;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.Point2;
import io.bayan.common.util.Logger;
import io.bayan.common.util.StringUtils;
import io.bayan.common.util.Units;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.entity.Mushaf;
import io.bayan.quran.entity.Session;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.analytics.ActionKey;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.popover.PopoverLauncher;
import io.bayan.quran.user.UserSettings;
import io.bayan.quran.view.navigation.QuranViewFactory;

import java.util.ArrayList;
import java.util.List;

public final class NoteListAdapter extends ArrayAdapter<NoteEntry>
{
	/**
	 * Static, so every instance shares it; each constructor replaces it with the inflater of its
	 * own activity.
	 */
	private static LayoutInflater inflater;

	private final Activity activity;
	public final List<NoteEntry> notes;

	/**
	 * Set by callers; while it is true, checkboxes show on rows whose note belongs to the current
	 * session.
	 */
	public boolean selectionMode;
	/**
	 * Positions of checked rows, each kept at most once; the entries are boxed Integers, so
	 * removal is by value.
	 */
	public final ArrayList<Integer> selectedPositions;

	/**
	 * One listener instance serves the note icon of every row, and the note to open is read from
	 * the tapped view's tag.
	 */
	private NoteIconClickListener clickListener;

	public NoteListAdapter(Activity context, List<NoteEntry> items)
	{
		super(context, R.layout.row_note_list, items);

		this.activity = context;
		this.notes = items;
		inflater = activity.getLayoutInflater();

		selectedPositions = new ArrayList<Integer>();

		clickListener = new NoteIconClickListener();
	}

	/**
	 * Uses the note's own id rather than its position, so an id stays with its entry.
	 */
	public final long getItemId(final int position)
	{
		NoteEntry noter = notes.get(position);

		return noter.getId();
	}

	@SuppressLint("InflateParams")
	public final View getView(final int position, View convertView, ViewGroup parent)
	{
		Mushaf mushaf = Mushaf.getCurrent();
		if (mushaf == null || !mushaf.isActive())
		{
			// Without an active mushaf no row is bound; convertView is returned as is, or a fresh
			// unbound row when there is none yet.
			return convertView != null ? convertView : inflater.inflate(R.layout.row_note_list, null);
		}

		NoteEntry noter = notes.get(position);

		View row = convertView;
		if (null == row)
		{
			row = inflater.inflate(R.layout.row_note_list, null);
		}

		// Even positions use the even list color and odd positions the odd color.
		if (position % 2 == 0)
		{
			row.setBackgroundColor(BayanApplication.getColorById(R.color.list_item_even_color));
		}
		else
		{
			row.setBackgroundColor(BayanApplication.getColorById(R.color.list_item_odd_color));
		}

		CheckBox checkbox = (CheckBox) row.findViewById(R.id.checkBoxSelected);

		// The position is stored on the checkbox so that the listener, which stays on a recycled
		// row, reads the position of the row currently bound.
		checkbox.setTag(position);
		// The listener is attached before setChecked below, so setting the state from starred also
		// runs it and brings selectedPositions in line; a starred entry at position 3, for
		// example, adds 3 if it is missing.
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				int position = (Integer) buttonView.getTag();
				notes.get(position).starred = buttonView.isChecked();

				if (buttonView.isChecked())
				{
					if (!selectedPositions.contains(position))
					{
						selectedPositions.add(position);
					}
				}
				else
				{
					if (selectedPositions.contains(position))
					{
						// The cast to Object selects List.remove(Object); remove(int) would drop
						// the element at that index instead.
						selectedPositions.remove((Object) position);
					}
				}
			}
		});

		checkbox.setChecked(noter.starred);

		TextView surahText = (TextView) row.findViewById(R.id.text_view_bookmark_surah_ref);
		TextView verseText = (TextView) row.findViewById(R.id.textViewContent);
		TextView pageNumberText = (TextView) row.findViewById(R.id.text_view_bookmark_page_number);
		ImageView imageNote = (ImageView) row.findViewById(R.id.imageViewNote);
		TextView tagText = (TextView) row.findViewById(R.id.text_view_bookmark_tag);
		TextView noteText = (TextView) row.findViewById(R.id.textViewNote);
		TextView dateText = (TextView) row.findViewById(R.id.textViewDate);

		Session tag = null;

		if (noter.note != null)
		{
			tag = noter.note.getSession();
		}
		else
		{
			Logger.info("Bayan note is null!");
		}

		// A note counts as the user's own only when its session equals the current session; a null
		// note has no session and so is not own.
		boolean isOwnBayan = (tag != null && tag.equals(Session.getCurrent()));
		// Outside selection mode the checkbox is always hidden.
		final boolean showSelectionTickBox = selectionMode ? (noter.note != null && isOwnBayan) : false;

		if (showSelectionTickBox)
		{
			checkbox.setVisibility(View.VISIBLE);
		}
		else
		{
			checkbox.setVisibility(View.GONE);
		}

		final boolean rtl = AppBootstrap.getAppLanguage().mRTL;
		// Only in RTL are these rules cleared and rebuilt: checkbox at the right edge, surah
		// reference left of it when shown or at the right edge otherwise, date at the left edge
		// with 8 scaled units of right padding, and page number right of the date.
		if (rtl)
		{
			RelativeLayout.LayoutParams dateLayout = (RelativeLayout.LayoutParams) dateText.getLayoutParams();
			RelativeLayout.LayoutParams surahLayout = (RelativeLayout.LayoutParams) surahText.getLayoutParams();
			RelativeLayout.LayoutParams pageLayout = (RelativeLayout.LayoutParams) pageNumberText.getLayoutParams();
			RelativeLayout.LayoutParams checkLayout = (RelativeLayout.LayoutParams) checkbox.getLayoutParams();

			resetRules(dateLayout);
			resetRules(surahLayout);
			resetRules(pageLayout);
			resetRules(checkLayout);

			checkLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

			if (selectionMode)
			{
				if (showSelectionTickBox)
				{
					surahLayout.addRule(RelativeLayout.LEFT_OF, checkbox.getId());
				}
				else
				{
					surahLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				}
			}
			else
			{
				surahLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			}

			dateLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			pageLayout.addRule(RelativeLayout.RIGHT_OF, dateText.getId());
			dateText.setPadding(0, 0, (int) Units.scale(8.0), 0);
		}

		imageNote.setOnClickListener(clickListener);
		noteText.setTypeface(UiUtils.getCustomFont());

		row.setTag(0);

		// For an entry with a note the surah comes from the note's verse, otherwise from the
		// entry's stored surahNumber; the page number below follows the same rule.
		int surahId = noter.note != null ? (int) noter.getVerse().getSurah().getNumber() : noter.surahNumber;

		Surah surah = Surah.findSurahById(surahId);
		Verse verse = noter.getVerse();

		imageNote.setTag(noter.getId());
		BitmapLoader.setImage(imageNote, "vector_note");

		// The note icon, which opens the popover, appears only for the user's own notes.
		if (isOwnBayan)
		{
			imageNote.setVisibility(View.VISIBLE);
		}
		else
		{
			imageNote.setVisibility(View.GONE);
		}

		noteText.setText(noter.getText());
		noteText.setTextColor(Color.BLACK);

		Language language = AppBootstrap.getAppLanguage();

		// The reference is the surah name, a colon and the verse number, localized as one string,
		// for example the name followed by ":7".
		surahText.setText(language.localize(surah.getLocalizedName() + ":" + verse.getNumber()));
		surahText.setTypeface(UiUtils.getCustomFont(), Typeface.BOLD);
		surahText.setTextColor(Color.BLACK);

		String pageNumber = language.localize(String.valueOf(noter.note != null ? (int) noter.getVerse().getPage().getNumber() : noter.page));
		pageNumberText.setText(Strings.Quran.PAGE.value() + " " + pageNumber);
		pageNumberText.setTextColor(BayanApplication.getColorById(R.color.gray));
		pageNumberText.setTypeface(UiUtils.getAltFont(), Typeface.BOLD);
		pageNumberText.setTag(noter.getId());

		String date = noter.getFormattedDate();

		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) pageNumberText.getLayoutParams();

		// With no date, the date view is hidden and the page number moves to the outer edge (left
		// in RTL, right otherwise) and loses any RIGHT_OF or LEFT_OF tying it to the date. The
		// one-argument addRule sets the rule to true.
		if (StringUtils.isNullOrEmpty(date))
		{
			dateText.setVisibility(View.GONE);
			if (rtl)
			{
				param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}
			else
			{
				param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			param.addRule(RelativeLayout.RIGHT_OF, 0);
			param.addRule(RelativeLayout.LEFT_OF, 0);
		}
		else
		{
			dateText.setText(date);
			dateText.setTextColor(BayanApplication.getColorById(R.color.black));
			dateText.setTypeface(UiUtils.getCustomFont(), Typeface.BOLD);
			dateText.setVisibility(View.VISIBLE);
		}

		pageNumberText.setLayoutParams(param);

		RelativeLayout.LayoutParams editLayout = (RelativeLayout.LayoutParams) verseText.getLayoutParams();

		// The session tag shows only when the entry has a session and the all-sessions setting is
		// on; it is capped at half the screen width and the verse text ends at its left. Otherwise
		// the tag is emptied and the verse text reaches the right edge.
		if (tag != null && UserSettings.getInstance().isNotesBookmarkAllSessions())
		{
			tagText.setVisibility(View.VISIBLE);
			tagText.setMaxWidth((int) (DimenUtils.getScreenWidth() / 2.0));
			tagText.setText(tag.getName());

			editLayout.addRule(RelativeLayout.LEFT_OF, R.id.text_view_bookmark_tag);
			editLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		}
		else
		{
			tagText.setVisibility(View.GONE);
			tagText.setText("");

			editLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			editLayout.addRule(RelativeLayout.LEFT_OF, 0);
		}

		verseText.setLayoutParams(editLayout);
		verseText.setTextColor(BayanApplication.getColorById(R.color.gray));
		verseText.setText(verse.getText());
		verseText.setTypeface(UiUtils.getAltFont(), Typeface.BOLD);

		return row;
	}

	/**
	 * An anchor of 0 removes each of the four side rules.
	 */
	private static void resetRules(RelativeLayout.LayoutParams layoutParam)
	{
		layoutParam.addRule(RelativeLayout.RIGHT_OF, 0);
		layoutParam.addRule(RelativeLayout.LEFT_OF, 0);
		layoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
		layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
	}

	private final class NoteIconClickListener implements View.OnClickListener
	{
		public final void onClick(View view)
		{
			// The icon's top-left corner is mapped into the navigator view's coordinates and
			// combined with the icon's size to give the bounds the popover is anchored to.
			Point2 noteIconViewPosition = ViewUtils.relativePosition(new Point2(0.0, 0.0), view, QuranViewFactory.getInstance().navigatorView);
			Bounds bounds = new Bounds(noteIconViewPosition.getX(), noteIconViewPosition.getY(), view.getWidth(), view.getHeight());
			
			// The tag holds the note id set in getView, and the note is looked up again from
			// NoteStore.
			long noteId = (Long) view.getTag();

			NoteEntry note = NoteStore.getNote(noteId);

			AnalyticsLogger.logTapItem(ActionKey.NOTE_ICON, AnalyticsListSource.NOTE_LIST);
			
			PopoverLauncher.showNote(QuranActivity.getCurrent(), null, note, bounds);
		}
	}

}
