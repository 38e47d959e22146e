/*
 * Wraps an inner RecyclerView.Adapter and puts the added header views before its rows, so every
 * inner position is shifted by the header count. Each header gets its own view type, counted up
 * from Integer.MIN_VALUE. That lets onCreateViewHolder tell headers from inner types and find the
 * header view by subtraction. All other positions are forwarded to the inner adapter at position
 * minus header count. An observer registered on the inner adapter in the constructor re-sends its
 * change notifications with the same shift, and getItemCount counts only headers and inner rows.
 */
package com.norravo.yunxinet.recyclerutil;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 包装一个 RecyclerView.Adapter，在数据前加上 header 视图(之后的位置为 footer)。
 * 位置包含 header：第一条数据的位置等于 header 的个数。
 */
public class HeaderAndFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header types run upward from this value, one per header index: header 0 is MIN_VALUE and
     * header 2 is MIN_VALUE + 2. Inner adapter types must stay at or above MIN_VALUE plus the
     * header count, or onCreateViewHolder takes them for headers.
     */
    private static final int TYPE_HEADER_VIEW = Integer.MIN_VALUE;

    private RecyclerView.Adapter<RecyclerView.ViewHolder> mInnerAdapter;
    private List<View> mHeaderViews = new ArrayList<View>();

    // 内部数据变化时，按 header 偏移后通知外层
    private RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // With 2 headers, an inner change at position 0 is sent as outer position 2.
            notifyItemRangeChanged(positionStart + mHeaderViews.size(), itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + mHeaderViews.size(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + mHeaderViews.size(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // notifyItemMoved moves a single item, so a moved range is sent one item at a time,
            // each shifted by the header count.
            int headers = mHeaderViews.size();
            for (int i = 0; i < itemCount; i++) {
                notifyItemMoved(fromPosition + headers + i, toPosition + headers + i);
            }
        }
    };

    public HeaderAndFooterRecyclerViewAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> innerAdapter) {
        mInnerAdapter = innerAdapter;
        // Inner changes reach the RecyclerView only through this registration.
        mInnerAdapter.registerAdapterDataObserver(mDataObserver);
    }

    void addHeaderView(View header) {
        mHeaderViews.add(header);
        // Every later position shifts by one, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    public boolean isHeader(int position) {
        return position < mHeaderViews.size();
    }

    public boolean isFooter(int position) {
        // True only for positions at or past getItemCount, because no footer rows are counted.
        return position >= mHeaderViews.size() + mInnerAdapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        return mHeaderViews.size() + mInnerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        int headers = mHeaderViews.size();
        if (position < headers) {
            // With 3 headers, position 1 gets type MIN_VALUE + 1.
            return TYPE_HEADER_VIEW + position;
        }
        return mInnerAdapter.getItemViewType(position - headers);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With 2 headers, any type at or above MIN_VALUE + 2 goes to the inner adapter. MIN_VALUE
        // + 1 maps back to header index 1.
        if (viewType >= TYPE_HEADER_VIEW + mHeaderViews.size()) {
            return mInnerAdapter.onCreateViewHolder(parent, viewType);
        }
        View view = mHeaderViews.get(viewType - TYPE_HEADER_VIEW);
        // A header's own LayoutParams are kept; default ones are added only when it has none.
        if (view.getLayoutParams() == null) {
            // 没有父布局 inflate 出来的视图，宽度撑满
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header holders are not bound; the header view's content is whatever the caller set on
        // it.
        if (!isHeader(position)) {
            mInnerAdapter.onBindViewHolder(holder, position - mHeaderViews.size());
        }
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
