/*
 * Gives the adapter's header and footer positions a wider span in a grid and every other position
 * a span of one, asking the adapter about each position as the grid lays it out.
 */
package com.norravo.yunxinet.recyclerutil;

import android.support.v7.widget.GridLayoutManager;

public class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

	private int mSpanSize = 1;
	private HeaderAndFooterRecyclerViewAdapter adapter;

	public HeaderSpanSizeLookup(HeaderAndFooterRecyclerViewAdapter adapter,
			int SpanSize) {
		this.adapter = adapter;
		mSpanSize = SpanSize;
	}

	@Override
	public int getSpanSize(int position) {
		boolean isHeader = adapter.isHeader(position);
		boolean isFooter = adapter.isFooter(position);
		// For example, with a span size of 3, a header at position 0 returns 3 and fills its row,
		// while an item at position 1 returns 1.
		boolean isFullSpan = isHeader || isFooter;
		// headers and footers take the full row
		 return isFullSpan ? mSpanSize : 1;
	}

}
