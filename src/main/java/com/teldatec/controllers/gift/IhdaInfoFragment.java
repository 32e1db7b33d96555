/*
 * Shows one gift's share page in a WebView and offers a menu action to report a received gift. The
 * page loads only with a connection, a current user and a non-empty share URL, and it is requested
 * with a user id header, an authorization header and a user agent built by IhdaApi. A progress
 * dialog stays up until the page finishes or a two-minute timer runs out. The report item's
 * visibility depends on userIhda, the gift id and the user's decision, and it is recomputed after
 * a successful report. The public ihda and userIhda fields are read when the view and menu are
 * created.
 */
package com.teldatec.controllers.gift;

import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.teldatec.controllers.activities.IhdaBoxActivity;
import com.teldatec.quran.R;
import com.teldatec.ui.dialogs.AlertDialogs;

import io.bayan.common.api.ApiException;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.util.Logger;
import io.bayan.common.util.StringUtils;
import io.bayan.common.callback.VoidCallback;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.quran.entity.Ihda;
import io.bayan.quran.entity.InvitationResponse;
import io.bayan.quran.entity.UserIhda;
import io.bayan.quran.ihda.IhdaApi;
import io.bayan.quran.ihda.IhdaPurchaser;
import io.bayan.quran.ihda.UserIhdaReportCallback;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.analytics.ActionKey;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.service.analytics.ItemCategory;
import io.bayan.quran.service.billing.ErrorHandler;
import io.bayan.quran.user.User;
import io.bayan.quran.webview.LinkFilterWebViewClient;

import java.util.Map;
import java.util.TreeMap;

public final class IhdaInfoFragment extends Fragment {
    //Gifts with an id up to this number cannot be reported
    private static final Long LOCAL_ID_LIMIT = 1000L;
    private static final Long FALLBACK_LIMIT = 14L;
    private IhdaBoxActivity activity;
    private View rootView;
    private WebView webView;
    /**
     * Null until onCreateOptionsMenu runs, which is why hideReport checks it.
     */
    private MenuItem reportItem;

