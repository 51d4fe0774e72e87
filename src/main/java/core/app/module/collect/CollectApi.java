/*
 * Retrofit endpoints for collect folders: the state of a resource by key, a user's folder list,
 * and a form POST that collects a resource into a folder. All of them answer raw JSON text.
 */
package core.app.module.collect;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CollectApi {
    @GET("collect/state")
    Call<String> getCollectState(@Query("uid") String uid, @Query("key") String key);

    @GET("collect/folders")
    Call<String> getFolders(@Query("uid") String uid);

    @FormUrlEncoded
    @POST("collect/add")
    Call<String> collect(@Field("uid") String uid, @Field("folderId") String folderId, @Field("key") String key,
                         @Field("title") String title);
}
