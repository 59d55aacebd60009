package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

// Holds the app's one Volley request queue and the image loader built on it.
public class ImageLoaderProvider {
    private static ImageLoaderProvider instance;
    public RequestQueue requestQueue;
    public ImageLoader imageLoader;

    private ImageLoaderProvider(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static synchronized ImageLoaderProvider getInstance(Context context) {
        if (instance == null) instance = new ImageLoaderProvider(context);
        return instance;
    }
}
