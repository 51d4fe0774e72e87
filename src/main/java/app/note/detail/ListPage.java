/*
 * Builds a vertical page with an optional title over a ListView, and fills the list once the given
 * call answers. Api supplies the two list calls. create enqueues the call, reads data.list from
 * the JSON answer and takes one string per item by labelKey. The view is returned at once and
 * stays empty until the answer parses, or for good if it never does.
 */
package app.note.detail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import lib.core.base.net.RequestFactory;
import lib.core.ui.util.ScreenUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * A list page filled from a backend list answer (TDataList): a notebook's notes, a note's
 * readers.
 */
public class ListPage {

    public interface Api {
        @GET("note/notebook/notes")
        Call<String> notes(@Query("notebookCid") String notebookCid, @Query("uid") String uid);

        @GET("note/readers")
        Call<String> readers(@Query("cid") String cid);
    }

    public static Api api() {
        // Builds a new service on each call; its Call<String> methods are meant to be handed to
        // create.
        return RequestFactory.create().service(Api.class);
    }

    /** The title (none if null) over a list of the labelKey value of each item the call answers with. */
    public static View create(Context context, CharSequence title, Call<String> call, final String labelKey) {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        if (title != null) {
            TextView titleView = new TextView(context);
            // 16 dp on every side; on a 3x screen that is 48 pixels.
            int padding = ScreenUtils.dp2px(context, 16);
            titleView.setPadding(padding, padding, padding, padding);
            titleView.setTextSize(18);
            titleView.setText(title);
            page.addView(titleView);
        }
        final ListView list = new ListView(context);
        page.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // On Android, Retrofit posts these callbacks to the main thread, so the adapter is set on
        // the UI thread.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // Expects an answer of the form {"data":{"list":[...]}}; a null body makes
                    // JSONObject throw NullPointerException, which is caught below.
                    JSONArray items = new JSONObject(response.body()).getJSONObject("data").getJSONArray("list");
                    List<String> labels = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        // optString does not throw for a missing key, so such an item shows as a
                        // blank row instead of failing the whole list.
                        labels.add(items.getJSONObject(i).optString(labelKey));
                    }
                    list.setAdapter(new ArrayAdapter<>(list.getContext(), android.R.layout.simple_list_item_1, labels));
                } catch (JSONException | NullPointerException e) {
                    // no list in the answer: the page stays empty
                }
            }

            // A failed call leaves the page with its title and an empty list.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
        return page;
    }
}