    //The gift to show and, for received gifts, its user entry
    public Ihda ihda;
    public UserIhda userIhda;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ihda_info, container, false);
        webView = (WebView) rootView.findViewById(R.id.web_view_ihda_info);
        activity = (IhdaBoxActivity) getActivity();
        // Without this the host would not call onCreateOptionsMenu, and the report item would
        // never exist.
        setHasOptionsMenu(true);

        // Offline, no page is loaded, but the view is still returned and the analytics call below
        // still runs.
        if (AlertDialogs.checkInternetConnection(activity)) {
            final User user = User.getCurrentUser();
            if (user == null) {
                Logger.error("Current user is null!");
            } else {
                final WebSettings webSettings = webView.getSettings();
                webSettings.setDefaultTextEncodingName("UTF-8");
                webSettings.setJavaScriptEnabled(true);

                final String url = IhdaApi.getInstance().getShareUrl(ihda);
                if (StringUtils.isNullOrEmpty(url)) {
                    Logger.error("Current url is null or empty!");
                } else {
                    // Sent with the request so the share page knows the user and the
                    // authorization.
                    Map<String, String> headers = new TreeMap<>();
                    headers.put("X-User-Id", String.valueOf(user.getId()));
                    headers.put("Authorization", IhdaApi.getInstance().buildAuthorization());

                    webSettings.setUserAgentString(IhdaApi.getInstance().buildUserAgent());

                    // Dismissed by InfoWebViewClient when the page finishes or the timer expires.
                    AlertDialogs.showProgressDialog(activity, Strings.Common.LOADING.value());
                    webView.setWebViewClient(new InfoWebViewClient());
                    webView.loadUrl(url, headers);
                    // Hardware layer on KitKat and later, software layer on older versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    } else {
                        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                }
            }
        }
        // Logged whether or not the page was loaded.
        AnalyticsLogger.logViewItemListSimple(ItemCategory.GIFT, AnalyticsListSource.GIFT_INFO);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            menu.clear();
        }
        // Inflated after clearing, so the menu holds only this fragment's items.
        inflater.inflate(R.menu.menu_ihda_info, menu);
        reportItem = menu.findItem(R.id.report_ihda);
        reportItem.setTitle(Strings.Common.REPORT.value());
        reportItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String title = Strings.Gift.REPORT_GIFT_TITLE.value();
                String message = Strings.Gift.REPORT_GIFT_MESSAGE.value();
                String positive = Strings.Common.REPORT.value();
                String negative = Strings.Common.CANCEL.value();

                // The report runs only after the user confirms; cancel does nothing.
                AlertDialogs.showDialogWithCallbacks(activity, title, message, positive, negative, new AlertDialogs.ButtonCallback() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        AnalyticsLogger.logTapItem(ActionKey.REPORT_GIFT, AnalyticsListSource.GIFT_INFO);
                        ThemeFactory.showProgress(Strings.Gift.REPORTING.value());

                        IhdaPurchaser purchaser = IhdaPurchaser.getInstance();

                        // The reported entry is the received userIhda, captured when the user
                        // confirms.
                        UserIhda ihda = userIhda;
                        VoidCallback callback = new VoidCallback() {
                            @Override
                            public void onSuccess() {
                                ThemeFactory.hideProgress();
                                TaskScheduler.runOnUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateReportVisibility();
                                    }
                                });
                            }

                            @Override
                            public void onError(Exception e) {
                                ThemeFactory.hideProgress();
                                Logger.errorException(e);
                                ErrorHandler.showError(activity, e);
                            }
                        };

                        // A missing user is routed into the same error callback as a failed
                        // request, so the user still sees an error.
                        User user = User.getCurrentUser();
                        if (user == null) {
                            ApiException apiException = ApiException.clientError("There isn't active user on this device.");
                            callback.onError(apiException);
                        } else {
                            // UserIhdaReportCallback is given both the purchaser and the local
                            // callback, so the UI callback runs after the purchaser has handled
                            // the result.
                            IhdaApi.getInstance().reportUserIhda(ihda, new UserIhdaReportCallback(purchaser, callback));
                        }
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                    }
                });
                return true;
            }
        });
        updateReportVisibility();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Sent gifts have no userIhda and never show the item; for example, a received gift with id
     * 1000 is hidden, while id 1001 is shown with ACCEPT, hidden with FLAG, and left unchanged by
     * any other decision.
     */
    private void updateReportVisibility() {
        if (userIhda == null) {
            hideReport();
        } else if (ihda != null && ihda.getId() <= LOCAL_ID_LIMIT) {
            hideReport();
        } else {
            InvitationResponse state = userIhda.getDecision();
            if (state == null) {
                hideReport();
            } else {
                if (state == InvitationResponse.ACCEPT && reportItem != null) {
                    reportItem.setVisible(true);
                } else if (state == InvitationResponse.FLAG && reportItem != null) {
                    reportItem.setVisible(false);
                }
            }
        }
    }

    private void hideReport() {
        if (reportItem != null) {
            reportItem.setVisible(false);
        }
    }

    private final class InfoWebViewClient extends LinkFilterWebViewClient {
        /**
         * Cleared when the page finishes; the timer thread reads it to decide whether to dismiss.
         */
        private boolean pageLoading = true;

        @Override
        public void onPageStarted(WebView webview, String url, Bitmap favicon) {
            super.onPageStarted(webview, url, favicon);

            // Timeout for showing progress
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Waits 120000 ms, two minutes, on its own thread; an interrupt only ends
                        // the wait early, and the dialog is then dismissed if the page is still
                        // loading.
                        Thread.sleep(120000);
                    } catch (InterruptedException e) {
                    }
                    if (pageLoading) {
                        AlertDialogs.dismissProgressDialog();
                    }
                }
            }).start();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Marks the load done and dismisses the progress through runOnUiThread.
            pageLoading = false;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialogs.dismissProgressDialog();
                }
            });
        }
    }
}
