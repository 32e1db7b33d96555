package com.teldatec.components.popover;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.teldatec.controllers.activities.BaseActivity;

/**
 * Base of the popover windows. The caller passes a "data" bundle: the popover size (width,
 * height), the anchor view's screen rectangle (viewX, viewY, viewWidth, viewHeight), the theme and
 * the preferred direction, and whether the device is a handset. On a handset, or with FULL_SCREEN,
 * the popover fills the screen; otherwise it is placed above (UP) or below (DOWN) the anchor,
 * centred on it and kept inside the screen. "body_background_color" colours the content.
 */
public abstract class BasePopoverActivity extends BaseActivity {

    public enum PopoverTheme {
        POPOVER, BUBBLE, DIALOG
    }

    public enum PopoverDirection {
        UP, DOWN, FULL_SCREEN
    }

    protected Bundle data;
    protected PopoverTheme theme = PopoverTheme.POPOVER;
    protected PopoverDirection direction = PopoverDirection.UP;
    protected boolean handset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        data = getIntent().getBundleExtra("data");
        if (data == null) {
            data = new Bundle();
        }
        String themeName = data.getString("theme");
        if (themeName != null) {
            theme = PopoverTheme.valueOf(themeName);
        }
        String directionName = data.getString("preferredDirection");
        if (directionName != null) {
            direction = PopoverDirection.valueOf(directionName);
        }
        handset = data.getBoolean("handset", false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        placeWindow();
    }

    private void placeWindow() {
        Window window = getWindow();
        if (data.containsKey("body_background_color")) {
            findViewById(android.R.id.content).setBackgroundColor(data.getInt("body_background_color"));
        }
        if (data.getBoolean("has_status_bar", false)) {
            window.setStatusBarColor(data.getInt("status_bar_color", Color.BLACK));
        }
        if (handset || direction == PopoverDirection.FULL_SCREEN) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = Math.min(data.getInt("width", metrics.widthPixels), metrics.widthPixels);
        int height = Math.min(data.getInt("height", metrics.heightPixels), metrics.heightPixels);
        int viewX = data.getInt("viewX", (metrics.widthPixels - width) / 2);
        int viewY = data.getInt("viewY", metrics.heightPixels / 2);
        int viewWidth = data.getInt("viewWidth", 0);
        int viewHeight = data.getInt("viewHeight", 0);

        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.width = width;
        params.height = height;
        params.x = Math.max(0, Math.min(viewX + viewWidth / 2 - width / 2, metrics.widthPixels - width));
        int y = direction == PopoverDirection.UP ? viewY - height : viewY + viewHeight;
        params.y = Math.max(0, Math.min(y, metrics.heightPixels - height));
        if (theme == PopoverTheme.DIALOG) {
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.dimAmount = 0.4f;
        }
        window.setAttributes(params);
    }
}
