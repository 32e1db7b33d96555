/*
 * Keeps WebView navigation on one host. Returning false lets the WebView load the URL, which
 * happens only when the URL parses and its host matches the fixed string exactly. Null, empty,
 * malformed and other-host URLs are held back by returning true.
 */
package io.bayan.quran.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.bayan.common.util.StringUtils;

import java.net.URI;

public class LinkFilterWebViewClient extends WebViewClient {

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    if (StringUtils.isNullOrEmpty(url)) {
      return true;
    }
    try {
      return !"portal.example".equals(URI.create(url).getHost());
    } catch (IllegalArgumentException e) {
      return true;
    }
  }
}
