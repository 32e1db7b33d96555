/*
 * Renders one word-content book as a list row whose look depends on whether the book is active
 * and, if it is not, on a shared download state. Download progress, sizes and states, the last
 * bound view per book and the download-icon click listener live in static maps and fields keyed by
 * the book id cast to int. Callers update those through the static setters, then getView or
 * bindView redraws the row from them. Active books show only a selection checkbox; inactive ones
 * show a download icon, a progress arc, a spinner or size text, depending on their state.
 */
package com.teldatec.controllers.rows;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldatec.controllers.adapters.BookListAdapter;
import com.teldatec.controllers.adapters.ReciterSurahAdapter;
import com.teldatec.core.app.BayanQuranApplication;
import com.teldatec.core.images.BitmapLoader;
import com.teldatec.core.ui.UiUtils;
import com.teldatec.quran.R;
import com.teldatec.views.ProgressIndicator;

import io.bayan.android.app.BayanApplication;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.WordBook;
import io.bayan.quran.resource.Strings;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class WordBookRow implements RowItem {
    public final WordBook book;
    /**
     * Last view bound for each inactive book, shared by every row and exposed through getViews.
     */
    private static Map<Integer, View> views = new TreeMap<>();
    /**
     * Total size, downloaded size and percent progress per book are filled by the static setters
     * and read when a DOWNLOADING row is bound.
     */
    private static Map<Integer, Double> totalSizes = new TreeMap<>();
    /**
     * Books with no entry here are reported as NORMAL by getState.
     */
    private static Map<Integer, BookListAdapter.DownloadState> states = new TreeMap<>();
    private static Map<Integer, Double> downloadedSizes = new TreeMap<>();
    private static Map<Integer, Long> progresses = new TreeMap<>();
    /**
     * One listener shared by every download icon; bindView attaches whatever value is stored when
     * it runs, and the icon's tag carries the book id.
     */
    private static View.OnClickListener clickListener;
    private boolean selected;
    private final int rowIndex;

    public WordBookRow(WordBook book, int rowIndex) {
        this.book = book;
        this.rowIndex = rowIndex;
    }

    public static Map<Integer, View> getViews() {
        return views;
    }

    public static void setTotalSize(int id, double size) {
        totalSizes.put(id, size);
    }

    /**
     * A progress of -1 removes the book's progress, total and downloaded entries, so the
     * DOWNLOADING branch stops showing figures; the state entry is left as is. Any other value is
     * stored.
     */
    public static void setProgress(int id, long progress) {
        if (progress == -1L) {
            progresses.remove(id);
            totalSizes.remove(id);
            downloadedSizes.remove(id);
        } else {
            progresses.put(id, progress);
        }
    }

    public static void setDownloadedSize(int id, double size) {
        downloadedSizes.put(id, size);
    }

    /**
     * Returns 0 when no progress is recorded for the id.
     */
    public static long getProgress(int id) {
        return progresses.containsKey(id)
                ? progresses.get(id).longValue()
                : 0;
    }

    @Override
    public final int getViewType() {
        return ReciterSurahAdapter.ViewType.TYPE_HEADER - 1;
    }

    @SuppressLint("InflateParams")
    @Override
    public final View getView(LayoutInflater inflater, View convertView) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.row_word_content_list, null);
        }
        return bindView(view);
    }

    /**
     * Works on reused views, so each property that some state changes is set again here; otherwise
     * a recycled view would keep the look of the book it showed before.
     */
    public final View bindView(View view) {
        TextView textViewContentBookName = (TextView) view
                .findViewById(R.id.contentBookNameTextView);
        textViewContentBookName.setTypeface(UiUtils.getCustomFont());
        AppCompatCheckBox imageViewCheckWordContent = (AppCompatCheckBox) view
                .findViewById(R.id.imageViewCheckWordContent);
        ImageView dragHandle = (ImageView) view
                .findViewById(R.id.drag_handle);
        final ImageView imageViewDownloadWordContentBsce = (ImageView) view
                .findViewById(R.id.image_view_download_word_content_book);
        ProgressBar progressBar = (ProgressBar) view
                .findViewById(R.id.progressBar);
        TextView tvProgressIndicator = (TextView) view
                .findViewById(R.id.textViewDownloadedPercent);
        BitmapLoader.setImage(dragHandle, "vector_reorder");
        BitmapLoader.tintImage(dragHandle, BayanApplication.getColorById(R.color.gray));
        textViewContentBookName.setTextColor(BayanApplication.getColorById(R.color.colorPrimary));
        textViewContentBookName.setText(this.book.getName());
        textViewContentBookName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                UiUtils.getAdjustedWidth(R.dimen.word_info_window_width,
                        R.dimen.q_words_book_title_text_size));
        // The checkbox ignores taps; selection comes from setSelected and is only drawn here.
        imageViewCheckWordContent.setClickable(false);

        if (this.selected) {
            imageViewCheckWordContent.setChecked(true);
        } else {
            imageViewCheckWordContent.setChecked(false);
        }

        // Inactive books need a download, so their selection is cleared below and the checkbox is
        // hidden unless the state is INSTALLED.
        final boolean needsDownload = !this.book.isActive();
        view.setBackgroundResource(R.drawable.row_background_white_stroked);

        tvProgressIndicator.setVisibility(View.GONE);

        if (needsDownload) {
            imageViewDownloadWordContentBsce.setVisibility(View.VISIBLE);
            imageViewCheckWordContent.setVisibility(View.GONE);
            imageViewCheckWordContent.setChecked(false);
            this.selected = false;
            imageViewDownloadWordContentBsce
                    .setTag(this.book.getId());
            imageViewDownloadWordContentBsce.setClickable(true);
            UiUtils.tintDownloadIcon(imageViewDownloadWordContentBsce, false);
            imageViewDownloadWordContentBsce.setScaleType(ImageView.ScaleType.CENTER);
            progressBar.setVisibility(View.GONE);

            // Looks up the shared state by book id, which falls back to NORMAL.
            BookListAdapter.DownloadState state = getState((int) this.book
                    .getId());
            Logger.debug("download book status is %s", state.toString());
            if (state == BookListAdapter.DownloadState.NORMAL) {
                UiUtils.tintDownloadIcon(imageViewDownloadWordContentBsce, false);
                imageViewDownloadWordContentBsce.setScaleType(ImageView.ScaleType.CENTER);
            } else if (state == BookListAdapter.DownloadState.WAITING) {
                tvProgressIndicator.setVisibility(View.VISIBLE);
                tvProgressIndicator.setTypeface(UiUtils.getCustomFont());
                tvProgressIndicator.setText("");
                tvProgressIndicator.setTextColor(Color.GRAY);
                tvProgressIndicator.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                imageViewDownloadWordContentBsce.setVisibility(View.GONE);
                imageViewDownloadWordContentBsce.setClickable(false);
                imageViewCheckWordContent.setVisibility(View.GONE);
                imageViewCheckWordContent.setClickable(false);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setClickable(false);
            } else if (state == BookListAdapter.DownloadState.DOWNLOADING) {
                tvProgressIndicator.setVisibility(View.VISIBLE);
                tvProgressIndicator.setTextColor(Color.GRAY);
                // Figures appear only once progress has been recorded for the book. The total and
                // downloaded sizes are then unboxed without a check, so they must be recorded
                // whenever progress is.
                if (progresses.containsKey((int) this.book.getId())) {
                    imageViewDownloadWordContentBsce.setClickable(true);
                    double totalSize = totalSizes.get((int) this.book.getId());
                    double downloadedSize = downloadedSizes.get((int) this.book
                            .getId());
                    long progress = progresses.get((int) this.book.getId());
                    ProgressIndicator progressIndicator = null;

                    // If creating the indicator runs out of memory, the error goes to BitmapLoader
                    // and the icon keeps its current image; other exceptions are swallowed the
                    // same way.
                    try {
                        progressIndicator = new ProgressIndicator(imageViewDownloadWordContentBsce.getContext());
                    } catch (OutOfMemoryError e) {
                        BitmapLoader.handleOutOfMemory();
                    } catch (Exception e) {
                        // ignored
                    }

                    if (progressIndicator != null) {
                        progressIndicator.setFillColor(BayanQuranApplication
                                .getInstance()
                                .getResources()
                                .getColor(R.color.dark_green));
                    }
                    // Below 95 percent, the icon becomes a progress arc of progress*360/100
                    // degrees, so 50 gives 180. The text shows sizes with one decimal in English
                    // locale, for example 3.2/12.5 MB. At 95 or more, the row shows the processing
                    // label and the spinner instead of the icon.
                    if (progress < 95) {
                        if (progressIndicator != null) {
                            try {
                                progressIndicator.setNeedsStop(true);
                                progressIndicator
                                        .setPercentage((int) (progress * 360 / 100));
                                imageViewDownloadWordContentBsce
                                        .setImageDrawable(progressIndicator
                                                .getDrawable());
                            } catch (OutOfMemoryError e) {
                                BitmapLoader.handleOutOfMemory();
                            } catch (Exception e) {
                                // ignored
                            }
                        }

                        // Locale.ENGLISH keeps the decimal separator a dot on every device locale.
                        String formatedTotalSize = String.format(
                                Locale.ENGLISH, "%.1f", totalSize);
                        String formattedDownloaded = String.format(
                                Locale.ENGLISH, "%.1f", downloadedSize);

                        tvProgressIndicator.setTypeface(null);
                        tvProgressIndicator.setText(formattedDownloaded + "/"
                                + formatedTotalSize + " MB");
                        imageViewDownloadWordContentBsce.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else {
                        tvProgressIndicator.setTypeface(UiUtils
                                .getCustomFont());
                        tvProgressIndicator
                                .setText(Strings.Download.PROCESSING.value());
                        tvProgressIndicator.setGravity(Gravity.CENTER_VERTICAL
                                | Gravity.RIGHT);
                        imageViewDownloadWordContentBsce.setClickable(false);
                        imageViewDownloadWordContentBsce
                                .setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Runs for every inactive-book state, after the branch styling, so it sets the final
            // text size and a bold default typeface for the progress text.
            tvProgressIndicator.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    UiUtils.getAdjustedWidth(
                            R.dimen.content_books_list_window_width,
                            R.dimen.books_library_auther_text_size));
            tvProgressIndicator.setTypeface(null, Typeface.BOLD);

            // A book reported INSTALLED while still inactive shows a clickable checkbox instead of
            // download controls.
            if (state == BookListAdapter.DownloadState.INSTALLED) {
                progressBar.setVisibility(View.GONE);
                imageViewDownloadWordContentBsce.setVisibility(View.GONE);

                imageViewDownloadWordContentBsce.setClickable(false);
                imageViewCheckWordContent.setVisibility(View.VISIBLE);
                imageViewCheckWordContent.setClickable(true);
                tvProgressIndicator.setVisibility(View.GONE);
            }
            imageViewDownloadWordContentBsce
                    .setTag(this.book.getId());
            // Records this view as the current one for the book; getViews exposes it.
            views.put((int) this.book.getId(), view);
        } else {
            // Active books need no download controls, only the checkbox.
            imageViewDownloadWordContentBsce.setVisibility(View.GONE);
            tvProgressIndicator.setVisibility(View.GONE);
            imageViewCheckWordContent.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        // Attached on every bind, so a recycled icon also gets the current shared listener.
        imageViewDownloadWordContentBsce.setOnClickListener(clickListener);
        view.invalidate();
        return view;
    }

    public static void setClickListener(View.OnClickListener clickListener) {
        WordBookRow.clickListener = clickListener;
    }

    @Override
    public final void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }

    @Override
    public final boolean isSelected() {
        return this.selected;
    }

    public static void setState(int id,
            BookListAdapter.DownloadState state) {
        states.put(id, state);
    }

    /**
     * Defaults to NORMAL for ids with no recorded state.
     */
    public static BookListAdapter.DownloadState getState(int id) {
        return states.containsKey(id)
                ? states.get(id)
                : BookListAdapter.DownloadState.NORMAL;
    }

}
