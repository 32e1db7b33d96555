/*
 * Runs the verse search popover. The field's editor action trims the text and calls search, which
 * queries VerseSearcher on a background thread and posts the hits to the UI thread. The results
 * list is shared with SearchResultAdapter, so it changes only on the UI thread, followed by
 * notifyDataSetChanged. Tapping a row returns that result's verse id with RESULT_OK and closes the
 * popover.
 */
package com.teldatec.controllers.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teldatec.components.popover.BasePopoverActivity;
import com.teldatec.controllers.adapters.SearchResultAdapter;
import com.teldatec.core.services.VerseSearcher;
import com.teldatec.quran.R;
import com.teldatec.userdata.SearchResult;

import io.bayan.common.thread.TaskScheduler;
import io.bayan.quran.resource.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The verse search popover: the typed text is searched in the verse books; a tapped result
 * returns its "verseId".
 */
public class SearchActivity extends BasePopoverActivity {

    public static final int REQUEST_CODE = 2110;

    /**
     * This is the same list object the adapter shows; it is refilled in place and never
     * reassigned.
     */
    private final List<SearchResult> results = new ArrayList<>();
    private SearchResultAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        final EditText searchInput = (EditText) findViewById(R.id.edit_text_search);
        searchInput.setHint(Strings.Common.SEARCH.value());
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setSingleLine(true);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Every editor action triggers a search, not only the search key; returning true
                // marks the action as handled.
                search(searchInput.getText().toString().trim());
                return true;
            }
        });

        adapter = new SearchResultAdapter(this, results);
        ListView listView = (ListView) findViewById(R.id.list_view_search_results);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                // position indexes results directly, because the adapter displays that same list.
                result.putExtra("verseId", results.get(position).getVerseId());
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    private void search(final String text) {
        // Empty input, including text that trims to empty, keeps the previous results.
        if (text.isEmpty()) {
            return;
        }
        TaskScheduler.runOnBackground(new Runnable() {
            @Override
            public void run() {
                final List<SearchResult> found = VerseSearcher.search(text, new AtomicInteger());
                TaskScheduler.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // clear and addAll keep the adapter's reference valid; the change and the
                        // notify happen together on the UI thread.
                        results.clear();
                        results.addAll(found);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
}
