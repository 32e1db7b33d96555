package io.bayan.quran.view;

import io.bayan.common.layout.widget.WebPage;
import io.bayan.common.layout.widget.WebViewItem;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.quran.view.request.ParamRequestView;

/**
 * Builds a WebPage from whichever component factory is registered in ServiceRegistry.
 */
public final class WebViewFactoryProvider {
    public static WebPage createWebViewFactory() {
        WebViewItem webView = ServiceRegistry.services.getComponentFactory().createWebView();

        return new ParamRequestView(webView);
    }

}
