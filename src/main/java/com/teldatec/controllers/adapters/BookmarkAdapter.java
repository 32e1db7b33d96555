/*
 * Shows bookmarks grouped under section labels for page bookmarks, verse bookmarks and pages
 * current on other devices. The constructor counts each group and inserts a label entry, marked by
 * surahNumber -1000, in front of each non-empty group in the caller's own list. getView later
 * draws those label entries as separator rows. When selectionMode is on, eligible rows show a
 * checkbox; ticking it writes the entry's starred flag and keeps selectedPositions in step. Layout
 * rules are mirrored for right-to-left languages, and rows are left unbound while no active Mushaf
 * is current.
 */
package com.teldatec.controllers.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldatec.core.ui.UiUtils;
import com.teldatec.userdata.BookmarkEntry;
import com.teldatec.quran.R;

import io.bayan.android.app.BayanApplication;
import io.bayan.android.util.DimenUtils;
import io.bayan.common.Language;
import io.bayan.common.util.Logger;
import io.bayan.common.util.StringUtils;
import io.bayan.common.util.Units;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.entity.Mushaf;
import io.bayan.quran.entity.Session;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.UserSettings;

import java.util.ArrayList;
import java.util.List;

public final class BookmarkAdapter extends ArrayAdapter<BookmarkEntry>
{
    /**
     * Public and shared with the superclass. After construction it also holds the inserted label
     * entries, so every position counts labels as well as bookmarks.
     */
    public final List<BookmarkEntry> bookmarks;
    /**
     * Holds positions, not entries, of rows whose checkbox is ticked; the listener adds a position
     * only if it is not already present.
     */
    public final ArrayList<Integer> selectedPositions;
    /**
     * Read on each getView, so rows only show or hide their checkbox when they are next drawn.
     */
    public boolean selectionMode;
    private final Activity activity;
    /**
     * Group sizes counted in the constructor to place the labels; they never include the labels
     * themselves.
     */
    private int pageBookmarkCount;
    private int verseBookmarkCount;
    private int otherDeviceBookmarkCount;
    /**
     * Static, so each new adapter replaces it with its own activity's inflater, and every instance
     * then uses the most recent one.
     */
    private static LayoutInflater inflater;

    public BookmarkAdapter(final Activity activity, final List<BookmarkEntry> bookmarks)
    {
        super(activity, R.layout.row_bookmark_list, bookmarks);
        this.activity = activity;
        this.bookmarks = bookmarks;
        inflater = this.activity.getLayoutInflater();
        this.selectedPositions = new ArrayList<>();

        // With no bookmarks no labels are added and the list stays empty.
        if (this.bookmarks.isEmpty())
        {
            pageBookmarkCount = 0;
            verseBookmarkCount = 0;
            otherDeviceBookmarkCount = 0;
        }
        else
        {
            for (int i = 0; i < bookmarks.size(); i++)
            {
                BookmarkEntry bm = bookmarks.get(i);
                if (bm.getMarkerMode() == 1 /*Page Mode*/)
                {
                    pageBookmarkCount++;
                }
            }

            // The page label goes first, at position 0.
            if (pageBookmarkCount > 0)
            {
                BookmarkEntry pageLabel = new BookmarkEntry();
                pageLabel.setMarkerMode(1); //Page Mode
                pageLabel.surahNumber = -1000; //Label
                bookmarks.add(0, pageLabel);
            }

            // Counted after the page label was inserted; that label has mode 1, so it does not add
            // to this count.
            for (int i = 0; i < bookmarks.size(); i++)
            {
                BookmarkEntry bm = bookmarks.get(i);
                if (bm.getMarkerMode() == 2 /*Verse Mode*/)
                {
                    verseBookmarkCount++;
                }
            }

            if (verseBookmarkCount > 0)
            {
                BookmarkEntry verseLabel = new BookmarkEntry();
                verseLabel.setMarkerMode(2); //Verse Mode
                verseLabel.surahNumber = -1000; //Label
                // Insert positions assume the incoming list is already ordered pages, then verses,
                // then other-device entries. Example: with 2 pages, the page label sits at 0 and
                // the pages at 1–2, so the verse label goes to 2 + 1 = 3, right after the last
                // page.
                bookmarks.add((pageBookmarkCount > 0) ? pageBookmarkCount + 1 : 0, verseLabel);
            }

            for (int i = 0; i < bookmarks.size(); i++)
            {
                BookmarkEntry bm = bookmarks.get(i);
                if (bm.getMarkerMode() == 3 /*Other devices*/)
                {
                    otherDeviceBookmarkCount++;
                }
            }

            if (otherDeviceBookmarkCount > 0)
            {
                BookmarkEntry otherDevicesLabel = new BookmarkEntry();
                otherDevicesLabel.setMarkerMode(3); //Other devices mode
                otherDevicesLabel.surahNumber = -1000; //Label
                // The index skips all page and verse entries plus the page label, then one more
                // for the verse label when it exists. Example: 2 pages, 3 verses, 1 other gives (2
                // + 3) + 1 = 6, then 7. That lands after the verse label at 3 and the verses at
                // 4–6.
                int index = (pageBookmarkCount + verseBookmarkCount) + ((pageBookmarkCount > 0) ? 1 : 0);
                bookmarks.add((verseBookmarkCount > 0) ? index + 1 : index, otherDevicesLabel);
            }
        }
    }

