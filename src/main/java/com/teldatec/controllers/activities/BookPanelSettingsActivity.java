package com.teldatec.controllers.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teldatec.components.popover.BasePopoverActivity;
import com.teldatec.core.ui.ContentBookPanel;
import com.teldatec.core.ui.UiUtils;
import com.teldatec.quran.R;

import io.bayan.quran.entity.VerseBook;
import io.bayan.quran.popover.PopoverLauncher;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.analytics.ActionKey;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.service.analytics.ColumnLayout;

/**
 * The book panel options: the text size, the bookstore, on a tablet the two columns and, for
 * books in a left-to-right script, the font.
 */
public class BookPanelSettingsActivity extends BasePopoverActivity {

    public static final int REQUEST_CODE = 2114;

    /**
     * True when a panel book is written left to right, so the font choice applies to it.
     */
    public static boolean hasExtraOptions() {
        return isLeftToRight(ContentBookPanel.getLeftBookId()) || isLeftToRight(ContentBookPanel.getRightBookId());
    }

    private static boolean isLeftToRight(int bookId) {
        VerseBook book = VerseBook.findById(bookId);
        return book != null && book.getLanguage() != null && !book.getLanguage().mRTL;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_panel_settings);

        ((TextView) findViewById(R.id.text_view_font_size)).setText(Strings.Font.SIZE.value());
        Button smaller = (Button) findViewById(R.id.button_font_size_decrease);
        smaller.setText("A-");
        smaller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentBookPanel.decreaseFontSize();
            }
        });
        Button larger = (Button) findViewById(R.id.button_font_size_increase);
        larger.setText("A+");
        larger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentBookPanel.increaseFontSize();
            }
        });

        Button store = (Button) findViewById(R.id.button_book_store);
        store.setText(Strings.Book.GET_MORE.value());
        store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logTapItem(ActionKey.BOOK_STORE, AnalyticsListSource.BOOK_PANEL);
                finish();
                PopoverLauncher.showVerseBooks(ContentBookPanel.getBookPanelView().findViewById(R.id.button_book_panel_settings), true);
            }
        });

        CheckBox twoColumns = (CheckBox) findViewById(R.id.check_box_two_columns);
        twoColumns.setVisibility(UiUtils.isTablet() ? View.VISIBLE : View.GONE);
        twoColumns.setText(Strings.Book.DUAL_COLUMNS.value());
        twoColumns.setChecked(getIntent().getBooleanExtra("multi_content", false));
        twoColumns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logTapItem(ActionKey.SHOW_TWO_BOOKS, AnalyticsListSource.BOOK_PANEL);
                ContentBookPanel.getBookPanelView().setContainerMode(((CheckBox) v).isChecked()
                        ? ColumnLayout.DUAL_COLUMN : ColumnLayout.SINGLE_COLUMN);
            }
        });

        RadioGroup fonts = (RadioGroup) findViewById(R.id.radio_group_fonts);
        if (!hasExtraOptions()) {
            fonts.setVisibility(View.GONE);
            return;
        }
        for (final ContentBookPanel.BookFont font : ContentBookPanel.BookFont.values()) {
            RadioButton button = new RadioButton(this);
            button.setText(font.mName);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContentBookPanel.applyFont(font);
                }
            });
            fonts.addView(button);
        }
    }
}
