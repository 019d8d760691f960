package listeners;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A lost analytics event is not sent again.
 */
public enum AnalyticsErrorListener implements Response.ErrorListener {
    INSTANCE;

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
