// Stand-in for the Audience Network ad SDK (an ad service, not rebuilt here): the error a listener
// would get; this stand-in never reports one.
package com.facebook.ads;

public class AdError {
}
