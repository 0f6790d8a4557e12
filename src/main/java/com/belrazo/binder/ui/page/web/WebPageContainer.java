/*
 * Hosts a web view inside a binder page and shows one of three kinds of content for a presenter:
 * an HTML string read from a local file, a remote address, or a local document file. Each
 * constructor looks up the web view and progress layer and creates the presenter. Attaching to a
 * window first passes the BinderPage stored in the view tag to the presenter and then announces
 * the view. Detaching tells the presenter the view is gone, and onDestroy tears the web view down.
 */
package com.belrazo.binder.ui.page.web;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.page.layer.ActionLayer;
import com.belrazo.binder.ui.page.layer.EnhancedWebView;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class WebPageContainer extends PageContainer implements WebPageView {

    private static final String logTag = WebPageContainer.class.getSimpleName();

    /**
     * Looked up as an EnhancedWebView but held as a plain WebView; each of the three loading
     * methods skips the load when it is null.
     */
    private WebView webView;
    private ActionLayer progressIndicator;

    private WebPagePresenter presenter;
    private BinderPage binderPage;

    public WebPageContainer(Context context) {
        super(context);
        init();
    }

    public WebPageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WebPageContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The tag must be a BinderPage or null, since any other type fails the cast. The page is
        // handed over before onViewCreate, so the presenter is initialized when it first sees the
        // view.
        binderPage = (BinderPage) getTag();
        if (binderPage != null) {
            presenter.initialize(binderPage);
        }

        if (mPageControl != null) {
            mPageControl.showActionPanel();
        }

        presenter.onViewCreate(this);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Feeds each event to this container's own touch handling, then returns false so nothing
        // is intercepted and child views, including the web view, still receive the event.
        super.onTouchEvent(ev);
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The presenter object itself is kept, so a later attach reuses it with a fresh
        // onViewCreate call.
        presenter.onViewDestroy();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_web_page;
    }

    @Override
    public void showWebContent(String link, boolean isRemote) {
        // Content that is not remote is read from the file at link; remote content is loaded as an
        // address.
        if (!isRemote || TextUtils.isEmpty(link)) {
            try {
                String rawHtml = FileUtils.readFileToString(new File(link), "utf-8");
                if (rawHtml.length() > 0) {
                    // Content not starting with markup is wrapped in quotes: strip them,
                    // then unescape quotes and drop newlines
                    if (rawHtml.startsWith("<")) {
                        rawHtml = rawHtml.replaceAll("\\\"", "\"");
                        rawHtml = rawHtml.replaceAll("\\n", "");
                    } else {
                        // Example: a file holding "<p class=\"a\">x</p>" with its outer quotes
                        // loses the first and last characters, each backslash-quote becomes a
                        // quote and each literal backslash-n pair is dropped, giving <p
                        // class="a">x</p>.
                        rawHtml = rawHtml.substring(1, rawHtml.length() - 1);
                        rawHtml = rawHtml.replace("\\\"", "\"");
                        rawHtml = rawHtml.replace("\\n", "");
                    }

                    Log.d(logTag, "raw html: " + rawHtml);
                    if (webView != null) {
                        // A null base URL and null history URL load the string as a standalone
                        // page decoded as UTF-8.
                        webView.loadDataWithBaseURL(null, rawHtml, "text/html", "utf-8", null);
                    }
                }
            } catch (IOException e) {
                // A read failure only prints the stack trace, and the web view keeps whatever it
                // showed before.
                e.printStackTrace();
            }
        } else {
            String url = link.trim();
            if (!url.toLowerCase().startsWith("http://")
                    && !url.toLowerCase().startsWith("https://"))
                url = "http://" + url;

            if (webView != null) {
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public void showWebEmail(String link) {
        if (!TextUtils.isEmpty(link)) {
            Uri uri = Uri.parse(link);
            CookieSyncManager.createInstance(this.getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Cookies are accepted, session cookies from earlier loads are cleared, and the change
            // is synced before the page loads.
            cookieManager.removeSessionCookie();
            String cookieStr = null;
            if (cookieStr != null) {
                String[] cookiearray = cookieStr.split(";");
                for (int i = 0; i < cookiearray.length; i++) {
                    cookieManager.setCookie(uri.getHost(), cookiearray[i]);
                }
            }

            CookieSyncManager.getInstance().sync();
            if (webView != null) {
                webView.getSettings().setLoadsImagesAutomatically(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // From Lollipop on, compatibility mode lets a secure page load some insecure
                    // subresources such as images, which the platform default blocks.
                    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                }
                webView.loadUrl(uri.toString());
            }
        }
    }

    @Override
    public void showWebDoc(String link) {
        if (!TextUtils.isEmpty(link)) {
            try {
                // The whole file is read into memory through its file URI.
                String rawHtml = IOUtils.toString(new File(link).toURI());
                if (webView != null) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                    }
                    webView.loadData(rawHtml, "text/html; charset=UTF-8", null);

                }
            } catch (IOException e) {
                Log.e(logTag, "Error when loadWebDoc.", e);
            }

        }
    }

    @Override
    public void showProgress() {
        // Progress calls go straight to the ActionLayer found in init.
        progressIndicator.showProgress();
    }

    @Override
    public void hideProgress() {
        progressIndicator.hideProgress();
    }

    @Override
    public void setProgress(int current, int total) {
        progressIndicator.setProgress(current, total);
    }

    @Override
    public void showBackground(String localFile) {

    }

    /**
     * Runs from every constructor, so each instance gets one presenter that lives as long as the
     * view.
     */
    protected void init() {
        webView = (EnhancedWebView) findViewById(R.id.webview);
        progressIndicator = (ActionLayer) findViewById(R.id.indicator);

        presenter = new WebPagePresenterImpl();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // WebView expects to be out of the view hierarchy when destroy runs, so it is removed
            // from its parent first.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            // Loading stops, and scripts, history, drawn content and child views are cleared
            // before the native side is released.
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();

            try {
                // Any error from destroy is printed and swallowed so the rest of teardown still
                // finishes.
                webView.destroy();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }
}
