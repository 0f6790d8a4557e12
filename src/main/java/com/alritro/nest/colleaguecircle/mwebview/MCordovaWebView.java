/*
 * Configures a WebView for light-app pages and forwards page events to one optional listener. Both
 * constructors run init, which turns on JavaScript, DOM storage and file access. It then installs
 * a WebViewClient that reports page start, page finish and each resource load, and a
 * WebChromeClient that reports the page title. The listener field is read at each event, so
 * setting or replacing it later takes effect from the next callback on; while it is null, events
 * are dropped.
 */
package com.alritro.nest.colleaguecircle.mwebview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view that shows a light app: JavaScript on, pages kept in the view, and each page's
 * start, end, title and resources told to a listener.
 */
public class MCordovaWebView extends WebView {

    /**
     * What happens to the pages of the web view.
     */
    public interface PageLoadURLChagceListener {
        /**
         * Called from onPageStarted with the URL that has just begun loading, before its content
         * or title arrive.
         */
        void onPageLoadUrlChagceListener(String url);

        void onPageLoadFinish(String url);

        void onTitleReceiver(String title);

        void onLoadResource(String url);
    }

    /**
     * One listener shared by both clients; null means no one is told of page events.
     */
    private PageLoadURLChagceListener pageListener;

    public MCordovaWebView(Context context) {
        super(context);
        init();
    }

    public MCordovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // This client is what produces the start, finish and resource reports; a later
        // setWebViewClient call on this view would replace it and silently stop them.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each callback calls super first and then tells the listener only if one is set,
                // so no event throws when none is registered.
                if (pageListener != null) {
                    pageListener.onPageLoadUrlChagceListener(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (pageListener != null) {
                    pageListener.onPageLoadFinish(url);
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if (pageListener != null) {
                    pageListener.onLoadResource(url);
                }
            }
        });
        // The title report comes from the chrome client, not the WebViewClient, so replacing the
        // chrome client stops only onTitleReceiver.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (pageListener != null) {
                    pageListener.onTitleReceiver(title);
                }
            }
        });
    }

    /**
     * Passing null stops all four reports without touching the installed clients.
     */
    public void setPageLoadUrlChagceListener(PageLoadURLChagceListener listener) {
        this.pageListener = listener;
    }
}
