// Stand-in for Google Mobile Ads' AdListener: just the callback this app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
