/*
 * Callback with one method, called with a view when the next page should load.
 */
package com.norravo.yunxinet.recyclerutil;

import android.view.View;

/**
 * 底部显示类回调
 */
public interface OnListLoadNextPageListener {
    void onLoadNextPage(View view);
}
