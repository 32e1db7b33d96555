/*
 * Lets the user pick a juz or a hizb from one ListView, swapping between two adapters when the tab
 * changes. Both lists are loaded once in onCreate. Using the optional "currentPageId", it
 * highlights the current page's hizb and the juz that contains it. mode records which list is
 * showing, so a tap reads its id from the matching list.
 */
package io.bayan.quran.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teldatec.components.popover.BasePopoverActivity;
import com.teldatec.controllers.adapters.HizbAdapter;
import com.teldatec.controllers.adapters.JuzListAdapter;
import com.teldatec.quran.R;

import io.bayan.quran.entity.Hizb;
import io.bayan.quran.entity.Juz;
import io.bayan.quran.entity.Page;
import io.bayan.quran.resource.Strings;

import java.util.List;

/**
 * The part popover: the juz list and the hizb list on two tabs. A tap returns the part's id as
 * "id" and its kind (a PartMode name) as "mode".
 */
public class PartListActivity extends BasePopoverActivity {

    public static final int REQUEST_CODE = 2202;

    public enum PartMode {
        PART_MODE, HIZB_MODE
    }

    private ListView listView;
    private List<Juz> juzs;
    private List<Hizb> hizbs;
    private JuzListAdapter juzAdapter;
    private HizbAdapter hizbAdapter;
    private PartMode mode = PartMode.PART_MODE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_part_list);
        listView = (ListView) findViewById(R.id.list_view_parts);

        juzs = Juz.getAllJuzs();
        hizbs = Hizb.getAllHizbs();
        juzAdapter = new JuzListAdapter(this, juzs);
        hizbAdapter = new HizbAdapter(this, hizbs);
        // -1 is passed when no page id is given; the code expects Page.findById to return null
        // then, so nothing gets highlighted.
        Page currentPage = Page.findById(data.getInt("currentPageId", -1));
        if (currentPage != null && currentPage.getHizb() != null) {
            Hizb currentHizb = currentPage.getHizb();
            // indexOf returns -1 when the hizb is not in the list.
            hizbAdapter.setSelectedPosition(hizbs.indexOf(currentHizb));
            // Keeps the last juz in list order whose hizb number is at or below the current one.
            // Example: with juz hizbs 1, 3, 5, 7 and a current hizb of 5, indexes 0, 1 and 2
            // match, so index 2 is selected.
            for (int i = 0; i < juzs.size(); i++) {
                if (juzs.get(i).getHizb() != null && juzs.get(i).getHizb().getNumber() <= currentHizb.getNumber()) {
                    juzAdapter.setSelectedIndex(i);
                }
            }
        }

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(Strings.Quran.JUZ.value()), true);
        tabLayout.addTab(tabLayout.newTab().setText(Strings.Quran.HIZB.value()));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showMode(tab.getPosition() == 0 ? PartMode.PART_MODE : PartMode.HIZB_MODE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes whichever list the adapter is showing, and mode always matches
                // that adapter because showMode sets both together.
                long partId = mode == PartMode.PART_MODE ? juzs.get(position).getId() : hizbs.get(position).getId();
                Intent result = new Intent();
                // The id is narrowed to int for the extra.
                result.putExtra("id", (int) partId);
                result.putExtra("mode", mode.name());
                setResult(RESULT_OK, result);
                finish();
            }
        });
        showMode(PartMode.PART_MODE);
    }

    /**
     * Sets mode and the adapter together, so clicks always read from the list that is on screen.
     */
    private void showMode(PartMode mode) {
        this.mode = mode;
        listView.setAdapter(mode == PartMode.PART_MODE ? juzAdapter : hizbAdapter);
    }
}
