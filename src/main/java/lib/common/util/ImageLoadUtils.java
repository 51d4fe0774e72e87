/*
 * Loads images over HTTP into an ImageView without blocking the caller. The placeholder is set at
 * once, the download and decode run on OkHttp's background thread, and the bitmap is posted to the
 * main thread. Before it is shown, the context is checked again, so a finishing or destroyed
 * activity's view is left alone. One OkHttp client and one main-thread handler are shared by all
 * calls.
 */
package lib.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImageLoadUtils {
    /**
     * Shared, so all downloads reuse one connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** True when the context is an activity that is finishing or gone. */
    public static boolean isActivityDestroyed(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        // A context that is not an activity counts as destroyed only when it is null, so an
        // application context always passes.
        return context == null;
    }

    /** Shows the placeholder, then the image at url once it has loaded (while the context lives). */
    public static void displayImage(final Context context, String url, final ImageView imageView, int placeholder) {
        // Set first, so an empty url or a failed load leaves the placeholder showing.
        imageView.setImageResource(placeholder);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An HTTP error status or a body that cannot be decoded gives a null bitmap, which
                // is dropped below.
                final Bitmap bitmap = response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
                response.close();
                if (bitmap == null) {
                    return;
                }
                // Views may only be touched on the main thread, so the bitmap is handed over
                // there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isActivityDestroyed(context)) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
