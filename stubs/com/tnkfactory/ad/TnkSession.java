// Stand-in for the Tnk ad SDK (an ad service, not rebuilt here): reports nothing and serves no ads.
package com.tnkfactory.ad;

import android.content.Context;

public class TnkSession {
    public static void actionCompleted(Context context) {
    }
}
