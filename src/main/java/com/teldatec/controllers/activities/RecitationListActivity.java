/*
 * Hosts the recitation popover. onCreate reads the launch mode from data, computes the access
 * flags and attaches RecitationListFragment, which then calls into the public methods here. A tap
 * is checked by handleRecitationClick before selectRecitation or downloadRecitation reports back
 * through a VoidCallback. A long press swaps in the surah list of that recitation on the back
 * stack. canUse depends on accessGranted, so updateAccess must run before the first check; it runs
 * on create and after each purchase sync.
 */
package com.teldatec.controllers.activities;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.teldatec.components.popover.BasePopoverActivity;
import com.teldatec.controllers.adapters.RecitationAdapter;
import com.teldatec.controllers.gift.RecitationListFragment;
import com.teldatec.controllers.gift.RecitationSurahListFragment;
import com.teldatec.quran.R;

import io.bayan.common.callback.VoidCallback;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.mediaplayer.Recitation;
import io.bayan.quran.user.AccessLimits;
import io.bayan.quran.user.User;
import io.bayan.quran.user.UserSettings;

/**
 * The reciter popover: the list of recitations (pick one for the player), and, on a long press,
 * the surahs of one recitation to choose for download. The result carries "recitationId".
 */
public class RecitationListActivity extends BasePopoverActivity implements AdapterView.OnItemLongClickListener {

    public static final int REQUEST_CODE = 2103;

    /**
     * Mode 1 only picks a recitation: nothing is downloaded from the surah list.
     */
    public int mode;
    public boolean signedIn;
    /**
     * Only refreshAccessState sets this, and nothing here sets it back to false.
     */
    public boolean purchasesLoaded;
    /**
     * True when signed in with at least one recitation left; canUse then accepts every recitation.
     */
    public boolean accessGranted;
    /**
     * Fixed at creation: false in mode 1, true otherwise.
     */
    public boolean showDownloadButton;
    /**
     * Follows accessGranted after every updateAccess.
     */
    public boolean showQualitySwitch;

    public View rootView;
    public RecitationListFragment listFragment;
    public MenuItem downloadMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recitation_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        rootView = findViewById(R.id.layout_recitation_list_content);
        // data is inherited from BasePopoverActivity; a missing "mode" reads as 0, so downloads
        // are offered.
        mode = data.getInt("mode", 0);
        showDownloadButton = mode != 1;
        // Fills signedIn, accessGranted and showQualitySwitch for the current user before the list
        // is attached.
        updateAccess();

        listFragment = new RecitationListFragment();
        // Not added to the back stack, so the list stays the base entry that swapFragment(null)
        // pops back to.
        getFragmentManager().beginTransaction().replace(R.id.layout_recitation_list_content, listFragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        downloadMenuItem = menu.add(Menu.NONE, R.id.action_download_recitation, Menu.NONE, Strings.Download.DOWNLOAD.value());
        downloadMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Starts hidden; onListResumed hides it again, and its null check covers a resume before
        // the menu exists.
        downloadMenuItem.setVisible(false);
        return true;
    }

    /**
     * Called after a purchase sync: the purchases are known from then on.
     */
    public void refreshAccessState() {
        purchasesLoaded = true;
        updateAccess();
    }

    private void updateAccess() {
        User user = User.getCurrentUser();
        signedIn = user != null;
        // Example: signed in with 0 recitations remaining gives false; when signed out, the limit
        // is not queried at all.
        accessGranted = signedIn && AccessLimits.getInstance().getRemainingRecitations() > 0;
        showQualitySwitch = accessGranted;
    }

    public double getContentWidth() {
        // Pixel width of the content view; 0 before the first layout pass.
        return rootView.getWidth();
    }

    public void onListResumed() {
        setTitle(Strings.Recitation.RECITATIONS.value());
        if (downloadMenuItem != null) {
            downloadMenuItem.setVisible(false);
        }
    }

    /**
     * True when the tap is answered here instead of selecting: a recitation the user may not use
     * shows the access notice.
     */
    public boolean handleRecitationClick(Recitation recitation) {
        if (recitation == null) {
            // A null recitation is consumed here, so the caller never selects it.
            return true;
        }
        if (!canUse(recitation)) {
            listFragment.updateNotice(true);
            return true;
        }
        return false;
    }

    public void selectRecitation(Recitation recitation, VoidCallback callback) {
        // The settings call reports whether the choice was stored, and the callback is answered
        // synchronously either way.
        if (UserSettings.getInstance().setAudioPlayerSelectedRecitation(recitation)) {
            callback.onSuccess();
        } else {
            callback.onError(new IllegalStateException("The recitation could not be saved as selected"));
        }
    }

    /**
     * Checks that the recitation may be downloaded now (access and connection); the caller queues
     * the download on success.
     */
    public void downloadRecitation(Recitation recitation, VoidCallback callback) {
        // Access is checked before the connection, so a user without access gets the access error
        // even when offline.
        if (!canUse(recitation)) {
            callback.onError(new IllegalStateException("No access to download this recitation"));
        } else if (!AppBootstrap.checkInternetConnection()) {
            callback.onError(new IllegalStateException("No internet connection"));
        } else {
            callback.onSuccess();
        }
    }

    /**
     * Downloaded when the stored files reach the recitation's size (within 100 bytes).
     */
    public boolean isDownloaded(Recitation recitation) {
        double size = recitation.getQualitySize();
        // Example: a size of 5,000,000 with 4,999,950 stored differs by 50 and counts as
        // downloaded; a size of 0 never counts, whatever is stored.
        return size > 0 && Math.abs(size - recitation.getDownloadedSize()) < 100.0;
    }

    private boolean canUse(Recitation recitation) {
        User user = User.getCurrentUser();
        // Any one of these is enough: complete files, the general access flag, or a signed-in user
        // who owns the recitation's product.
        return isDownloaded(recitation) || accessGranted || (user != null && user.hasProduct(recitation.getProduct()));
    }

    /**
     * Shows the surahs of the recitation, or, with null, goes back to the recitation list.
     */
    public void swapFragment(Recitation recitation) {
        FragmentManager manager = getFragmentManager();
        if (recitation == null) {
            // Pops only when an entry exists, so the base list is never removed; onListResumed
            // sets the list title again.
            if (manager.getBackStackEntryCount() > 0) {
                manager.popBackStack();
            }
            return;
        }
        RecitationSurahListFragment fragment = new RecitationSurahListFragment();
        fragment.recitationId = (int) recitation.getId();
        // The back stack entry lets back or swapFragment(null) return to the list.
        manager.beginTransaction().replace(R.id.layout_recitation_list_content, fragment).addToBackStack(null).commit();
        setTitle(recitation.getLocalizedName());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed, so no surah list opens while editing
        // or in pick-only mode.
        if (RecitationAdapter.isEditing() || mode == 1) {
            return false;
        }
        // The row id is used as the recitation id; a null lookup result makes swapFragment pop
        // back instead.
        swapFragment(Recitation.findRecitation(id));
        return true;
    }
}
