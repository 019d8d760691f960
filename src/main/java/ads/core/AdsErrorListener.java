package ads.core;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed ad load leaves the ads loaded before in place.
 */
public enum AdsErrorListener implements Response.ErrorListener {
    INSTANCE;

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
