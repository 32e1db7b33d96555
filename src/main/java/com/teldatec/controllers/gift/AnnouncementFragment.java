/*
 * Shows one announcement in a full-screen WebView. When the view is created and the device is
 * online, it shows a loading dialog and asks AnnouncementService for the URL, an Authorization
 * header and a user agent. It then loads the page through the inner client. That client closes the
 * dialog when the page finishes, or after a two-minute background wait, marks the announcement as
 * saved, copies the page title into the action bar and sends store links to the app store
 * launcher. The caller has to set the public announcement field before the view is created.
 */
package com.teldatec.controllers.gift;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.teldatec.controllers.activities.AnnouncementActivity;
import com.teldatec.intents.AppStoreLauncher;
import com.teldatec.quran.R;
import com.teldatec.ui.dialogs.AlertDialogs;

import io.bayan.android.util.DimenUtils;
import io.bayan.common.entity.Entity;
import io.bayan.common.util.Logger;
import io.bayan.common.util.StringUtils;
import io.bayan.quran.entity.Announcement;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.announcement.AnnouncementService;
import io.bayan.quran.webview.LinkFilterWebViewClient;

import java.net.URI;
import java.util.Map;
import java.util.TreeMap;

/**
 * Announcement full screen fragment.
 */
public final class AnnouncementFragment extends BaseFragment2 {
  /**
   * Must be assigned before onCreateView runs. When it is null, the fragment only logs an error
   * and leaves the WebView empty. onPageFinished also saves it.
   */
  public Announcement announcement;
  private AnnouncementActivity activity;
  private ViewGroup rootView;
  private WebView webView;

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    rootView = (ViewGroup) inflater.inflate(R.layout.fragment_announcement, null);

    activity = (AnnouncementActivity) getActivity();
    webView = (WebView) rootView.findViewById(R.id.web_view_announcement);

    // The WebView height is the screen height minus the toolbar's layout-params height, e.g. a
    // 1920-pixel screen with a 168-pixel toolbar gives 1752.
    final int height = (int) (DimenUtils.getScreenHeight() - activity.toolbar.getLayoutParams().height);
    webView.getLayoutParams().height = height;

    // With no connection, nothing is loaded and no dialog is shown, but the empty root view is
    // still returned.
    if (AlertDialogs.checkInternetConnection(activity)) {
      if (announcement == null) {
        Logger.error("announcement is null");
      } else {
        // This dialog is closed by AnnouncementWebViewClient, either in onPageFinished or by its
        // two-minute fallback thread.
        AlertDialogs.showProgressDialog(activity, Strings.Common.LOADING.value());

        final WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");

        final String url = AnnouncementService.getInstance().getAnnouncementUrl(announcement);
        if (StringUtils.isNullOrEmpty(url)) {
          Logger.error("announcement url is null or empty!");
        } else {
          // The Authorization header goes only with this loadUrl request, while the user agent set
          // on the settings applies to every request the WebView makes.
          final Map<String, String> additionalHeaders = new TreeMap<>();
          additionalHeaders
            .put("Authorization", AnnouncementService.getInstance().buildAuthorization());
          settings.setUserAgentString(AnnouncementService.getInstance().buildUserAgent());

          // The client is installed before loadUrl so the first page's start and finish events
          // reach it.
          webView.setWebViewClient(new AnnouncementWebViewClient());
          webView.loadUrl(url, additionalHeaders);
        }
      }
    }

    return rootView;
  }

  @Override
  public final void onResume() {
    super.onResume();
  }

  private final class AnnouncementWebViewClient extends LinkFilterWebViewClient {

    /**
     * Starts true and turns false in onPageFinished. Each fallback thread reads it after its wait.
     */
    private boolean pageLoading = true;

    public AnnouncementWebViewClient() {
    }

    @Override
    public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
      super.onPageStarted(view, url, favicon);

      // Dismiss the progress dialog if the page is still loading after two minutes.
      new Thread(new Runnable() {
        @Override
        public final void run() {
          try {
            // 2 × 60 × 1000 = 120000 ms. An interrupt only ends the wait early, and the
            // pageLoading check still runs. Each onPageStarted call starts its own thread.
            Thread.sleep(2 * 60 * 1000);
          } catch (InterruptedException e) {}

          // If the page has already finished, onPageFinished has closed the dialog and this thread
          // does nothing.
          if (pageLoading) {
            AlertDialogs.dismissProgressDialog();
          }
        }
      }).start();
    }

    @Override
    public final void onPageFinished(final WebView view, final String url) {
      // Cleared first so any fallback thread that is still sleeping skips its dismissal.
      pageLoading = false;

      announcement.save(Entity.EMPTY);

      final ActionBar actionBar = activity.getActionBar();
      // The action bar title becomes the loaded page's HTML title.
      actionBar.setTitle(view.getTitle());

      activity.runOnUiThread(new Runnable() {
        @Override
        public final void run() {
          AlertDialogs.dismissProgressDialog();
        }
      });
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String urlString) {
      final URI uri;
      try {
        // A string that URI.create rejects is reported as handled, so the WebView never navigates
        // to it.
        uri = URI.create(urlString);
      } catch (IllegalArgumentException e) {
        return true;
      }
      boolean isURLLoading;

      final boolean isOpeningPlayStore =
        (uri.getScheme().equals("store") && uri.getHost().equals("app"));

      if (isOpeningPlayStore) {
        isURLLoading = true;
        // Every slash is removed from the path, so /some.app.id becomes the app id some.app.id.
        final String appId = uri.getPath().replaceAll("\\/", "");
        AppStoreLauncher.getInstance().openInAppStore(activity, appId);
      } else {
        // Returning true stops the WebView from loading the URL itself. For all non-store links,
        // the parent decides.
        isURLLoading = super.shouldOverrideUrlLoading(view, urlString);
      }

      return isURLLoading;
    }
  }
}
