/*
 * Backend calls for managing a course's teachers: fetching the management data as LiveData, and
 * setting or revoking an assistant as form posts whose raw String answer the caller reads.
 */
package lib.core.mobile.course.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.fanya.model.TeacherCourseManageResponse;

import lib.core.base.net.ApiResource;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CourseApi {
    @GET("course/teacherManage")
    LiveData<ApiResource<TeacherCourseManageResponse>> fetchTeacherManage(@Query("courseId") String courseId);

    @FormUrlEncoded
    @POST("course/setAssistant")
    Call<String> setAssistant(@Field("classId") String classId, @Field("courseId") String courseId,
                              @Field("roleType") String roleType, @Field("memberInfo") String memberInfo);

    @FormUrlEncoded
    @POST("course/revokeAssistant")
    Call<String> revokeAssistant(@Field("courseId") String courseId, @Field("puid") String puid);
}
