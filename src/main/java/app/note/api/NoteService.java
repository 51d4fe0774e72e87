/*
 * Retrofit interface for the note backend, plus static helpers that build it through
 * RequestFactory and send plain calls. The LiveData methods are meant for the parsing service,
 * whose converter turns the body into the TData type given. The Call<String> methods go through
 * plain and are sent with send, which turns the outcome into one ResultCallback call.
 */
package app.note.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.fanzhou.to.TData;

import java.lang.reflect.Type;
import java.util.HashMap;

import app.mobile.core.ResultCallback;
import lib.common.json.JsonSerializer;
import lib.core.base.net.ApiResource;
import lib.core.base.net.RequestFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** The note backend's calls made through RequestFactory. */
public interface NoteService {

    @GET("note/detail")
    LiveData<ApiResource<TData<NoteInfo>>> detail(@Query("cid") String cid, @Query("w") int width, @Query("category") int category,
                                                  @Query("uid") String uid, @Query("puid") String puid, @Query("name") String name);

    /**
     * Same endpoint as detail, but it sends only cid and uid and returns the raw text.
     */
    @GET("note/detail")
    Call<String> detailText(@Query("cid") String cid, @Query("uid") String uid);

    @FormUrlEncoded
    @POST("note/delete")
    LiveData<ApiResource<TData<String>>> delete(@Field("cid") String cid, @Field("permanent") boolean permanent, @Field("uid") String uid);

    @FormUrlEncoded
    @POST("note/restore")
    LiveData<ApiResource<TData<String>>> restore(@Field("cid") String cid, @Field("uid") String uid);

    @FormUrlEncoded
    @POST("note/editState")
    LiveData<ApiResource<TData<HashMap<String, Integer>>>> editState(@Field("cid") String cid, @Field("state") Integer state,
                                                                      @Field("puid") String puid);

    @FormUrlEncoded
    @POST("note/export")
    LiveData<ApiResource<TData<CloudDiskFile1>>> export(@Field("cid") String cid, @Field("type") String type,
                                                         @Field("exportType") String exportType, @Field("uid") String uid,
                                                         @Field("puid") String puid);

    @GET("note/lessonPlan")
    LiveData<ApiResource<TData<LessonPlan>>> lessonPlan(@Query("id") String id, @Query("puid") String puid);

    @GET("note/ppt")
    LiveData<ApiResource<TData<String>>> pptActiveData(@Query("cid") String cid);

    /**
     * The whole note goes as one text form field; the answer comes back raw.
     */
    @FormUrlEncoded
    @POST("note/save")
    Call<String> save(@Field("uid") String uid, @Field("puid") String puid, @Field("name") String name, @Field("note") String note);

    /** All the user's notes (no notebook named). */
    @GET("note/notebook/notes")
    Call<String> notes(@Query("uid") String uid);

    @GET("note/notebooks")
    Call<String> notebooks(@Query("uid") String uid);

    /** The service whose LiveData answers are read as the given TData type. */
    static NoteService parsing(Type type) {
        // The converter reads the whole body as a string and parses it with the given Type, so one
        // instance parses every answer into that type; each answer type needs its own instance.
        return RequestFactory.create().converter(body -> JsonSerializer.getInstance().fromJson(body.string(), type))
                .service(NoteService.class);
    }

    /** The service whose answers are plain text. */
    static NoteService plain() {
        return RequestFactory.create().service(NoteService.class);
    }

    /** Sends the call; the callback gets the answer's text on the main thread, or null when none came. */
    static void send(Call<String> call, final ResultCallback callback) {
        // enqueue returns at once; exactly one of the two callbacks below fires later.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // An HTTP error answer also arrives here, with a null body, so the callback gets
                // null for it just as it does for a failure.
                callback.onResult(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network or conversion failures give null, so every ResultCallback has to handle
                // a null answer.
                callback.onResult(null);
            }
        });
    }
}