    @Override
    public final long getItemId(int position)
    {
        // Label and other-device entries carry no bookmark object, so they fall back to the
        // entry's own id.
        final BookmarkEntry bookmarkEntry = bookmarks.get(position);

        if (bookmarkEntry.bookmark != null)
            return bookmarkEntry.bookmark.getId();
        else
        {
            return bookmarkEntry.id;
        }
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent)
    {
        final Mushaf mushaf = Mushaf.getCurrent();

        // Without an active Mushaf nothing is bound: a recycled view is handed back unchanged, or
        // an empty bookmark row is inflated.
        if (mushaf == null || !mushaf.isActive())
        {
            return convertView != null ? convertView : inflater.inflate(R.layout.row_bookmark_list, null);
        }

        View view = convertView;

        // Label rows always get a freshly inflated separator, tagged "titleRow" so that a later
        // bookmark row does not reuse it.
        if (bookmarks.get(position).getSurahNumber() == -1000 /*Label, regardless of order*/)
        {
            view = inflater.inflate(R.layout.row_bookmark_list_separater, null);
            view.setTag("titleRow");
            final TextView textViewName = view.findViewById(R.id.txtName);
            textViewName.setTypeface(UiUtils.getCustomFont(), Typeface.BOLD);
            // Mode 1, and any mode other than 2 or 3, shows the page bookmarks heading.
            switch (bookmarks.get(position).getMarkerMode())
            {
                case 2:
                    textViewName.setText(Strings.Bookmark.VERSE_BOOKMARKS.value());
                    break;
                case 3:

                    textViewName.setText(Strings.Bookmark.CURRENT_PAGE_ON_OTHER_DEVICES.value());
                    break;
                default: //Page mode

                    textViewName.setText(Strings.Bookmark.PAGE_BOOKMARKS.value());
                    break;
            }
        }
        else
        {
            //Inflate a fresh row when there is nothing to recycle or the recycled view is a label row.
            if (view == null || view.getTag().toString().equals("titleRow"))
            {
                view = inflater.inflate(R.layout.row_bookmark_list, null);
            }

            final BookmarkEntry bookmarkEntry = bookmarks.get(position);

            // Stripes follow the list position, which also counts the label rows.
            if (position % 2 == 0)
            {
                view.setBackgroundColor(BayanApplication.getColorById(R.color.list_item_even_color));
            }
            else
            {
                view.setBackgroundColor(BayanApplication.getColorById(R.color.list_item_odd_color));
            }

            Session session = null;

            // Entries without a bookmark object have no session, so such a row never counts as the
            // current session and never shows a checkbox.
            if (bookmarkEntry.bookmark != null)
            {
                session = bookmarkEntry.bookmark.getSession();
            }
            else
            {
                Logger.info("Acme bookmark is null for page bookmark from other devices.");
            }

            final AppCompatCheckBox checkBoxSelected = view.findViewById(R.id.checkBoxSelected);
            final TextView textViewDate = view.findViewById(R.id.textViewDate);
            final TextView textViewBookmarkSurahRef = view.findViewById(R.id.text_view_bookmark_surah_ref);
            final TextView textViewBookmarkContent = view.findViewById(R.id.textViewContent);
            final TextView textViewBookmarkPage = view.findViewById(R.id.text_view_bookmark_page_number);
            final TextView textViewBookmarkTag = view.findViewById(R.id.text_view_bookmark_tag);

            // The position travels in the tag, so the listener finds the entry for whichever row
            // this recycled checkbox now belongs to.
            checkBoxSelected.setTag(position);
            // The listener is replaced before setChecked below. Restoring the state therefore runs
            // this row's listener, which writes the same starred value back and adds or removes
            // the position. A listener left over from a previous row does not run.
            checkBoxSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public final void onCheckedChanged(final CompoundButton compoundButton, final boolean b)
                {
                    final int pos = (Integer) compoundButton.getTag();

                    bookmarks.get(pos).starred = compoundButton.isChecked();

                    if (compoundButton.isChecked())
                    {
                        if (!selectedPositions.contains(pos))
                        {
                            selectedPositions.add(pos);
                        }
                    }
                    else if (selectedPositions.contains(pos))
                    {
                        // The cast to Integer makes this remove(Object), dropping the value
                        // instead of removing by index.
                        selectedPositions.remove((Integer) pos);
                    }
                }
            });

