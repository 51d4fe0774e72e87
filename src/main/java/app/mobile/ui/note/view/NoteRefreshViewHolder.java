/*
 * Builds one centred TextView as the refresh header and swaps its text whenever the refresh layout
 * reports a new status. The three texts are only stored by the setters and read later by
 * onStatusChanged, so they should be set before the first status arrives; an unset text shows
 * nothing.
 */
package app.mobile.ui.note.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout.RefreshStatus;

/** The pull-to-refresh head of a NoteDetailRefreshLayout: a line of text telling its state. */
public class NoteRefreshViewHolder {
    private final TextView headerView;
    private final boolean loadingMoreEnabled;
    /**
     * Also the fallback: it is shown for every status other than REFRESHING and RELEASE_REFRESH.
     */
    private String pullDownText;
    private String releaseText;
    private String refreshingText;

    /** loadingMoreEnabled: a pull up at the list's end asks the layout's listener to load more. */
    public NoteRefreshViewHolder(Context context, boolean loadingMoreEnabled) {
        this.loadingMoreEnabled = loadingMoreEnabled;
        // The header is created once here, so the layout and onStatusChanged always act on the
        // same view.
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
    }

    public void setRefreshViewBackgroundColorRes(int colorRes) {
        headerView.setBackgroundResource(colorRes);
    }

    public void setPullDownRefreshText(String text) {
        pullDownText = text;
    }

    public void setReleaseRefreshText(String text) {
        releaseText = text;
    }

    public void setRefreshingText(String text) {
        refreshingText = text;
    }

    public boolean isLoadingMoreEnabled() {
        return loadingMoreEnabled;
    }

    public View getRefreshHeaderView() {
        return headerView;
    }

    /** Shows the text of the layout's new state. */
    public void onStatusChanged(NoteDetailRefreshLayout.RefreshStatus status) {
        // REFRESHING is tested first, then RELEASE_REFRESH; any other status falls through to the
        // pull-down text.
        headerView.setText(status == RefreshStatus.REFRESHING ? refreshingText
                : status == RefreshStatus.RELEASE_REFRESH ? releaseText : pullDownText);
    }
}
