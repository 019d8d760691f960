package app.device;

import android.os.Build;

import f.b.k.k_2;
import f.q.y;

import wifipassword.manager.app.R;

public class StatusBarHelper {

    public static void load(k_2 act) {

        if (act != null) {

            // A null activity is ignored. The status bar is colored from API 21; the navigation
            // bar only from API 27 (O_MR1).
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                act.getWindow().setStatusBarColor(y.getColor(act, R.color.blue_status_bar));
            }

            // colorir o control bar
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                act.getWindow().setNavigationBarColor(y.getColor(act, R.color.white));
            }

        }

    }

}
