/*
 * Shows a WebView in a layout that also holds an offline message, an offline icon and a loading
 * spinner, and loads either a URL with headers or an HTML string. Each load stores its completion
 * in a shared field. When the load reaches the WebView, it installs a fresh PageLoadClient that
 * registers itself as the active client. That client reports success when the page finishes, or a
 * timeout after two minutes if the page is still loading and no newer load has replaced it.
 */
package io.bayan.quran.view.component;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldatec.core.images.BitmapLoader;
import com.teldatec.quran.R;

import io.bayan.android.app.BayanApplication;
import io.bayan.android.util.NetworkUtils;
import io.bayan.android.util.view.ViewUtils;
import io.bayan.common.errors.FailureException;
import io.bayan.common.graphics.Color2;
import io.bayan.common.layout.linear.RemoteLoader;
import io.bayan.common.util.Logger;
import io.bayan.common.util.MapUtils;
import io.bayan.common.util.StringUtils;
import io.bayan.common.callback.VoidCallback;
import io.bayan.quran.resource.Strings;

import java.net.MalformedURLException;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public final class WebContentView extends BasePresenter implements RemoteLoader {
    WebView webView;
    private boolean progressEnabled = true;
    private ImageView noInternetIcon;

    private ProgressBar progressBar;
    private TextView noInternetText;


    /**
     * Returns the root layout, not the WebView.
     */
    @Override
    public Object getData() {
        return (ViewGroup) super.getView();
    }

    /**
     * Every child is looked up by id in the root layout, so the layout must contain all four. The
     * spinner is tinted pine green once here.
     */
    public WebContentView(ViewGroup view) {
        super(view);
        webView     = (WebView) ((ViewGroup) super.getView()).findViewById(R.id.web_view);
        noInternetText = (TextView) ((ViewGroup) super.getView()).findViewById(R.id.text_view_no_internet_connection);
        noInternetIcon = (ImageView) ((ViewGroup) super.getView()).findViewById(R.id.image_view_no_internet_connection);
        progressBar = (ProgressBar) ((ViewGroup) super.getView()).findViewById(R.id.progress_bar_loading);
        progressBar.getIndeterminateDrawable().setColorFilter(ViewUtils.toColorInt(Color2.PINE_GREEN), PorterDuff.Mode.SRC_IN);
        refreshStrings();
    }

    /**
     * Switches between the page and the offline message. Hiding the page also hides the spinner
     * and turns both the icon and the message text grey.
     */
    void setContentVisible(boolean visible) {
        webView.setVisibility(visible ? View.VISIBLE : View.GONE);
        noInternetText.setVisibility(visible ? View.GONE : View.VISIBLE);
        noInternetIcon.setVisibility(visible ? View.GONE : View.VISIBLE);
        if (!visible) {
            progressBar.setVisibility(View.GONE);
        }

        if (!visible) {
            Drawable drawable = noInternetIcon.getDrawable();
            drawable = BitmapLoader.tintDrawable(drawable, Color.GRAY);
            noInternetIcon.setImageDrawable(drawable);
            noInternetText.setTextColor(Color.GRAY);
        }
    }

    /**
     * Changes the spinner only while progressEnabled is set.
     */
    void setLoading(boolean loadingState) {
        if (progressEnabled) {
            progressBar.setVisibility(loadingState ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Holds the completion of the most recent load. Page clients read it when they finish or time
     * out, so they report to whichever load set it last.
     */
    VoidCallback callback;

    /** The page client installed by the latest load. */
    private PageLoadClient activeClient;

    public void refreshStrings() {
        noInternetText.setText(Strings.System.INTERNET_OFF_MESSAGE.value());
    }

    /**
     * Has three outcomes. An empty URL reports MalformedURLException without touching the page. No
     * network shows the offline message and reports FailureException. Otherwise the load is posted
     * to the WebView's thread. Both error paths call back synchronously on the calling thread.
     */
    @Override
    public void load(final String url, final Map<String, String> headers, VoidCallback completion) {
        callback = completion;

        if (StringUtils.isNullOrEmpty(url)) {
            Logger.error("Current url is null or empty!");
            setLoading(false);

            if (callback != null) {
                callback.onError(new MalformedURLException());
            }
        } else if (!NetworkUtils.isNetworkConnected(BayanApplication.getInstance().getCurrentActivity())) {
            setContentVisible(false);

            if (callback != null) {
                callback.onError(new FailureException());
            }
        } else {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    setContentVisible(true);

                    WebSettings webSettings = webView.getSettings();
                    webSettings.setDefaultTextEncodingName("UTF-8");

                    // A User-Agent header also goes into the WebView settings, so it applies
                    // beyond this request. The headers are still sent with the main request.
                    if (MapUtils.isNotEmpty(headers)) {
                        if (headers.containsKey("User-Agent")) {
                            String agent = headers.get("User-Agent");
                            webSettings.setUserAgentString(agent);
                        }
                    }

                    setLoading(true);
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    // Constructing the client makes it the active one, so a timeout watcher from
                    // an earlier load stays silent.
                    webView.setWebViewClient(new PageLoadClient());
                    webView.loadUrl(url, headers);
                }
            });
        }
    }

    /**
     * Skips the URL and network checks. Relative references in the HTML resolve against the asset
     * fonts folder given as the base URL.
     */
    @Override
    public void load(final String html, VoidCallback completion) {
        callback = completion;
        webView.post(new Runnable() {
            @Override
            public void run() {
                setContentVisible(true);
                setLoading(true);

                WebSettings webSettings = webView.getSettings();
                webSettings.setDefaultTextEncodingName("UTF-8");
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                webView.setWebViewClient(new PageLoadClient());
                webView.loadDataWithBaseURL("file:///android_asset/fonts/", html, "text/html", "UTF-8", null);
            }
        });
    }

    /**
     * Tracks a single load. onPageFinished clears pageLoading, and a watcher thread reports a
     * timeout if the flag is still set and this is still the latest client when its wait ends.
     */
    private final class PageLoadClient extends WebViewClient {
        private boolean pageLoading = true;

        public PageLoadClient() {
            super();
            activeClient = this;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Each onPageStarted call starts its own watcher thread. An interrupt only logs and
            // cuts the wait short; the same check still runs afterwards.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //timeout set to 2min
                        Thread.sleep(120000);
                    } catch (InterruptedException e) {
                        Logger.errorException(e);
                    }

                    // The check runs on the WebView's thread, where it reads both the flag and the
                    // active client.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (pageLoading && activeClient == PageLoadClient.this) {
                                setLoading(false);
                                if (callback != null) {
                                    callback.onError(new TimeoutException());
                                }
                            }
                        }
                    });
                }
            });
            thread.start();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Cleared before posting, so a watcher whose check runs after this point reports no
            // timeout.
            pageLoading = false;
            // Success runs on the current activity's UI thread: it hides the spinner, calls the
            // completion, then redraws the WebView 500 ms later.
            BayanApplication.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setLoading(false);
                    if (callback != null) {
                        callback.onSuccess();
                    }

                    if (webView != null) {
                        webView.postInvalidateDelayed(500);
                    }
                }
            });
        }
    }
}
