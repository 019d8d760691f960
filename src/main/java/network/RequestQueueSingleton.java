package network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley queue of the app, made on first use with the application context.
 */
public class RequestQueueSingleton {
    private static RequestQueueSingleton instance;
    private RequestQueue queue;

    public static synchronized RequestQueueSingleton getInstance() {
        if (instance == null)
            instance = new RequestQueueSingleton();
        return instance;
    }

    public synchronized <T> void add(Context context, Request<T> request) {
        if (queue == null)
            queue = Volley.newRequestQueue(context.getApplicationContext());
        queue.add(request);
    }
}
