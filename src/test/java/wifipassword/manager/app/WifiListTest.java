/*
 * Checks the main Wi-Fi list screen against four scanned networks, of which Home is both connected
 * and saved. The @Before method fixes the connection, scan results and saved configuration for
 * every test. shown reads the adapter's display list, and row binds a list row through Phone.row.
 * The tests cover the permission-gated first load, the adding of an open network, filtering by
 * typed text, sorting by the radio choice and keeping that choice across launches, and a purchase
 * flag that leaves the ad fields unset.
 */
package wifipassword.manager.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.view.View;
import android.widget.RadioGroup;

import ads.reload.AdManager;

import com.lorvera.LorveRa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import object.WifiObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;

import devices.WifiListAdapter;

@RunWith(RobolectricTestRunner.class)
public class WifiListTest {

    @Before
    public void scanResults() throws Exception {
        Phone.connect("Home", -40, 72, "127.0.0.5");
        // Signals of -40, -70, -60 and -80 dBm give the proximity order Home, Office, Cafe, Old;
        // Cafe's bare [ESS] is the only network with no security.
        shadowOf(Phone.wifi()).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Home", "aa:bb:cc:00:00:01", "[WPA-PSK-CCMP][WPA2-PSK-CCMP]", -40, 2437),
                ShadowScanResult.newInstance("Cafe", "aa:bb:cc:00:00:02", "[ESS]", -70, 2412),
                ShadowScanResult.newInstance("Office", "aa:bb:cc:00:00:03", "[WEP]", -60, 5180),
                ShadowScanResult.newInstance("Old", "aa:bb:cc:00:00:04", "[WPA-PSK]", -80, 2462)));
        // Home is saved in the quoted form WifiConfiguration uses for SSIDs.
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"Home\"";
        Phone.wifi().addNetwork(saved);
    }

    static List<String> shown(WifiListAdapter adapter) {
        List<String> ssids = new ArrayList<>();
        for (WifiObject wifi : adapter.displayList)
            ssids.add(wifi.ssid);
        return ssids;
    }

    static View row(MainActivity activity, int position) {
        return Phone.row(activity.findViewById(R.id.rvWifi), position);
    }

    @Test
    public void listsTheScanOnceLocationIsGrantedAndSavesOpenNetworks() {
        // Denied before the activity is built, so the first load must show nothing and ask for the
        // permission.
        shadowOf(Phone.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, activity.wifiAdapter.getItemCount());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(Phone.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric does not answer the request itself, so after granting, the callback is
        // called by hand with request code 1.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});

        View screen = activity.getWindow().getDecorView();
        assertEquals("4 Wi-Fi networks", Phone.text(screen, R.id.tvCount));
        assertEquals("Home", Phone.text(screen, R.id.tvSsid));
        // Nearest first: Home, Office, Cafe, Old.
        assertEquals(Arrays.asList("Home", "Office", "Cafe", "Old"), shown(activity.wifiAdapter));
        View home = row(activity, 0), office = row(activity, 1), cafe = row(activity, 2);
        // Home lists both WPA and WPA2 capabilities and is expected to show WPA2.
        assertEquals("Home | WPA2", Phone.text(home, R.id.tvSid));
        // The MAC is expected upper-cased.
        assertEquals("AA:BB:CC:00:00:01", Phone.text(home, R.id.tvMac));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ivLock).getVisibility());
        assertEquals("Office | WEP", Phone.text(office, R.id.tvSid));
        assertEquals("Cafe | OPEN", Phone.text(cafe, R.id.tvSid));
        // The lock is INVISIBLE rather than GONE for the open network.
        assertEquals(View.INVISIBLE, cafe.findViewById(R.id.ivLock).getVisibility());

        List<String> configured = new ArrayList<>();
        for (WifiConfiguration conf : Phone.wifi().getConfiguredNetworks())
            configured.add(conf.SSID);
        // Cafe, the only open network, is expected to be added after the saved Home.
        assertEquals(Arrays.asList("\"Home\"", "\"Cafe\""), configured);
    }

    @Test
    public void savesAnOpenNetworkWhenNoneIsSavedYet() {
        // Removes Home, so no network is saved when the activity starts; connect has already
        // granted location, so the list loads during setup.
        Phone.wifi().removeNetwork(Phone.wifi().getConfiguredNetworks().get(0).networkId);
        Robolectric.buildActivity(MainActivity.class).setup();
        List<WifiConfiguration> configured = Phone.wifi().getConfiguredNetworks();
        assertEquals(1, configured.size());
        assertEquals("\"Cafe\"", configured.get(0).SSID);
    }

    @Test
    public void filtersByTypedText() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each case is the typed text followed by the SSIDs expected, in proximity order; the
        // empty text brings back all four.
        String[][] cases = {
                {"CAF", "Cafe"},               // SSID, any case
                {"00:00:04", "Old"},           // MAC
                {"wep", "Office"},             // security
                {"-7", "Cafe"},                // level
                {"11", "Old"},                 // channel
                {"", "Home", "Office", "Cafe", "Old"}};
        for (String[] c : cases) {
            activity.etSearch.setText(c[0]);
            List<String> expected = Arrays.asList(c).subList(1, c.length);
            // The list is polled rather than read at once, allowing the filter to apply after
            // setText returns.
            Phone.idleUntil(() -> shown(activity.wifiAdapter).equals(expected));
        }
    }

    @Test
    public void sortsByTheCheckedChoiceAndKeepsIt() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each choice pairs with the order expected after its click; by security, Cafe (open)
        // comes first and Home (WPA2) last.
        Object[][] cases = {
                {R.id.rbOpen, Arrays.asList("Home", "Office", "Old", "Cafe")},
                {R.id.rbSecurity, Arrays.asList("Cafe", "Office", "Old", "Home")},
                {R.id.rbProximity, Arrays.asList("Home", "Office", "Cafe", "Old")},
                {R.id.rbChannel, Arrays.asList("Office", "Cafe", "Home", "Old")}};
        for (Object[] c : cases) {
            activity.findViewById((Integer) c[0]).performClick();
            Phone.idleUntil(() -> shown(activity.wifiAdapter).equals(c[1]));
        }

        // A new activity built afterwards must come up with the last choice, rbChannel, already
        // checked and its order applied without a click.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.id.rbChannel, ((RadioGroup) again.findViewById(R.id.rgSort)).getCheckedRadioButtonId());
        assertEquals(Arrays.asList("Office", "Cafe", "Home", "Old"), shown(again.wifiAdapter));
    }

    @Test
    public void purchaseStartsNoAdsAndOpensScreensAtOnce() {
        // Both fields are static, so they are cleared first; finding them still null after setup
        // shows the purchased launch left them unset.
        LorveRa.mActivity = null;
        AdManager.interstitial = null;
        Phone.app().getSharedPreferences(Phone.app().getPackageName(), 0).edit().putBoolean("purchase", true).apply();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(LorveRa.mActivity);
        assertNull(AdManager.interstitial);
        activity.findViewById(R.id.btnSignal).performClick();
        // The started activity is read straight after the click with no looper idle, so the signal
        // screen must open without waiting on an ad.
        assertEquals(WifiSignalActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
