/*
 * Colors an activity's system bars from app resources, the status bar blue from Lollipop on and
 * the navigation bar white from Android 8.1 on; a null activity is ignored.
 */
package app.device;

import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import wifipassword.manager.app.R;

public class StatusBarHelper {

    public static void load(AppCompatActivity act) {

        if (act != null) {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                act.getWindow().setStatusBarColor(ContextCompat.getColor(act, R.color.blue_status_bar));
            }

            // colorir o control bar
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                act.getWindow().setNavigationBarColor(ContextCompat.getColor(act, R.color.white));
            }

        }

    }

}