            checkBoxSelected.setChecked(bookmarkEntry.starred);

            textViewBookmarkSurahRef.setTypeface(UiUtils.getCustomFont(), Typeface.BOLD);

            final boolean isOtherDeviceMode = (bookmarkEntry.getMarkerMode() == 3 /*other device mode*/);
            final boolean isCurrentSession = (session != null && session.equals(Session.getCurrent()));
            // The checkbox appears only in selection mode, and only for entries that are not from
            // other devices and belong to the current session.
            final boolean assumeSelectMode = selectionMode && !isOtherDeviceMode && isCurrentSession;

            //If not selection mode or it is one of the other devices bookmarks, do not show the checkbox.
            if (assumeSelectMode)
            {
                checkBoxSelected.setVisibility(View.VISIBLE);
            }
            else
            {
                checkBoxSelected.setVisibility(View.GONE);
            }

            boolean rtl = AppBootstrap.getAppLanguage().mRTL;
            if (rtl)
            {
                // Recycled rows keep rules from earlier binds, so the four views have their
                // horizontal rules cleared before the mirrored ones are set.
                RelativeLayout.LayoutParams paramsForDate = (RelativeLayout.LayoutParams) textViewDate.getLayoutParams();
                RelativeLayout.LayoutParams paramsForSurahReference = (RelativeLayout.LayoutParams) textViewBookmarkSurahRef.getLayoutParams();
                RelativeLayout.LayoutParams paramsForPageNumber = (RelativeLayout.LayoutParams) textViewBookmarkPage.getLayoutParams();
                RelativeLayout.LayoutParams paramsForCheckBox = (RelativeLayout.LayoutParams) checkBoxSelected.getLayoutParams();

                //Clear all right/left rules in order to allow changing them.
                clearRules(paramsForDate);
                clearRules(paramsForSurahReference);
                clearRules(paramsForPageNumber);
                clearRules(paramsForCheckBox);

                // Passing -1 to addRule is RelativeLayout.TRUE; here it pins the checkbox to the
                // right edge.
                paramsForCheckBox.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                // In selection mode, rows that show a checkbox put the surah reference to its
                // left. Every other row pins the reference to the right edge.
                if (selectionMode)
                {
                    if (assumeSelectMode)
                    {
                        paramsForSurahReference.addRule(RelativeLayout.LEFT_OF, checkBoxSelected.getId());
                    }
                    else
                    {
                        paramsForSurahReference.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                    }
                }
                else
                {
                    paramsForSurahReference.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                }

                // The date moves to the left edge and the page number sits just to its right, with
                // right padding of Units.scale(8.0) on the date between them.
                paramsForDate.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                paramsForPageNumber.addRule(RelativeLayout.RIGHT_OF, textViewDate.getId());
                textViewDate.setPadding(0, 0, (int) Units.scale(8.0), 0);
            }

            // Tag 0 marks a bookmark row, so the recycling check above treats it as reusable. That
            // check calls toString on the tag, which is why every row built here gets a tag.
            view.setTag(0);
            // Label entries never reach this lookup, because they were handled by the branch
            // above.
            final Surah surah = Surah.findSurahById(bookmarkEntry.getSurahNumber());

