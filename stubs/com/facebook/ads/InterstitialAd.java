// Stand-in for the Audience Network ad SDK (an ad service, not rebuilt here): loading shows
// nothing and calls no listener, so show() is never reached through it.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    public void loadAd() {
    }

    public boolean show() {
        return false;
    }
}
