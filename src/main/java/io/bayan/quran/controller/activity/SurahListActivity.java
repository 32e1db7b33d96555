/*
 * Lists every surah along with the juz it starts in, and highlights and scrolls to the surah the
 * current page begins with. Each surah is packed into a ResourceDescriptor: id holds its number,
 * name its localized name, and size the start juz. A tap returns that number.
 */
package io.bayan.quran.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teldatec.components.popover.BasePopoverActivity;
import com.teldatec.controllers.adapters.SurahListAdapter;
import com.teldatec.quran.R;
import com.teldatec.userdata.ResourceDescriptor;

import io.bayan.quran.entity.Juz;
import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.Surah;

import java.util.ArrayList;
import java.util.List;

/**
 * The surah popover: every surah with the juz it starts in; the current page's surah is
 * selected. A tap returns the surah's number as "id".
 */
public class SurahListActivity extends BasePopoverActivity {

    public static final int REQUEST_CODE = 2201;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surah_list);

        List<Juz> juzs = Juz.getAllJuzs();
        final List<ResourceDescriptor> surahs = new ArrayList<>();
        for (Surah surah : Surah.getAllSurahs()) {
            ResourceDescriptor descriptor = new ResourceDescriptor();
            descriptor.id = (int) surah.getNumber();
            descriptor.name = surah.getLocalizedName();
            // size is reused here to carry the start juz number to the adapter.
            descriptor.size = startJuz(juzs, surah);
            surahs.add(descriptor);
        }
        SurahListAdapter adapter = new SurahListAdapter(this, surahs);

        ListView listView = (ListView) findViewById(R.id.list_view_surahs);
        listView.setAdapter(adapter);
        Page currentPage = Page.findById(data.getInt("currentPageId", -1));
        if (currentPage != null && currentPage.getStartSurah() != null) {
            // Assumes the list is in surah-number order starting at 1, so surah n sits at index
            // n-1.
            int index = (int) currentPage.getStartSurah().getNumber() - 1;
            adapter.setSelectedIndex(index);
            listView.setSelection(index);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                // The surah number, not the list position, is returned.
                result.putExtra("id", surahs.get(position).id);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    /**
     * The number of the last juz that starts at or before the surah's first hizb.
     */
    private static int startJuz(List<Juz> juzs, Surah surah) {
        // A surah with no start hizb is treated as starting in hizb 1. Example: for a start hizb
        // of 4 and juzs 1, 2, 3 beginning at hizbs 1, 3, 5, juzs 1 and 2 match and the result is
        // 2.
        long surahHizb = surah.getStartHizb() == null ? 1 : surah.getStartHizb().getNumber();
        int result = 1;
        for (Juz juz : juzs) {
            if (juz.getHizb() != null && juz.getHizb().getNumber() <= surahHizb) {
                result = Math.max(result, (int) juz.getNumber());
            }
        }
        return result;
    }
}
