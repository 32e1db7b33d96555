/*
 * Shows the gift start page with an introduction, a title, a tinted logo and a Send button, where
 * both the button and the logo open the gift maker for a paid gift. All view lookup, sizing and
 * text setup is deferred to a runnable posted on the window's decor view, so it runs after the
 * activity content has been laid out and its height can be read. On tablets that runnable also
 * caps the scroll view's width and height to the theme's limits. Until it runs, the button and
 * logo have no click listeners and their texts are unset.
 */
package com.teldatec.controllers.gift;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teldatec.controllers.activities.IhdaMakerActivity;
import com.teldatec.controllers.activities.IhdaStartActivity;
import com.teldatec.core.app.BayanQuranApplication;
import com.teldatec.core.images.BitmapLoader;
import com.teldatec.core.ui.UiUtils;
import com.teldatec.quran.R;

import io.bayan.android.app.BayanApplication;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.quran.device.Device;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.analytics.ActionKey;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.view.NoticeView;

public final class IhdaStartFragment extends Fragment {
    private IhdaStartActivity activity;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            switch (view.getId()) {
                case R.id.button_ihda_center_send_ihda:
                    // Only the Send button records a tap event; tapping the logo opens the maker
                    // without logging.
                    AnalyticsLogger.logTapItem(ActionKey.SEND_GIFT, AnalyticsListSource.GIFT_START);
                    openIhdaMaker();
                    return;
                case R.id.image_view_ihda_logo:
                    openIhdaMaker();
                    return;
                default:
                    return;
            }
        }
    };
    private View contentLayout;
    private ImageView logoView;
    private NoticeView noticeView;
    private ViewGroup noticeHolder;
    private Button sendButton;
    private ScrollView scrollView;
    private TextView titleTextView;
    private TextView supportTextView;
    private TextView introTextView;
    private View rootView;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.fragment_ihda_start, viewGroup, false);
        this.contentLayout = this.rootView.findViewById(R.id.layout_content);
        this.scrollView = (ScrollView) this.rootView.findViewById(R.id.scroll_view);
        this.activity = (IhdaStartActivity) getActivity();
        this.activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public final void run() {
                // Width is capped at the theme's maximum plus one left padding; for example, an
                // available width of 1200 with a maximum of 700 and padding of 16 gives min(1200,
                // 716) = 716.
                if (Device.isTablet()) {
                    View view = IhdaStartFragment.this.scrollView;
                    double availableWidth = IhdaStartFragment.this.activity.getAvailableWidth();
                    double padding = ThemeFactory.defaultPadding.left;
                    double maxWidth = ThemeFactory.maxWidth;
                    double min = Math.min(availableWidth, maxWidth + padding);
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.width = (int) min;
                        view.setLayoutParams(layoutParams);
                    }
                    View view2 = IhdaStartFragment.this.scrollView;
                    // The content view's height is only meaningful after layout, which is why this
                    // block is posted instead of run inline; the height is then capped at the
                    // theme's default height.
                    double contentHeight = IhdaStartFragment.this.activity.contentView.getHeight();
                    double maxHeight = ThemeFactory.defaultSize.getHeight();
                    double min2 = Math.min(contentHeight, maxHeight);
                    ViewGroup.LayoutParams layoutParams2 = view2.getLayoutParams();
                    if (layoutParams2 != null) {
                        layoutParams2.height = (int) min2;
                        view2.setLayoutParams(layoutParams2);
                    }
                }
                IhdaStartFragment.this.sendButton = (Button) IhdaStartFragment.this.rootView.findViewById(R.id.button_ihda_center_send_ihda);
                IhdaStartFragment.this.logoView = (ImageView) IhdaStartFragment.this.rootView.findViewById(R.id.image_view_ihda_logo);
                IhdaStartFragment.this.introTextView = (TextView) IhdaStartFragment.this.rootView.findViewById(R.id.text_view_ihda_introduction);
                IhdaStartFragment.this.titleTextView = (TextView) IhdaStartFragment.this.rootView.findViewById(R.id.text_view_gift_bayan_quran);
                IhdaStartFragment.this.supportTextView = (TextView) IhdaStartFragment.this.rootView.findViewById(R.id.text_view_ihda_support_throughout_ramadan);
                // The logo is drawn from a named vector resource and tinted with the primary
                // color.
                BitmapLoader.setImageTinted(IhdaStartFragment.this.logoView, "vector_gift_big", BayanApplication.getColorById(R.color.colorPrimary));
                IhdaStartFragment.this.sendButton.setOnClickListener(IhdaStartFragment.this.clickListener);
                IhdaStartFragment.this.logoView.setOnClickListener(IhdaStartFragment.this.clickListener);
                IhdaStartFragment.this.noticeHolder = (ViewGroup) IhdaStartFragment.this.rootView.findViewById(R.id.frame_layout_notice_view_holder);
                IhdaStartFragment.this.noticeView = null;
                // Loads the strings before the value() calls below read them.
                BayanQuranApplication.ensureStringsLoaded();
                IhdaStartFragment.this.introTextView.setText(Strings.Gift.GIFT_APP_MESSAGE.value());
                IhdaStartFragment.this.sendButton.setText(Strings.Gift.SEND.value());
                IhdaStartFragment.this.titleTextView.setText(Strings.Gift.GIFT_APP_TITLE.value());
            }
        });
        return this.rootView;
    }

    private void openIhdaMaker() {
        // Every path from this page starts the maker in PAID mode.
        UiUtils.startIhdaMaker(this.activity, IhdaMakerActivity.IhdaType.PAID);
    }
}
