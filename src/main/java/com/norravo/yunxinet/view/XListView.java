/*
 * A ListView that builds a text header and a tappable footer in its constructor. Loading more
 * starts when the footer is tapped, or when scrolling stops with the last position visible.
 * startLoadMore runs only while loading is enabled and not already running; it marks loading,
 * changes the footer text and calls the listener's onLoadMore. The caller must then call
 * stopLoadMore, or no further load starts. The header only shows text, with the last refresh time
 * once setRefreshTime has been called.
 */
package com.norravo.yunxinet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带刷新头和"加载更多"底部的 ListView。
 * 头部视图始终占列表的第 0 个位置(未启用下拉刷新时高度为 0)，所以数据行从 1 开始。
 */
public class XListView extends ListView {
    private IXListViewListener mListener;
    private TextView mHeaderText;
    private TextView mFooterText;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;
    private String mRefreshTime;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 10dp in pixels, used as padding on all sides of the header and footer text.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);

        // 头部：外层容器保持可见，隐藏文字时高度为 0
        LinearLayout header = new LinearLayout(context);
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        mHeaderText.setPadding(padding, padding, padding, padding);
        // The text starts hidden, while its wrapping layout stays in the list, so the header
        // always takes position 0.
        mHeaderText.setVisibility(View.GONE);
        header.addView(mHeaderText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // false makes the header unselectable. It is added here in the constructor, before any
        // adapter can be set.
        addHeaderView(header, null, false);
        updateHeaderText();

        // 底部：加载更多
        LinearLayout footer = new LinearLayout(context);
        mFooterText = new TextView(context);
        mFooterText.setGravity(Gravity.CENTER);
        mFooterText.setPadding(padding, padding, padding, padding);
        mFooterText.setText("加载更多");
        // Hidden until setPullLoadEnable(true).
        mFooterText.setVisibility(View.GONE);
        mFooterText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(mFooterText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);

        // 滑动停止在列表末尾时自动加载
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the header and footer, so the last position is the footer: 10
                // rows give a count of 12 and a last position of 11.
                if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
                    startLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setPullRefreshEnable(boolean enable) {
        mHeaderText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Disabling hides the footer and blocks new loads, but leaves a running load marked until
        // stopLoadMore.
        mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void stopRefresh() {
        // Only rewrites the header text.
        updateHeaderText();
    }

    public void stopLoadMore() {
        // The footer text is reset only when a load is marked running.
        if (mPullLoading) {
            mPullLoading = false;
            mFooterText.setText("加载更多");
        }
    }

    public void setRefreshTime(String time) {
        mRefreshTime = time;
        updateHeaderText();
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    private void startLoadMore() {
        // This guard keeps a tap and a scroll stop from starting a second onLoadMore while one is
        // running.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        // The flag is set before the listener runs, so a stopLoadMore called synchronously inside
        // onLoadMore still clears it.
        mPullLoading = true;
        mFooterText.setText("正在加载...");
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private void updateHeaderText() {
        // mRefreshTime stays null until setRefreshTime is called.
        if (mRefreshTime == null) {
            mHeaderText.setText("下拉刷新");
        } else {
            mHeaderText.setText("下拉刷新  最近更新：" + mRefreshTime);
        }
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
