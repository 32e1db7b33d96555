package com.teldatec.controllers.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.teldatec.controllers.gift.IhdaMakerImageFragment;
import com.teldatec.controllers.gift.IhdaSuccessFragment;
import com.teldatec.controllers.gift.SendIhdaFragment;
import com.teldatec.core.ui.UiUtils;
import com.teldatec.quran.R;

import io.bayan.quran.ihda.IhdaManager;
import io.bayan.quran.resource.Strings;

/**
 * The gift maker: three pages shown one at a time - the gift image with its text, the details
 * (recipients, pack), and the success page. The pages drive it through the Next menu item.
 */
public class IhdaMakerActivity extends BaseActivity {

    public static final int requestCode = 2101;

    public enum IhdaType {
        FREE, PAID;

        public boolean isFree() {
            return this == FREE;
        }
    }

    /**
     * A page that reloads its content each time it is shown again.
     */
    public interface Refreshable {
        void refreshContent();
    }

    public IhdaManager draft;
    public IhdaMakerImageFragment firstPage;
    public IhdaType ihdaType;

    private Fragment[] pages;
    private int currentPage;
    private MenuItem nextMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ihda_maker);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(Strings.Gift.SEND.value());

        ihdaType = getIntent().getBooleanExtra("free_ihda_type", false) ? IhdaType.FREE : IhdaType.PAID;
        draft = new IhdaManager();
        firstPage = new IhdaMakerImageFragment();
        pages = new Fragment[]{firstPage, new SendIhdaFragment(), new IhdaSuccessFragment()};
        for (int i = 0; i < pages.length; i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag("ihda_page_" + i);
            if (restored != null) {
                pages[i] = restored;
            }
        }
        firstPage = (IhdaMakerImageFragment) pages[0];
    }

    /**
     * The first page sizes itself from the window's layout params, which the window has once it is
     * attached.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        showPage(currentPage);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        nextMenuItem = menu.add(Menu.NONE, R.id.next, Menu.NONE, Strings.Common.NEXT.value());
        nextMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    public MenuItem getNextMenuItem() {
        return nextMenuItem;
    }

    public void showNextPage() {
        if (currentPage < pages.length - 1) {
            showPage(currentPage + 1);
        }
    }

    /**
     * On the first page this closes the maker.
     */
    public void showPreviousPage() {
        if (currentPage == 0) {
            close();
        } else {
            showPage(currentPage - 1);
        }
    }

    public void close() {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void returnToBox() {
        UiUtils.openIhdaBox(this);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Pages are added once and then shown or hidden, so each keeps its state; a page shown again
     * reloads its content.
     */
    private void showPage(int index) {
        currentPage = index;
        Fragment page = pages[index];
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment other : pages) {
            if (other != page && other.isAdded()) {
                transaction.hide(other);
            }
        }
        if (page.isAdded()) {
            transaction.show(page);
        } else {
            transaction.add(R.id.layout_ihda_maker_pages, page, "ihda_page_" + index);
        }
        transaction.commitAllowingStateLoss();
        if (page.getView() != null && page instanceof Refreshable) {
            ((Refreshable) page).refreshContent();
        }
        invalidateOptionsMenu();
    }
}
