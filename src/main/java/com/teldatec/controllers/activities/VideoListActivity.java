/*
 * Shows the videos screen. onCreate registers a static instance and reads the signed-in user, the
 * video entitlements and billing availability into public flags for VideoListFragment. It then
 * attaches the fragment. onDestroy clears the instance, so getInstance returns null once the
 * screen is closed.
 */
package com.teldatec.controllers.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.teldatec.controllers.common.Titleable;
import com.teldatec.controllers.gift.VideoListFragment;
import com.teldatec.quran.R;

import io.bayan.quran.entity.EntitlementType;
import io.bayan.quran.entity.ProductFeature;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.billing.PlayStoreBilling;
import io.bayan.quran.user.AccessLimits;
import io.bayan.quran.user.User;

/**
 * The videos tab screen: hosts VideoListFragment and tells it what the user may do.
 */
public class VideoListActivity extends BaseActivity implements Titleable {

    /**
     * Set in onCreate and cleared in onDestroy; a second open screen replaces it.
     */
    private static VideoListActivity instance;

    /**
     * Rows show a play icon on the video image.
     */
    public boolean showPlayIcon = true;
    /**
     * Store purchases can be made (billing is set up).
     */
    public boolean storeAvailable;
    /**
     * The user's subscription gives access to videos.
     */
    public boolean subscriptionsLoaded;
    /**
     * A user is signed in.
     */
    public boolean userLoaded;

    private VideoListFragment fragment;

    /**
     * The live instance, or null while the screen is not open.
     */
    public static VideoListActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_toolbar_screen);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        userLoaded = User.getCurrentUser() != null;
        // Either the download or the stream entitlement of the VIDEOS feature is enough.
        subscriptionsLoaded = AccessLimits.canAccessFeature(ProductFeature.VIDEOS, EntitlementType.VIDEO_DOWNLOAD)
                || AccessLimits.canAccessFeature(ProductFeature.VIDEOS, EntitlementType.VIDEO_STREAM);
        // Billing counts as available when its singleton exists.
        storeAvailable = PlayStoreBilling.getInstance() != null;
        setTitle(Strings.Video.VIDEOS.value());
        fragment = new VideoListFragment();
        getFragmentManager().beginTransaction().replace(R.id.layout_fragment_content, fragment).commit();
    }

    @Override
    protected void onDestroy() {
        // Clears only if this is still the registered instance, so an older screen's destroy
        // cannot undo a newer screen's onCreate.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }
}
