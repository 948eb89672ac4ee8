// Stand-in for Google's mobile ads SDK, which is not served: its callbacks are never called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
