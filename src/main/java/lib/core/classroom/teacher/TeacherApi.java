/*
 * Lists a class's teachers; Retrofit appends courseId and classId as query parameters to
 * clazz/teachers under the factory's base URL.
 */
package lib.core.classroom.teacher;

import android.arch.lifecycle.LiveData;

import com.elnoren.fanya.common.model.TeacherListData;

import lib.core.base.net.ApiResource;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TeacherApi {
    @GET("clazz/teachers")
    LiveData<ApiResource<TeacherListData>> fetchTeachers(@Query("courseId") String courseId, @Query("classId") String classId);
}
