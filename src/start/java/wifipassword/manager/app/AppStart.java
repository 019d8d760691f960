/*
 * Runs the launcher once under Robolectric, with native graphics, on a 360 by 640 dp screen. It
 * starts AdServer with one ad, connects Phone to Home and gives the Wi-Fi manager three scan
 * results. It then builds MainActivity and waits for the first ad request and for layout. Finally
 * it prints each visible text and saves a PNG of the window.
 */
package wifipassword.manager.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import adserver.AdServer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowScanResult;

/**
 * The app's start (not a test): boots the launcher on Robolectric with a stand-in phone on Wi-Fi,
 * a few networks in range and the ad-server stand-in, prints what the screen shows and writes it
 * to target/start-screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // AdServer must be running before MainActivity is built, since onCreate starts LorveRa's
        // ad load.
        AdServer.start();
        AdServer.ads = "[{\"icon\":\"ic_router.png\",\"title\":\"Maps Pro\",\"company\":\"North Apps\",\"description\":\"Offline maps\","
                + "\"rating\":\"4.5\",\"downloads\":\"1M+\",\"packageName\":\"com.example.maps\",\"type\":\"0\",\"theme\":\"0\"}]";
        Phone.connect("Home", -45, 144, "127.0.0.5");
        shadowOf(Phone.wifi()).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Home", "aa:bb:cc:00:00:01", "[WPA2-PSK-CCMP]", -45, 2437),
                ShadowScanResult.newInstance("Cafe", "aa:bb:cc:00:00:02", "[ESS]", -70, 2412),
                ShadowScanResult.newInstance("Office", "aa:bb:cc:00:00:03", "[WEP]", -60, 5180)));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the server has logged a request, so the screen is captured after the ad load
        // has begun.
        Phone.idleUntil(() -> !AdServer.received.isEmpty());
        View screen = activity.getWindow().getDecorView();
        // Width stays zero until layout has run, and Bitmap.createBitmap throws on a zero size.
        Phone.idleUntil(() -> screen.getWidth() > 0);

        System.out.println("== " + activity.getTitle() + " ==");
        print(screen);
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/start-screen.png");
    }

    static void print(View view) {
        // Hidden views and all their children are skipped. Texts print depth-first in child order,
        // so the output follows the view tree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
