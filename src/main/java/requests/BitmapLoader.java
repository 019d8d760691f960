/*
 * Extends Volley's ImageRequest. The listener gets the bitmap decoded within maxWidth and
 * maxHeight, using the given scale type and config, or errorListener gets the failure.
 */
package requests;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import network.RequestQueueSingleton;

/**
 * Downloads one image on the app's queue. It queues itself when made.
 */
public class BitmapLoader extends ImageRequest {

    public BitmapLoader(Context context, String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                        ImageView.ScaleType scaleType, Bitmap.Config config, Response.ErrorListener errorListener) {
        super(url, listener, maxWidth, maxHeight, scaleType, config, errorListener);
        // Adding to the queue here means callers have no separate start call; creating the object
        // starts the download.
        RequestQueueSingleton.getInstance().add(context, this);
    }
}
