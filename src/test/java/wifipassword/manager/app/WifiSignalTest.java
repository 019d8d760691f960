/*
 * Checks that the signal screen shows the current connection, updates it as a second of looper
 * time passes, and stops updating once left. Phone.connect supplies the network, the shared
 * preferences give the phone a saved name under its MAC, and idleFor advances the main looper's
 * clock to drive the repeated updates.
 */
package wifipassword.manager.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.WifiInfo;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class WifiSignalTest {

    @Test
    public void showsTheConnectionEachSecondUntilLeft() throws Exception {
        Phone.connect("Home", -70, 72, "127.0.0.5");
        // Robolectric gives the 10-step level from this share, not from the RSSI: 0.7 is level 6.
        ShadowWifiManager.setSignalLevelInPercent(0.7f);
        // The phone's own name, saved under the MAC of the wlan0 stand-in.
        String mac = System.getenv("PHONE_WLAN_MAC");
        // The device label is looked up under this MAC key.
        Phone.app().getSharedPreferences(Phone.app().getPackageName(), 0).edit().putString(mac, "Kitchen phone").apply();

        ActivityController<WifiSignalActivity> controller = Robolectric.buildActivity(WifiSignalActivity.class).setup();
        WifiSignalActivity activity = controller.get();
        View screen = activity.getWindow().getDecorView();
        // Runs the work posted during setup, so the first values are on screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Home", Phone.text(screen, R.id.tvWifiChannel));
        // The percent follows the 0.7 share set above, not the -70 dBm RSSI.
        assertEquals("70 %", Phone.text(screen, R.id.tvWifiSignal));
        assertEquals("Link speed 72 Mbps", Phone.text(screen, R.id.tvWifiSpeed));
        assertEquals("Kitchen phone", Phone.text(screen, R.id.tvWifiDevice));
        assertEquals("127.0.0.5", Phone.text(screen, R.id.tvWifiIp));
        assertEquals("127.0.0.1", Phone.text(screen, R.id.tvWifiGateway));
        assertEquals(mac, Phone.text(screen, R.id.tvWifiMac));
        assertEquals("127.0.0.53", Phone.text(screen, R.id.tvWifiDns1));
        assertEquals("127.0.0.54", Phone.text(screen, R.id.tvWifiDns2));

        WifiInfo info = Phone.wifi().getConnectionInfo();
        // The speed is changed on the connection info the manager hands out; one second of looper
        // time must bring 144 on screen.
        shadowOf(info).setLinkSpeed(144);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Link speed 144 Mbps", Phone.text(screen, R.id.tvWifiSpeed));

        // After leaving and destroying the screen, three more seconds with the speed at 300 must
        // leave 144 shown, so no update runs once the screen is gone.
        activity.onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(info).setLinkSpeed(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Link speed 144 Mbps", Phone.text(screen, R.id.tvWifiSpeed));
    }
}
