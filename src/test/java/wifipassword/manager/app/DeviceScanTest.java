/*
 * Drives the device-scan screen and its details screen under Robolectric. The first test feeds
 * them a Wi-Fi connection through Phone.connect, a neighbour table written to the file named by
 * IP_NEIGH_TABLE, and a saved device name in the package-named shared preferences. It then pumps
 * the main looper until the scan counter reads finished, checks the four rows bound through
 * Phone.row, and follows the first row's click into DeviceActivity by rebuilding that screen from
 * the started intent. The second test never calls Phone.connect, so refresh shows a warning
 * dialog, and its negative button keeps later refreshes from showing it again.
 */
package wifipassword.manager.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import devices.DeviceListAdapter;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceScanTest {

    @Test
    public void scanListsThePhoneRouterAndDevicesAndARowOpensItsDetails() throws Exception {
        Phone.connect("Home", -50, 72, "127.0.0.5");
        // The phone's neighbour table, as the `ip neigh` stand-in prints it.
        Files.write(Paths.get(System.getenv("IP_NEIGH_TABLE")), (
                "127.0.0.1 dev wlan0 lladdr 11:22:33:44:55:01 REACHABLE\n"
                + "127.0.0.7 dev wlan0 lladdr 11:22:33:44:55:07 STALE\n"
                + "127.0.0.9 dev wlan0 lladdr 11:22:33:44:55:09 REACHABLE\n"
                + "127.0.0.20 dev wlan0 FAILED\n").getBytes());
        Phone.app().getSharedPreferences(Phone.app().getPackageName(), 0).edit().putString("11:22:33:44:55:09", "Printer").apply();

        WifiScannerActivity activity = Robolectric.buildActivity(WifiScannerActivity.class).setup().get();
        TextView progress = activity.findViewById(R.id.tvScanCounter);
        // The scan finishes off the main thread, so the looper is pumped until the counter reads
        // complete; Phone.idleUntil fails the test after its 60 second deadline.
        Phone.idleUntil(() -> progress.getText().toString().equals("Scan finished 100%"));

        View decor = activity.getWindow().getDecorView();
        assertEquals("4 devices connected", Phone.text(decor, R.id.tvDevices));
        // The adapter is read from a static field of the activity class, not through the list
        // view.
        DeviceListAdapter adapter = WifiScannerActivity.deviceAdapter;
        assertEquals(4, adapter.getItemCount());
        RecyclerView list = activity.findViewById(R.id.rvListDevices);
        // Each row is a fresh holder bound at that position, not a view the list laid out, so no
        // layout pass is needed.
        View phone = Phone.row(list, 0), router = Phone.row(list, 1), other = Phone.row(list, 2), printer = Phone.row(list, 3);
        // The phone itself comes first, named by its model, with the MAC of the wlan0 stand-in.
        assertEquals(Build.MODEL, Phone.text(phone, R.id.tvName));
        assertEquals("My Mobile", Phone.text(phone, R.id.tvInfo));
        assertEquals(R.drawable.ic_mobile, iconOf(phone));
        assertEquals("127.0.0.1", Phone.text(router, R.id.tvName));
        assertEquals("Access point", Phone.text(router, R.id.tvInfo));
        assertEquals(R.drawable.ic_router, iconOf(router));
        assertEquals("127.0.0.7", Phone.text(other, R.id.tvName));
        assertEquals("Device", Phone.text(other, R.id.tvInfo));
        assertEquals("Printer", Phone.text(printer, R.id.tvName));

        // The click only records the started intent, so the details screen is built from it by
        // hand on the next lines.
        phone.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        DeviceActivity details = Robolectric.buildActivity(DeviceActivity.class, opened).setup().get();
        View screen = details.getWindow().getDecorView();
        assertEquals(Build.MODEL, Phone.text(screen, R.id.tvName));
        assertEquals("127.0.0.5", Phone.text(screen, R.id.tvIp));
        assertEquals(System.getenv("PHONE_WLAN_MAC"), Phone.text(screen, R.id.tvMac));
        assertEquals("255.0.0.0", Phone.text(screen, R.id.tvNetmask));
        assertEquals("127.0.0.1", Phone.text(screen, R.id.tvGateway));
        assertEquals("127.0.0.53", Phone.text(screen, R.id.tvDns1));
        assertEquals("127.0.0.54", Phone.text(screen, R.id.tvDns2));
        assertEquals("Home", Phone.text(screen, R.id.tvSsid));
        assertEquals("My Mobile", Phone.text(screen, R.id.tvType));
    }

    /**
     * Returns the drawable resource id that Robolectric's bitmap shadow records for the row icon;
     * it throws ClassCastException if the icon is not a BitmapDrawable.
     */
    private static int iconOf(View row) {
        ImageView icon = row.findViewById(R.id.ivIcon);
        return shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    @Test
    public void refreshWithoutWifiWarnsUntilToldNotTo() {
        WifiScannerActivity activity = Robolectric.buildActivity(WifiScannerActivity.class).setup().get();
        activity.findViewById(R.id.ivRefresh).performClick();
        // Idling runs the work the click posted, so the dialog exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        // With no connection given, the count stays at zero.
        assertEquals("0 devices connected", Phone.text(activity.getWindow().getDecorView(), R.id.tvDevices));

        ((AlertDialog) warning).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the dialog record, so a null latest dialog after the second click proves that
        // click showed none.
        ShadowDialog.reset();
        activity.findViewById(R.id.ivRefresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
