package com.teldatec.controllers.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.teldatec.controllers.common.Titleable;
import com.teldatec.controllers.gift.AthkarFragment;
import com.teldatec.quran.R;

/**
 * The Athkar tab screen: hosts AthkarFragment, which sets up its own toolbar.
 */
public class AthkarActivity extends BaseActivity implements Titleable {

    private static AthkarActivity instance;

    private AthkarFragment fragment;

    /**
     * The live instance, or null while the screen is not open.
     */
    public static AthkarActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_tab_screen);


        fragment = new AthkarFragment();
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
