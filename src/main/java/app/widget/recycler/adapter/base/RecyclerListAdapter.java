/*
 * Positions run from the header views, through the items, to one footer row when footerVisible is
 * set, and each position maps back to a header, an item index for the subclass, or the footer. The
 * footer's state lives in the DragTouchHelper and changes through showLoadMore, loadMoreComplete
 * and loadMoreFail. bindRecyclerView adds a scroll listener whose end check leads to
 * requestLoadMore.
 */
package app.widget.recycler.adapter.base;

import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

import app.note.helper.DragTouchHelper;

/**
 * A RecyclerView adapter over a list of items with header views above them and a load-more footer
 * (a DragTouchHelper) below. Once the footer is shown, scrolling near the end asks the ItemListener
 * for more. Subclasses make and bind the item rows; positions they get are indexes in the items.
 */
public abstract class RecyclerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Asked for the next page when the list is scrolled to its end. */
    public interface ItemListener {
        void onLoadMore();
    }

    /**
     * Header types are 1000 plus the header index and the footer is 999, so a subclass's item
     * types must stay below 999, or its rows are taken for the footer or a header.
     */
    private static final int TYPE_FOOTER = 999;
    private static final int TYPE_HEADER_VIEW = 1000;

    protected final List<Parcelable> items;
    private final List<View> headerViews = new ArrayList<>();
    private DragTouchHelper footer = new DragTouchHelper();
    private boolean footerVisible;
    private boolean loadMoreEnabled = true;
    private ItemListener itemListener;
    /**
     * Kept in a field so bindRecyclerView can remove it before adding it, which leaves each
     * RecyclerView with at most one copy after repeated binds.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
            if (atEnd(recyclerView)) {
                // The adapter is not changed from inside a scroll callback; the end is looked at
                // again when the post runs, as the list may have grown since.
                recyclerView.post(() -> {
                    if (atEnd(recyclerView)) {
                        requestLoadMore();
                    }
                });
            }
        }
    };

    private boolean atEnd(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        return layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() >= getItemCount() - 2;
    }

    protected RecyclerListAdapter(List<Parcelable> items) {
        this.items = items;
    }

    protected abstract int getListItemViewType(int index);

    protected abstract RecyclerView.ViewHolder onCreateListItemHolder(ViewGroup parent, int viewType);

    protected abstract void onBindListItemHolder(RecyclerView.ViewHolder holder, int index);

    public void addHeaderView(View view) {
        headerViews.add(view);
        notifyDataSetChanged();
    }

    /** The list's only header view from now on. */
    public void setHeaderView(View view) {
        headerViews.clear();
        headerViews.add(view);
        notifyDataSetChanged();
    }

    public void setDragTouchHelper(DragTouchHelper footer) {
        this.footer = footer;
    }

    /** Shows the list in recyclerView; scrolling it near the end asks listener for more. */
    public void bindRecyclerView(ItemListener listener, RecyclerView recyclerView) {
        itemListener = listener;
        // The adapter is set only when it differs, so binding again does not reset the list's
        // existing views.
        if (recyclerView.getAdapter() != this) {
            recyclerView.setAdapter(this);
        }
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    /** Shows the footer in its state of more to load. */
    public void showLoadMore() {
        // An empty footer text is what makes the footer tappable and lets it show the default more
        // text.
        footer.setFooterText("");
        footer.setLoading(false);
        footer.setFailed(false);
        setFooterVisible(true);
    }

    public void loadMoreComplete() {
        footer.setLoading(false);
        footer.setFailed(false);
        // Leaves footerVisible as it is, so the footer goes back to its more state until
        // setFooterVisible(false).
        notifyDataSetChanged();
    }

    public void loadMoreFail() {
        footer.setFailed(true);
        setFooterVisible(true);
    }

    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible;
        notifyDataSetChanged();
    }

    protected void requestLoadMore() {
        // Loading is marked and the footer rebound before onLoadMore runs, so a listener that
        // completes or fails at once has the last word on the footer's state.
        if (loadMoreEnabled && footerVisible && itemListener != null && footer.canLoadMore()) {
            footer.setLoading(true);
            notifyDataSetChanged();
            itemListener.onLoadMore();
        }
    }

    /** The footer was tapped while it offered more or showed a failure. */
    protected void onFooterClick() {
        // The failure is cleared even when requestLoadMore then declines, so the footer falls back
        // to its more text.
        footer.setFailed(false);
        requestLoadMore();
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + items.size() + (footerVisible ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerViews.size()) {
            // Each header has its own type, so onCreateViewHolder can pick the header view by type
            // alone.
            return TYPE_HEADER_VIEW + position;
        }
        int index = position - headerViews.size();
        return index < items.size() ? getListItemViewType(index) : TYPE_FOOTER;
    }

    @Override
    public long getItemId(int position) {
        if (position < headerViews.size()) {
            // Headers get -2, -3 and so on, the footer -1, and items the identity hash of the
            // object, so an item keeps its id when it moves.
            return -2 - position;
        }
        int index = position - headerViews.size();
        return index < items.size() ? System.identityHashCode(items.get(index)) : -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType >= TYPE_HEADER_VIEW) {
            view = headerViews.get(viewType - TYPE_HEADER_VIEW);
            // A view can have only one parent, so a header is taken out of any earlier holder's
            // parent before it is reused.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        } else if (viewType == TYPE_FOOTER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_list_footer, parent, false);
            view.setOnClickListener(v -> {
                // Taps count only while not loading and with no footer text of its own, that is,
                // in the more or failed state.
                if (!footer.isLoading() && TextUtils.isEmpty(footer.getFooterText())) {
                    onFooterClick();
                }
            });
        } else {
            return onCreateListItemHolder(parent, viewType);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int index = position - headerViews.size();
        if (position < headerViews.size()) {
            // Header views arrive ready-made from the caller and need no binding.
            return;
        }
        if (index < items.size()) {
            onBindListItemHolder(holder, index);
            return;
        }
        View view = holder.itemView;
        view.findViewById(R.id.recycler_list_footer_progress).setVisibility(footer.isLoading() ? View.VISIBLE : View.GONE);
        // The text is chosen by priority: loading, then failure, then the footer text, then its
        // tag, then the default more text.
        String text = footer.isLoading() ? view.getContext().getString(R.string.recycler_list_footer_loading)
                : footer.isFailed() ? view.getContext().getString(R.string.recycler_list_footer_failed)
                : !TextUtils.isEmpty(footer.getFooterText()) ? footer.getFooterText()
                : !TextUtils.isEmpty(footer.getTag()) ? footer.getTag()
                : view.getContext().getString(R.string.recycler_list_footer_more);
        ((TextView) view.findViewById(R.id.recycler_list_footer_text)).setText(text);
    }
}
