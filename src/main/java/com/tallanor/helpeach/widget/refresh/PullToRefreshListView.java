package com.tallanor.helpeach.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;

import com.tallanor.helpeach.xlistview.XListView;

/**
 * A list that loads more (older) items when it is pulled down from its top: the refresh half of
 * XListView. The screen ends each load with onRefreshComplete.
 */
public class PullToRefreshListView extends XListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setonRefreshListener(final OnRefreshListener listener) {
        // Only onRefresh reaches listener, and load-more events are dropped. listener must not be
        // null, as it is called without a check.
        setXListViewListener(new IXListViewListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    /**
     * The screen calls this after each onRefresh to end that load.
     */
    public void onRefreshComplete() {
        stopRefresh();
    }
}
