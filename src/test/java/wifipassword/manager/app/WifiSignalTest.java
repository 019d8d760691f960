package wifipassword.manager.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.WifiInfo;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class WifiSignalTest {

    static String text(WifiSignalActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheConnectionEachSecondUntilLeft() throws Exception {
        Phone.connect("Home", -70, 72, "127.0.0.5");
        // Robolectric gives the 10-step level from this share, not from the RSSI: 0.7 is level 6.
        ShadowWifiManager.setSignalLevelInPercent(0.7f);
        // The phone's own name, saved under its MAC (no wlan0 here gives the placeholder MAC).
        Phone.app().getSharedPreferences(Phone.app().getPackageName(), 0).edit().putString("02:00:00:00:00:00", "Kitchen phone").apply();

        ActivityController<WifiSignalActivity> controller = Robolectric.buildActivity(WifiSignalActivity.class).setup();
        WifiSignalActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Home", text(activity, R.id.tvWifiChannel));
        assertEquals("70 %", text(activity, R.id.tvWifiSignal));
        assertEquals("Link speed 72 Mbps", text(activity, R.id.tvWifiSpeed));
        assertEquals("Kitchen phone", text(activity, R.id.tvWifiDevice));
        assertEquals("127.0.0.5", text(activity, R.id.tvWifiIp));
        assertEquals("127.0.0.1", text(activity, R.id.tvWifiGateway));
        assertEquals("02:00:00:00:00:00", text(activity, R.id.tvWifiMac));
        assertEquals("127.0.0.53", text(activity, R.id.tvWifiDns1));
        assertEquals("127.0.0.54", text(activity, R.id.tvWifiDns2));

        WifiInfo info = Phone.wifi().getConnectionInfo();
        shadowOf(info).setLinkSpeed(144);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Link speed 144 Mbps", text(activity, R.id.tvWifiSpeed));

        activity.onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(info).setLinkSpeed(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Link speed 144 Mbps", text(activity, R.id.tvWifiSpeed));
    }
}
