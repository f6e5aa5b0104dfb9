// Stand-in for the Audience Network ad SDK (an ad service, not rebuilt here): an empty view that
// its container can hold. Loading shows nothing and calls no listener, and the view measures to
// nothing, so it takes no room from the page.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