            // Entries without a bookmark supply verseId directly; the others take the id of the
            // bookmark's verse.
            final Verse verse = Verse.findById((int) (bookmarkEntry.bookmark == null ? bookmarkEntry.verseId : bookmarkEntry.bookmark.getVerse().getId()));

            final Language language = AppBootstrap.getAppLanguage();

            // Reference text is the localized surah name, a colon and the verse number, passed
            // whole through the app language's localize. For example, verse 5 gives "<name>:5"
            // before localization.
            textViewBookmarkSurahRef.setText(language.localize(surah.getLocalizedName() + ':' + (bookmarkEntry.bookmark == null ? bookmarkEntry.verseNumber : (int) bookmarkEntry.getVerse().getNumber())));
            textViewBookmarkSurahRef.setTypeface(UiUtils.getCustomFont(), Typeface.BOLD);
            textViewBookmarkSurahRef.setTextColor(Color.BLACK);

            final String pageNumberLocalized = language.localize(String.valueOf(bookmarkEntry.getPage()));
            textViewBookmarkPage.setText(Strings.Quran.PAGE.value() + " " + pageNumberLocalized);
            textViewBookmarkPage.setTextColor(BayanApplication.getColorById(R.color.gray));
            textViewBookmarkPage.setTypeface(UiUtils.getAltFont(), Typeface.BOLD);

            final String bookmarkDateText = bookmarkEntry.getDateText();
            RelativeLayout.LayoutParams pageNumberLayoutParams = (RelativeLayout.LayoutParams) textViewBookmarkPage.getLayoutParams();
            // Without a date, the page number takes the date's place at the edge: left in RTL,
            // right otherwise. Its rules relative to other views are removed, since an anchor of 0
            // clears a rule.
            if (StringUtils.isNullOrEmpty(bookmarkDateText))
            {
                textViewDate.setVisibility(View.GONE);

                if (rtl)
                {
                    pageNumberLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
                else
                {
                    pageNumberLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }

                pageNumberLayoutParams.addRule(RelativeLayout.LEFT_OF, 0);
                pageNumberLayoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
            }
            else
            {
                textViewDate.setText(bookmarkDateText);
                textViewDate.setTextColor(BayanApplication.getColorById(R.color.black));
                textViewDate.setTypeface(UiUtils.getCustomFont(), Typeface.BOLD);
                textViewDate.setVisibility(View.VISIBLE);
            }

            textViewBookmarkPage.setLayoutParams(pageNumberLayoutParams);

            RelativeLayout.LayoutParams verseTextsParam = (RelativeLayout.LayoutParams) textViewBookmarkContent.getLayoutParams();
            // The session-name tag shows only when the entry has a session and the all-sessions
            // setting is on. It is capped at half the screen width, and the verse text is laid out
            // to its left.
            if (session != null && UserSettings.getInstance().isNotesBookmarkAllSessions())
            {
                textViewBookmarkTag.setVisibility(View.VISIBLE);
                textViewBookmarkTag.setMaxWidth((int) (DimenUtils.getScreenWidth() / 2.0));
                textViewBookmarkTag.setText(session.getName());
                verseTextsParam.addRule(RelativeLayout.LEFT_OF, R.id.text_view_bookmark_tag);
                verseTextsParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            }
            else
            {
                // Otherwise the verse text reaches the right edge, and any tag text from a
                // recycled row is cleared.
                textViewBookmarkTag.setVisibility(View.GONE);
                textViewBookmarkTag.setText("");
                verseTextsParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                verseTextsParam.addRule(RelativeLayout.LEFT_OF, 0);
            }
            textViewBookmarkContent.setLayoutParams(verseTextsParam);

            textViewBookmarkContent.setTextColor(BayanApplication.getColorById(R.color.gray));
            textViewBookmarkContent.setText(verse.getText());
            textViewBookmarkContent.setTypeface(UiUtils.getAltFont(), Typeface.BOLD);
        }

        return view;
    }

    /**
     * Removes all four horizontal placement rules, since passing 0 as the anchor removes a rule in
     * RelativeLayout.
     */
    private static void clearRules(RelativeLayout.LayoutParams params)
    {
        params.addRule(RelativeLayout.LEFT_OF, 0);
        params.addRule(RelativeLayout.RIGHT_OF, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
    }
}
