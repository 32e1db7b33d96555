/*
 * Gets a web view from the registered component factory and wraps it in a ParamRequestView, which
 * it returns as a TooltipView.
 */
package io.bayan.quran.view;

import io.bayan.common.layout.linear.RemoteLoader;
import io.bayan.common.layout.linear.TooltipView;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.quran.view.request.ParamRequestView;

public final class WebViewFactoryProvider {
    public static TooltipView createWebViewFactory() {
        RemoteLoader webView = ServiceRegistry.services.getComponentFactory().createWebView();

        return new ParamRequestView(webView);
    }

}
