/*
 * Keeps a single static AdMob interstitial. load builds a new one from the app's unit id and one
 * request, and hands the listener and that same request to a ReloadAdListener. show displays the
 * ad only once it has finished loading.
 */
package ads.reload;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import wifipassword.manager.app.R;

/**
 * The AdMob interstitial. Its ReloadAdListener loads it again after each close.
 */
public class AdManager {
    public static InterstitialAd interstitial;

    public interface Listener {
    }

    public static void load(Context context, Listener listener) {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(context.getString(R.string.admob_interstitial_id));
        interstitial.setAdListener(new ReloadAdListener(listener, adRequest));
        interstitial.loadAd(adRequest);
    }

    public static void show() {
        // Before load has run, or while its request is still pending, show does nothing.
        if (interstitial != null && interstitial.isLoaded())
            interstitial.show();
    }
}
