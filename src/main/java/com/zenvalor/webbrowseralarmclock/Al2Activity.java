/*
 * Video ringing screen. Overriding layout() makes AlActivity's onCreate inflate activity_al2, so
 * the lock-screen window, time label and stop button all come from AlActivity. This class only
 * loads the saved video into the web view, with scripts on and playback allowed without a tap.
 */
package com.zenvalor.webbrowseralarmclock;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Ringing screen of the video alarm: plays the saved video ("youurl") and stops the alarm as
 * AlActivity does.
 */
public class Al2Activity extends AlActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = findViewById(R.id.webal2);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new FullscreenableChromeClient(this));

        // Falls back to a built-in id when no video has been saved.
        String youurl = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("youurl", "ALj5MKjy2BU");
        webView.loadUrl(getString(R.string.youwatch) + youurl);
    }

    @Override
    protected int layout() {
        return R.layout.activity_al2;
    }
}
