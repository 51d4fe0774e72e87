/*
 * Fetches a cloud-disk object through Retrofit with a GET carrying resid and objectId, parses the
 * body text as a TData wrapping a CloudObject, and reports to the one callback given by
 * setCallback. Only a result of 1 counts as success. A non-2xx response, an unparseable body, any
 * other result or a network failure all end in onError.
 */
package app.cloud;

import android.content.Context;

import com.elnoren.mobile.clouddisk.CloudObject;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import lib.common.json.JsonSerializer;
import lib.common.util.ImageLoadUtils;
import lib.core.base.net.RequestFactory;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** Loads a cloud-disk object (a note's video, say) from the backend by its resource and object ids. */
public class CloudObjectLoader {

    public interface Callback {
        /** The backend's answer as it came, and the object it holds. */
        void onLoaded(String result, CloudObject object);

        void onError();
    }

    interface Api {
        @GET("clouddisk/object")
        Call<String> object(@Query("resid") String resid, @Query("objectId") String objectId);
    }

    private final Context context;
    /**
     * Read when the answer arrives, not when load is called, so a callback set or cleared in
     * between is the one that gets the answer.
     */
    private Callback callback;

    public CloudObjectLoader(Context context) {
        this.context = context;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Answers on the main thread, unless the context is an activity that has gone meanwhile. */
    public void load(Context context, String resid, String objectId) {
        // The context passed to load wins; a null one falls back to the constructor's context.
        final Context owner = context != null ? context : this.context;
        RequestFactory.create().service(Api.class).object(resid, objectId).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // With no callback, or once the owning activity is destroyed, the answer is
                // dropped and onError is not called either.
                if (callback == null || ImageLoadUtils.isActivityDestroyed(owner)) {
                    return;
                }
                // The body is parsed only for a successful response. The TypeToken carries the
                // full generic type, so the parser builds a TData<CloudObject> rather than a raw
                // map.
                TData<CloudObject> data = response.isSuccessful() ? JsonSerializer.getInstance().fromJson(response.body(),
                        new TypeToken<TData<CloudObject>>() {
                        }.getType()) : null;
                // Only the result code is checked here, so onLoaded can still receive a null
                // object when the answer has no data.
                if (data != null && data.getResult() == 1) {
                    callback.onLoaded(response.body(), data.getData());
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Uses the same guard as onResponse: a failure with no callback, or after the
                // activity is destroyed, is not reported.
                if (callback != null && !ImageLoadUtils.isActivityDestroyed(owner)) {
                    callback.onError();
                }
            }
        });
    }
}
