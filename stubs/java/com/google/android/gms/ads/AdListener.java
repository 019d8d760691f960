// Stand-in for the AdMob SDK (play-services-ads is not served here): only the members the app calls.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
