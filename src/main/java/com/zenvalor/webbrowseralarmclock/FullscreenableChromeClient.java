package com.zenvalor.webbrowseralarmclock;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/** Chrome client that shows a web view's custom view (e.g. video) fullscreen over the activity. */
public class FullscreenableChromeClient extends WebChromeClient {
    /**
     * One instance is shared by the holder and the custom view so that each fills its parent.
     * Nothing changes it after creation.
     */
    private static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS =
            new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
    private Activity mActivity = null;
    private FrameLayout mFullscreenContainer;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private View mCustomView;
    private int mOriginalOrientation;

    /** Construct a Chrome Client for a specified activity. */
    public FullscreenableChromeClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // We can build a custom view for API level 14 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // If a view already exists then immediately terminate the new one
            if (mCustomView != null) {
                // Only one custom view is shown at a time. A second request is dismissed at once
                // so its caller is not left waiting for a hide.
                callback.onCustomViewHidden();
                return;
            }

            // 1. Stash the current orientation
            mOriginalOrientation = mActivity.getRequestedOrientation();

            // 2. Add the custom view to the view hierarchy
            FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
            // The holder paints black behind the custom view and consumes every touch, so the page
            // underneath gets none.
            mFullscreenContainer = new FullscreenHolder(mActivity);
            mFullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
            decor.addView(mFullscreenContainer, COVER_SCREEN_PARAMS);

            // 3. Stash the custom view and enter fullscreen mode
            mCustomView = view;
            // Runs after mCustomView is assigned. Only the window's FLAG_FULLSCREEN bit is
            // changed.
            setFullscreen(true);

            // 4. Stash the custom view callback
            mCustomViewCallback = callback;
        }
        // Below API 14 nothing is added and mCustomView stays null, so a later onHideCustomView
        // returns early.
        super.onShowCustomView(view, callback);
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation,
                                 WebChromeClient.CustomViewCallback callback) {
        // The requested orientation is ignored. The current one is still stashed and restored on
        // hide.
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        // Handles a hide with no matching show, or a second hide, by doing nothing.
        if (mCustomView == null) {
            return;
        }

        // 1. Remove the custom view
        setFullscreen(false);
        FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
        decor.removeView(mFullscreenContainer);
        mFullscreenContainer = null;
        mCustomView = null;

        // 2. Notify that the custom view is hidden
        mCustomViewCallback.onCustomViewHidden();

        // 3. Restore the orientation
        mActivity.setRequestedOrientation(mOriginalOrientation);
    }

    /**
     * Masks only FLAG_FULLSCREEN, so the window's other flags are kept as they are.
     */
    private void setFullscreen(boolean enabled) {
        Window win = mActivity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if (enabled) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;

            if (mCustomView != null) {
                mCustomView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
        win.setAttributes(winParams);
    }

    /** Class that holds the custom fullscreen view. */
    private static class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Context context) {
            super(context);
            setBackgroundColor(ContextCompat.getColor(context, android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            // Consuming every touch stops events from reaching views behind the fullscreen
            // container.
            return true;
        }
    }
}
