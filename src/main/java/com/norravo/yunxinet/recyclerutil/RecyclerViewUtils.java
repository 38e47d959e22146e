/*
 * Adds a header view to a RecyclerView whose adapter must be a HeaderAndFooterRecyclerViewAdapter.
 * The cast fails for any other adapter.
 */
package com.norravo.yunxinet.recyclerutil;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewUtils {

    // RecyclerView 的 adapter 须为 HeaderAndFooterRecyclerViewAdapter
    public static void setHeaderView(RecyclerView recyclerView, View view) {
        HeaderAndFooterRecyclerViewAdapter adapter = (HeaderAndFooterRecyclerViewAdapter) recyclerView.getAdapter();
        adapter.addHeaderView(view);
    }
}
