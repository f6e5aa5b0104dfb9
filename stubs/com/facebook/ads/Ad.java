// Stand-in for the Audience Network ad SDK (an ad service, not rebuilt here).
package com.facebook.ads;

public interface Ad {
}
