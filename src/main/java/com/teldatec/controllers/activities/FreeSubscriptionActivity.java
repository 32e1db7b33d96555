package com.teldatec.controllers.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.teldatec.controllers.common.Titleable;
import com.teldatec.controllers.gift.FreeSubscriptionFragment;
import com.teldatec.quran.R;

/**
 * The free subscriptions tab screen: hosts FreeSubscriptionFragment (send free gifts, share the app).
 */
public class FreeSubscriptionActivity extends BaseActivity implements Titleable {

    private static FreeSubscriptionActivity instance;

    public static final int REQUEST_CODE = 2105;

    /**
     * The root of the screen; the pages post their layout work to it.
     */
    public android.view.View rootLayout;

    private FreeSubscriptionFragment fragment;

    /**
     * The live instance, or null while the screen is not open.
     */
    public static FreeSubscriptionActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_tab_screen);

        rootLayout = findViewById(R.id.layout_fragment_content);
        fragment = new FreeSubscriptionFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment_content, fragment).commit();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void setTitle(String title) {
        // The fragment owns the toolbar.
        fragment.setTitle(title);
    }
}
