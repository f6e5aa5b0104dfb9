/*
 * Bridges page JavaScript to the app. Once an instance is registered on a web view, the page can
 * call callSettingsActivity to show a toast and open AlActivity from the given activity.
 */
package com.zenvalor.webbrowseralarmclock;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

/**
 * Exposes methods to JavaScript running in the web view.
 */
public class WebViewInterface {
    private Activity mContext;
    private WebView mWebView;
    private final Handler handler = new Handler();

    public WebViewInterface(Activity s, WebView w) {
        mWebView = w;
        mContext = s;
    }

    /**
     * Only annotated public methods are visible to page scripts.
     */
    @JavascriptInterface
    public void callSettingsActivity(final String arg) {

        Toast toast = Toast.makeText(mContext, "settings in ...", Toast.LENGTH_LONG);
        toast.show();
        final Intent intent = new Intent(mContext, AlActivity.class);
        mContext.startActivity(intent);

    }


}
