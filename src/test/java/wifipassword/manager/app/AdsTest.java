/*
 * Checks the house-ad flow under Robolectric in a pt-BR locale: loading ads with the locale's
 * country, the interstitial's content, impression and click events, icon caching, theme
 * alternation, the AdMob fallback, and CheckService's install report after a restart. The @Before
 * step points AdServer at two ads and empties AdsStore's static state and LorveRa.mActivity, so
 * each test starts from the same state.
 */
package wifipassword.manager.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import activities.InterstitialActivity;

import adserver.AdServer;

import ads.core.AdsStore;
import ads.reload.AdManager;

import com.lorvera.LorveRa;

import events.CheckService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class AdsTest {
    /**
     * MAPS fills every field and uses theme 1; NOTES has an empty company and rating and uses
     * theme 0, for the hiding and alternation cases.
     */
    static final String MAPS = "{\"icon\":\"ic_router.png\",\"title\":\"Maps Pro\",\"company\":\"North Apps\",\"description\":\"Offline maps\","
            + "\"rating\":\"4.5\",\"downloads\":\"1M+\",\"packageName\":\"com.example.maps\",\"type\":\"0\",\"theme\":\"1\"}";
    static final String NOTES = "{\"icon\":\"ic_laptop.png\",\"title\":\"Notes\",\"company\":\"\",\"description\":\"Quick notes\","
            + "\"rating\":\"\",\"downloads\":\"10K+\",\"packageName\":\"com.example.notes\",\"type\":\"0\",\"theme\":\"0\"}";
    /**
     * Collects, in order, each value a close callback reports.
     */
    final List<Boolean> closes = new ArrayList<>();

    @Before
    public void adServer() throws Exception {
        AdServer.start();
        AdServer.received.clear();
        AdServer.ads = "[" + MAPS + "," + NOTES + "]";
        AdsStore.interstitialAds = new ArrayList<>();
        AdsStore.nextAd = 0;
        AdsStore.themes = null;
        AdsStore.isClosed = false;
        AdsStore.iconCache().clear();
        LorveRa.mActivity = null;
    }

    /**
     * True when one logged request contains every part; parts found only across different requests
     * do not count. With no parts, any logged request makes it true.
     */
    static boolean received(String... parts) {
        for (String request : AdServer.received) {
            boolean all = true;
            for (String part : parts)
                all &= request.contains(part);
            if (all)
                return true;
        }
        return false;
    }

    static MainActivity mainWithAds() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A size of two means handleAdsResponse has replaced the list with the server's answer.
        Phone.idleUntil(() -> AdsStore.interstitialAds.size() == 2);
        return main;
    }

    @Test
    public void initLoadsTheAdsWithTheLocaleCountry() throws Exception {
        mainWithAds();
        assertTrue(received("adserver.example /getAds", "userId=wifipassword.manager.app", "type=0"));
        // The pt-rBR qualifier gives the country code BR.
        assertEquals("BR", AdsStore.countryCode);
        assertEquals("Maps Pro", AdsStore.interstitialAds.get(0).title);
        assertEquals("BR", AdsStore.interstitialAds.get(1).countryCode);
        assertEquals("wifipassword.manager.app", AdsStore.interstitialAds.get(1).userId);
    }

    @Test
    public void interstitialShowsTheAdSendsAnImpressionAndReportsItsClose() throws Exception {
        MainActivity main = mainWithAds();
        // The product is not purchased, so the click starts the interstitial instead of the signal
        // screen.
        main.findViewById(R.id.btnSignal).performClick();
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), shown.getComponent().getClassName());

        InterstitialActivity ad = Robolectric.buildActivity(InterstitialActivity.class, shown).setup().get();
        View screen = ad.getWindow().getDecorView();
        assertEquals("Maps Pro", Phone.text(screen, R.id.tvAppTitle));
        assertEquals("North Apps", Phone.text(screen, R.id.tvAppCompany));
        assertEquals("Offline maps", Phone.text(screen, R.id.tvDescription));
        assertEquals("4.5", Phone.text(screen, R.id.tvRate));
        assertEquals("1M+", Phone.text(screen, R.id.tvDownloads));
        // The impression is sent asynchronously, hence the wait.
        Phone.idleUntil(() -> received("stats.example /putAnalytics", "event=impression", "packageName=com.example.maps", "countryCode=BR"));
        // The icon is downloaded, shown and kept in memory and in prefs.
        Phone.idleUntil(() -> screen.findViewById(R.id.cvIcon).getVisibility() == View.VISIBLE);
        assertTrue(AdsStore.iconCache().containsKey("ic_router.png"));
        SharedPreferences prefs = Phone.app().getSharedPreferences(Phone.app().getPackageName(), 0);
        // Prefs keeps the icon as text under its file name; handleAdsResponse Base64-decodes it
        // back into the cache on a later load.
        assertFalse(prefs.getString("ic_router.png", "").isEmpty());

        ad.findViewById(R.id.ivClose).performClick();
        assertTrue(ad.isFinishing());
        // The signal screen starts only after the close.
        assertEquals(WifiSignalActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // House ads were on, so AdMob's interstitial was not shown.
        assertTrue(AdManager.interstitial.isLoaded());
    }

    @Test
    public void withoutHouseAdsTheScreenOpensAndAdMobShowsAndReloads() throws Exception {
        // An empty array leaves no house ad to show.
        AdServer.ads = "[]";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This waits on the request itself, because the ad list is empty whether or not the answer
        // has arrived.
        Phone.idleUntil(() -> received("/getAds"));
        main.findViewById(R.id.btnScanner).performClick();
        assertEquals(WifiScannerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Shown, closed, and loaded again for the next time.
        assertTrue(AdManager.interstitial.isLoaded());

        LorveRa.showInterstitial(closes::add);
        // Called directly with no house ad, showInterstitial reports true right away.
        assertEquals(true, closes.get(0));
    }

    @Test
    public void themeZeroAlternatesAndEmptyFieldsHide() throws Exception {
        // Loads NOTES directly without the server, so each interstitial below shows it.
        AdsStore.handleAdsResponse(Phone.app(), "BR", "user", "[" + NOTES + "]");
        AdsStore.callback = closes::add;
        int[] backgrounds = new int[2];
        for (int i = 0; i < 2; i++) {
            InterstitialActivity ad = Robolectric.buildActivity(InterstitialActivity.class).setup().get();
            backgrounds[i] = ((ColorDrawable) ad.findViewById(R.id.llAd).getBackground()).getColor();
            assertEquals(View.GONE, ad.findViewById(R.id.tvAppCompany).getVisibility());
            // The empty company and rating hide their views, and llMidBar with them.
            assertEquals(View.GONE, ad.findViewById(R.id.llMidBar).getVisibility());
            ad.onBackPressed();
            assertTrue(ad.isFinishing());
        }
        // With themes reset to null, theme 0 shows white the first time and dark the next.
        assertEquals(Phone.app().getColor(R.color.gap_white_1001), backgrounds[0]);
        assertEquals(Phone.app().getColor(R.color.gap_black_light_1001), backgrounds[1]);
        // Each back press reported false to the callback.
        assertEquals(List.of(false, false), closes);

        InterstitialActivity ad = Robolectric.buildActivity(InterstitialActivity.class).setup().get();
        ad.findViewById(R.id.ivInfo).performClick();
        // Idling the main looper runs the work posted by the click before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void installClickSendsAClickAndStartsTheInstallCheck() throws Exception {
        AdsStore.handleAdsResponse(Phone.app(), "BR", "user", "[" + MAPS + "]");
        AdsStore.callback = closes::add;
        InterstitialActivity ad = Robolectric.buildActivity(InterstitialActivity.class).setup().get();
        ad.findViewById(R.id.tvInstall).performClick();
        Phone.idleUntil(ad::isFinishing);
        Intent check = shadowOf(Phone.app()).getNextStartedService();
        assertEquals(CheckService.class.getName(), check.getComponent().getClassName());
        assertEquals("com.example.maps", check.getStringExtra("package_name"));
        assertEquals("user", check.getStringExtra("user_id"));
        Phone.idleUntil(() -> received("stats.example /putAnalytics", "event=click", "packageName=com.example.maps", "userId=user"));
    }

    @Test
    public void checkServiceReportsTheInstallAfterARestart() throws Exception {
        Intent start = new Intent(Phone.app(), CheckService.class)
                .putExtra("user_id", "u1").putExtra("package_name", "com.example.maps")
                .putExtra("country_code", "BR").putExtra("ad_type", "0");
        // Delivering the start intent makes the service save the ad type to prefs, as the wait
        // below shows.
        ServiceController<CheckService> first = Robolectric.buildService(CheckService.class, start).create().startCommand(0, 1);
        SharedPreferences prefs = Phone.app().getSharedPreferences(Phone.app().getPackageName(), 0);
        Phone.idleUntil(() -> prefs.getString("gap_ad_type_service", "").equals("0"));

        // The process dies; the system restarts the sticky service with a null intent.
        first.destroy();
        // Blanking the static fields is like a new process, so the restarted service can get the
        // values only from prefs.
        CheckService.userId = CheckService.packageName = CheckService.countryCode = CheckService.adType = "";
        CheckService service = Robolectric.buildService(CheckService.class).create().get();
        service.onStartCommand(null, 0, 2);

        // For five seconds the package is not installed, so the service keeps running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(shadowOf(service).isStoppedBySelf());
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.maps";
        shadowOf(Phone.app().getPackageManager()).installPackage(installed);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Every value in the report, such as userId=u1, came through the restart even though the
        // statics were blanked.
        Phone.idleUntil(() -> received("adserver.example /putAnalytics", "event=install", "userId=u1", "packageName=com.example.maps", "countryCode=BR", "type=0"));
    }
}
