/*
 * Sends the current account's uid and the resource key to the collect state endpoint. On a
 * successful answer it passes three fields of the JSON to the listener; a failed request reaches
 * no one.
 */
package core.app.module.collect;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

import org.json.JSONObject;

import lib.core.base.net.RequestFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Asks the backend whether the user already has a resource in one of their collect folders. */
public class CollectStateHelper {

    public interface OnCollectStateListener {
        void onCollectState(String userReCollId, String clazzId, boolean isCollected);
    }

    public static void getCollectState(Resource resource, final OnCollectStateListener listener) {
        String uid = AccountManager.getInstance().getAccount().getUid();
        RequestFactory.create().service(CollectApi.class).getCollectState(uid, resource.getKey())
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            if (response.isSuccessful()) {
                                // Missing keys come back as defaults, empty text and false, rather
                                // than throwing, so an answer without them reads as not collected.
                                JSONObject state = new JSONObject(response.body());
                                listener.onCollectState(state.optString("userReCollId"), state.optString("clazzId"),
                                        state.optBoolean("isCollected"));
                            }
                        } catch (Exception e) {
                            // A body that is not JSON is printed here, and the listener is not
                            // called.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }
                });
    }
}
