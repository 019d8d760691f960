package network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * A string request that sends params as its form body. It queues itself when made.
 */
public class AnalyticsRequest extends StringRequest {
    private final Map<String, String> params;

    public AnalyticsRequest(Context context, int method, String url, Map<String, String> params,
                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.params = params;
        RequestQueueSingleton.getInstance().add(context, this);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
