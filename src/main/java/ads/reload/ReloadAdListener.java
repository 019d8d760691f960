/*
 * Reloads the shared interstitial in AdManager with the stored request whenever an ad is closed,
 * so another ad is loading for the next show.
 */
package ads.reload;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class ReloadAdListener extends AdListener {
    public final AdRequest adRequest;

    public ReloadAdListener(AdManager.Listener listener, AdRequest adRequest) {
        super();
        this.adRequest = adRequest;
    }

    @Override
    public void onAdClosed() {
        AdManager.interstitial.loadAd(this.adRequest);
    }
}
