/*
 * Asks the backend for one lesson plan by id for the signed-in account's puid. The observer
 * receives the parsed TData<LessonPlan> resource.
 */
package app.note.repository;

import android.arch.lifecycle.Observer;
import android.content.Context;

import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import app.note.api.NoteService;
import lib.core.base.net.ApiResource;

/** Lesson plans on the backend, by id. */
public class LessonPlanRepository {

    public static void loadLessonPlan(Context context, String id, Observer<ApiResource<TData<LessonPlan>>> observer) {
        // The TypeToken carries the generic TData<LessonPlan> type for parsing. observeForever
        // registers with no lifecycle owner, so the observer stays attached until the caller
        // removes it.
        NoteService.parsing(new TypeToken<TData<LessonPlan>>() {}.getType())
                .lessonPlan(id, AccountManager.getInstance().getAccount().getPuid()).observeForever(observer);
    }
}
