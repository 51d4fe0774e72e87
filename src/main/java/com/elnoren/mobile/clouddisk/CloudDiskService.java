/*
 * Router-registered implementation of the cloud disk service interface, whose openFile asks the
 * backend to save a file and reports the outcome as a toast. The file is serialised to JSON and
 * posted in a form together with the signed-in account's puid through a Retrofit call, and the
 * reply body is parsed as a TData result. init does nothing, so openFile needs no earlier setup.
 */
package com.elnoren.mobile.clouddisk;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.bean.CloudParams;
import com.elnoren.router.clouddisk.services.ICloudDiskService;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;

import lib.common.json.JsonSerializer;
import lib.common.util.ImageLoadUtils;
import lib.common.util.ToastUtils;
import lib.core.base.net.RequestFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** The cloud disk service: saves a file into the signed-in user's cloud disk on the backend. */
@Route(path = "/clouddisk/service")
public class CloudDiskService implements ICloudDiskService {

    /**
     * Retrofit interface with one form-encoded POST of two fields, answered as a raw string body.
     */
    interface Api {
        @FormUrlEncoded
        @POST("clouddisk/save")
        Call<String> save(@Field("puid") String puid, @Field("file") String file);
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public void openFile(final Activity activity, CloudParams params) {
        // The whole CloudDiskFile1 object travels as one JSON string in a single form field.
        String file = JsonSerializer.getInstance().toJson(params.getCloudDiskFile());
        // enqueue runs the request asynchronously; on Android, Retrofit delivers the callbacks on
        // the main thread, so the toasts below can run directly.
        RequestFactory.create().service(Api.class).save(AccountManager.getInstance().getAccount().getPuid(), file)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // A non-2xx reply skips parsing and counts as a failure.
                        TData<?> data = response.isSuccessful()
                                ? JsonSerializer.getInstance().fromJson(response.body(), TData.class) : null;
                        String error = data != null ? data.getErrorMsg() : null;
                        // Three outcomes: result 1 shows the saved text; any other parsed result
                        // shows the server's error message if one was sent, else the generic
                        // failure text; e.g. result 0 with no message shows the failure string.
                        toast(activity, data != null && data.getResult() == 1 ? activity.getString(R.string.cloud_disk_saved)
                                : error != null ? error : activity.getString(R.string.cloud_disk_save_failed));
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // Network errors and cancelled calls both get the generic failure text.
                        toast(activity, activity.getString(R.string.cloud_disk_save_failed));
                    }
                });
    }

    private static void toast(Activity activity, String text) {
        // The reply can arrive after the user has left the screen, so the toast is skipped once
        // the activity is destroyed.
        if (!ImageLoadUtils.isActivityDestroyed(activity)) {
            ToastUtils.show(activity, text);
        }
    }
}
