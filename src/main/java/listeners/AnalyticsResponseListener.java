package listeners;

import com.android.volley.Response;

/**
 * The analytics server's answer carries nothing the app uses.
 */
public enum AnalyticsResponseListener implements Response.Listener<String> {
    INSTANCE;

    @Override
    public void onResponse(String response) {
    }
}
