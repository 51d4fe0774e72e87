/*
 * Fetches one class from a full URL, such as the one UrlBuilder.buildClazzUrl returns.
 */
package lib.core.classroom;

import android.arch.lifecycle.LiveData;

import com.elnoren.fanya.common.model.Clazz;

import lib.core.base.net.ApiResource;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ClassApi {
    @GET
    LiveData<ApiResource<Clazz>> fetchClazz(@Url String url);
}
