/*
 * Static entry points for the online lesson's meeting reports and for removing a room member. Each
 * call builds a fresh service through RequestFactory. The report calls return raw String bodies,
 * and all of them except reportMember drop the answer through a shared no-op callback.
 * removeMember instead parses its body as TData<String> and pushes the loading value and then the
 * final ApiResource to the given observer.
 */
package lib.core.mobile.lesson.api;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import lib.common.json.JsonSerializer;
import lib.core.base.net.ApiResource;
import lib.core.base.net.RequestFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** The meeting reports of an online lesson, and removing a member from its room. */
public class MeetingApi {

    /**
     * The Call<String> methods get raw text from the scalars converter, because service() sets no
     * parser.
     */
    interface Service {
        @FormUrlEncoded
        @POST("meeting/reportMember")
        Call<String> reportMember(@Field("roomId") String roomId, @Field("increase") String increase);

        @FormUrlEncoded
        @POST("meeting/reportCall")
        Call<String> reportCall(@Field("chatId") String chatId, @Field("subType") int subType, @Field("increase") int increase);

        @FormUrlEncoded
        @POST("meeting/reportCallState")
        Call<String> reportCallState(@Field("chatId") String chatId, @Field("subType") int subType,
                                     @Field("masterId") String masterId, @Field("state") int state, @Field("type") int type);

        @FormUrlEncoded
        @POST("meeting/removeMember")
        LiveData<ApiResource<TData<String>>> removeMember(@Field("roomId") String roomId, @Field("uid") String uid,
                                                          @Field("classId") String classId);
    }

    /**
     * A shared no-op callback; enqueue needs a non-null callback, so answers nobody wants land
     * here.
     */
    private static final Callback<String> IGNORED = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
        }
    };

    private static Service service() {
        return RequestFactory.create().service(Service.class);
    }

    public static void reportMember(String roomId, String increase, Callback<String> callback) {
        // A null callback falls back to IGNORED, so callers may pass null when they don't need the
        // answer.
        service().reportMember(roomId, increase).enqueue(callback != null ? callback : IGNORED);
    }

    public static void reportCall(String chatId, int subType, int increase) {
        service().reportCall(chatId, subType, increase).enqueue(IGNORED);
    }

    public static void reportCallState(String chatId, int subType, String masterId, int state, int type) {
        service().reportCallState(chatId, subType, masterId, state, type).enqueue(IGNORED);
    }

    public static void removeMember(String roomId, String uid, String classId, Observer<ApiResource<TData<String>>> observer) {
        // The parser reads the whole body as text and parses it into TData<String>; the TypeToken
        // keeps the generic argument that a Class alone would lose. observeForever attaches the
        // observer without a lifecycle, so it receives every posted value until it is removed.
        RequestFactory.create().converter(body -> JsonSerializer.getInstance().fromJson(body.string(),
                new TypeToken<TData<String>>() {}.getType()))
                .service(Service.class).removeMember(roomId, uid, classId).observeForever(observer);
    }
}
