/*
 * Test helper that sets up the simulated device through Robolectric shadows and reads views back.
 * connect has to run before an activity is built, so that the activity finds the Wi-Fi info, DHCP
 * addresses, active network, GPS provider and location permission already in place. ip packs
 * dotted addresses the way DhcpInfo fields hold them. idleUntil, row and text are how the tests
 * wait on background work and read bound rows and labels.
 */
package wifipassword.manager.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** The phone the tests run on: its Wi-Fi connection, location and main looper. */
final class Phone {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static WifiManager wifi() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    /** On Wi-Fi ssid at ip; gateway 127.0.0.1, DNS 127.0.0.53 and .54; GPS on; location granted. */
    static void connect(String ssid, int rssi, int linkSpeed, String ip) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setRssi(rssi);
        shadowOf(info).setLinkSpeed(linkSpeed);
        // The phone's own address is set as an InetAddress, while gateway and DNS below go through
        // ip because DhcpInfo stores plain ints.
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf(wifi()).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = ip("127.0.0.1");
        dhcp.dns1 = ip("127.0.0.53");
        dhcp.dns2 = ip("127.0.0.54");
        shadowOf(wifi()).setDhcpInfo(dhcp);
        // Reports an active Wi-Fi network, subtype 0, marked available and connected.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** An address as Android's DhcpInfo holds it. */
    static int ip(String dotted) throws Exception {
        return ByteBuffer.wrap(InetAddress.getByName(dotted).getAddress()).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /** Runs the main looper until done holds; background work and the network go on meanwhile. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // A wall-clock deadline is used because the awaited work runs on other threads, which the
        // looper's clock does not drive.
        long deadline = System.currentTimeMillis() + 60_000;
        // The condition is checked before any idling, so an already-true condition returns at
        // once.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("timed out");
            // Each pass runs what other threads have posted to the main looper, then sleeps 20 ms
            // so they can make progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The list's row at position, bound by its adapter as the list would bind it. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // View type 0 is passed without asking the adapter, so this assumes a single row layout.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static String text(View parent, int id) {
        // Throws ClassCastException if the view is not a TextView and NullPointerException if no
        // view in parent has that id.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
