/*
 * Fetches the current account's folders, shows their names in a dialog and, when one is picked,
 * posts the activity's resource into that folder, then hands the resource the backend returns to
 * the listener. Both steps are asynchronous Retrofit calls. Parse errors are only printed, and the
 * listener hears nothing unless the add succeeds.
 */
package core.app.module.collect;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

import org.json.JSONArray;
import org.json.JSONObject;

import lib.common.json.JsonSerializer;
import lib.core.base.net.RequestFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lets the user pick one of their collect folders and collects the resource the activity was
 * opened with (its "resource" extra) into it.
 */
public class CollectFolderHelper {
    /**
     * The Intent extra that the click reads the resource from; ShareHelper sets it when it opens
     * the forward screen.
     */
    public static final String EXTRA_RESOURCE = "resource";

    public interface OnCollectListener {
        void onCollected(Resource newResource);
    }

    public static void selectFolder(final Activity activity, final OnCollectListener listener) {
        final String uid = AccountManager.getInstance().getAccount().getUid();
        // The same api instance is passed to collect, so the add goes through the same service.
        final CollectApi api = RequestFactory.create().service(CollectApi.class);
        api.getFolders(uid).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // A finishing activity cannot show a dialog, so such an answer is dropped.
                    if (!response.isSuccessful() || activity.isFinishing()) {
                        return;
                    }
                    // Expects an object whose data is an array of folders, each with a name and an
                    // id; a missing data key throws, and the catch prints it.
                    final JSONArray folders = new JSONObject(response.body()).getJSONArray("data");
                    String[] names = new String[folders.length()];
                    for (int i = 0; i < names.length; i++) {
                        // optString does not throw when a name is missing, so each row index stays
                        // aligned with the folders array for the click below.
                        names[i] = folders.getJSONObject(i).optString("name");
                    }
                    new AlertDialog.Builder(activity).setTitle(R.string.forward_select_folder)
                            .setItems(names, (dialog, which) -> {
                                // The resource is read at click time, from the intent the activity
                                // holds then.
                                Resource resource = activity.getIntent().getParcelableExtra(EXTRA_RESOURCE);
                                // which is the clicked row, the same index as in folders.
                                collect(api, uid, folders.optJSONObject(which).optString("id"), resource, listener);
                            }).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    private static void collect(CollectApi api, String uid, String folderId, Resource resource,
                                final OnCollectListener listener) {
        // The folder id goes as a form field together with the resource's key and title.
        api.collect(uid, folderId, resource.getKey(), resource.getTitle()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.isSuccessful()) {
                        // The data object is serialized again and parsed into a new Resource, the
                        // copy that now sits in the folder.
                        String copy = new JSONObject(response.body()).getJSONObject("data").toString();
                        listener.onCollected(JsonSerializer.getInstance().fromJson(copy, Resource.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }
}
