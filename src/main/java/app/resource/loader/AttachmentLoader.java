/*
 * Caches user flowers by id and fetches missing ones in batches through one LoaderManager loader.
 * getFlower records unknown ids in wanted and starts a load only when none is running. Ids asked
 * for meanwhile wait in wanted and go out as the next batch once onLoadFinished sees the previous
 * one done. Results land in flowers, including null for ids the backend didn't return, so those
 * are not asked again.
 */
package app.resource.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.elnoren.mobile.resource.flower.UserFlower;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import lib.common.json.JsonSerializer;
import lib.core.base.net.RequestFactory;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The flowers of the users a list shows, from the backend: an id asked for and not known yet is
 * fetched, with the others waiting, through the page's LoaderManager; each batch loaded is told to
 * the listener so that the list repaints. Used on the main thread.
 */
public class AttachmentLoader implements LoaderManager.LoaderCallbacks<Map<String, UserFlower>> {
    public interface OnLoadCompleteListener {
        void onLoadComplete();
    }

    /**
     * Retrofit interface: GET flower/list with the ids comma-joined in uids, returning the body as
     * text.
     */
    interface Service {
        @GET("flower/list")
        Call<String> list(@Query("uids") String uids);
    }

    /**
     * One loader id serves every batch; restartLoader with it replaces any earlier loader.
     */
    private static final int LOADER_ID = 0x464c;
    private static final String IDS = "ids";
    private final Context context;
    private final LoaderManager loaderManager;
    /**
     * A key mapped to null means the id was loaded and the backend had no flowers for it.
     */
    private final Map<String, UserFlower> flowers = new HashMap<>();
    /**
     * A LinkedHashSet keeps the order ids were asked for and drops duplicates.
     */
    private final Set<String> wanted = new LinkedHashSet<>();
    /**
     * This is true from load() until onLoadFinished, and it stops getFlower from starting
     * overlapping loads.
     */
    private boolean loading;
    private OnLoadCompleteListener listener;

    public AttachmentLoader(Context context, LoaderManager loaderManager) {
        this.context = context.getApplicationContext();
        this.loaderManager = loaderManager;
    }

    public void setOnLoadCompleteListener(OnLoadCompleteListener listener) {
        this.listener = listener;
    }

    /** The user's flowers, or null until they are loaded (and for a user the backend doesn't know). */
    public UserFlower getFlower(String id) {
        // Known ids, ids already waiting and calls during a load start nothing, but wanted.add
        // still queues a new id. getFlower("a") starts batch [a]; getFlower("b") during it only
        // queues b, which goes out when [a] finishes.
        if (!flowers.containsKey(id) && wanted.add(id) && !loading) {
            load();
        }
        return flowers.get(id);
    }

    private void load() {
        loading = true;
        Bundle args = new Bundle();
        // The ids are copied, so ids added to wanted later don't change the batch in flight.
        args.putStringArrayList(IDS, new ArrayList<>(wanted));
        loaderManager.restartLoader(LOADER_ID, args, this);
    }

    @Override
    public Loader<Map<String, UserFlower>> onCreateLoader(int id, Bundle args) {
        return new FlowerLoader(context, args.getStringArrayList(IDS));
    }

    @Override
    public void onLoadFinished(Loader<Map<String, UserFlower>> loader, Map<String, UserFlower> data) {
        loading = false;
        // The batch is read back from the loader, so exactly those ids are cleared and not ones
        // queued since.
        ArrayList<String> ids = ((FlowerLoader) loader).ids;
        // Ids are removed even on failure. They are not in flowers, so the next getFlower call for
        // them queues them again.
        wanted.removeAll(ids);
        if (data != null) {
            for (String id : ids) {
                // Storing data.get(id) even when null marks the id as done.
                flowers.put(id, data.get(id));
            }
            if (listener != null) {
                // The listener is told only after a successful batch, so a failed one repaints
                // nothing.
                listener.onLoadComplete();
            }
        }
        // Ids queued during the load go out at once as the next batch.
        if (!wanted.isEmpty()) {
            load();
        }
    }

    @Override
    public void onLoaderReset(Loader<Map<String, UserFlower>> loader) {
    }

    private static class FlowerLoader extends AsyncTaskLoader<Map<String, UserFlower>> {
        final ArrayList<String> ids;

        FlowerLoader(Context context, ArrayList<String> ids) {
            super(context);
            this.ids = ids;
        }

        @Override
        protected void onStartLoading() {
            // Always fetches when started; the loader keeps no earlier result to hand back
            // instead.
            forceLoad();
        }

        /** The flowers by user id, or null when the backend can't be asked. */
        @Override
        public Map<String, UserFlower> loadInBackground() {
            try {
                // Runs synchronously on the loader's background thread. Ids [u1, u2] are sent as
                // "u1,u2".
                String body = RequestFactory.create().service(Service.class).list(TextUtils.join(",", ids)).execute().body();
                TData<Map<String, UserFlower>> answer = JsonSerializer.getInstance().fromJson(body,
                        new TypeToken<TData<Map<String, UserFlower>>>() {}.getType());
                // Only result 1 yields data; anything else yields null, which onLoadFinished
                // treats as a failed batch.
                return answer != null && answer.getResult() == 1 ? answer.getData() : null;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
