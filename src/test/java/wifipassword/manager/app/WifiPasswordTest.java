/*
 * Tests the password screen opened from a Wi-Fi row, and the RandomStrings generator behind it.
 * The first test clicks the only row of the main list, builds WifiPasswordActivity from the
 * started intent and checks the network details. It then switches the password type and
 * regenerates. The second test calls the generator 300 times for each of types 0 and 1 and matches
 * every result against the pattern for its type.
 */
package wifipassword.manager.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.view.View;

import app.wifi.RandomStrings;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;

@RunWith(RobolectricTestRunner.class)
public class WifiPasswordTest {

    @Test
    public void rowOpensTheNetworkWithAPasswordOfEachType() throws Exception {
        Phone.connect("Home", -40, 72, "127.0.0.5");
        ScanResult home = ShadowScanResult.newInstance("Home", "aa:bb:cc:00:00:01", "[WPA2-PSK-CCMP]", -40, 2437);
        shadowOf(Phone.wifi()).setScanResults(Collections.singletonList(home));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WifiListTest.row(main, 0).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();

        WifiPasswordActivity activity = Robolectric.buildActivity(WifiPasswordActivity.class, opened).setup().get();
        View screen = activity.getWindow().getDecorView();
        assertEquals("Home", Phone.text(screen, R.id.tvSsid));
        assertEquals("AA:BB:CC:00:00:01", Phone.text(screen, R.id.tvMac));
        assertEquals("WPA2", Phone.text(screen, R.id.tvSecurity));
        // 2437 MHz is expected to show as channel 6.
        assertEquals("6", Phone.text(screen, R.id.tvChannel));
        assertEquals("-40 dBm", Phone.text(screen, R.id.tvLevel));
        // The first type shown gives 16 characters, all upper-case letters or digits.
        assertTrue(Phone.text(screen, R.id.tvPassword).matches("[A-Z0-9]{16}"));

        activity.swPassType.performClick();
        String mixed = Phone.text(screen, R.id.tvPassword);
        assertTrue(mixed, mixed.matches("[A-Za-z0-9]{4,11}([-_][A-Za-z0-9]{1,8})+[-_]?"));
        activity.findViewById(R.id.btnGenerate).performClick();
        // btnGenerate must replace the shown password with a different one.
        assertTrue(!mixed.equals(Phone.text(screen, R.id.tvPassword)));
    }

    @Test
    public void passTypesFollowTheirRules() {
        // Repeating 300 times makes uncommon shapes of the random output likely to be met.
        for (int i = 0; i < 300; i++) {
            assertTrue(RandomStrings.generate(16, 0).matches("[A-Z0-9]{16}"));
            // Length 40 with type 1; the pattern bounds run lengths and separators but does not
            // fix the total length.
            String mixed = RandomStrings.generate(40, 1);
            // Runs of 4 to 11 then 1 to 8 characters, parted by one - or _; even places upper case.
            assertTrue(mixed, mixed.matches("[A-Za-z0-9]{4,11}([-_][A-Za-z0-9]{1,8})+[-_]?"));
            // Steps by two from index 0; separators at even places also pass, since they are not
            // lower case.
            for (int c = 0; c < mixed.length(); c += 2)
                assertTrue(mixed, !Character.isLowerCase(mixed.charAt(c)));
        }
    }
}
