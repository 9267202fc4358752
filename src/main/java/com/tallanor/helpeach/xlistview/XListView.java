/*
 * Turns vertical drags into size changes of two added views: the header's layout height grows
 * while the list sits at its top, and the footer content's bottom padding grows while the last row
 * is shown. onTouchEvent feeds both. setHeaderHeight and setFooterPull redraw the hint through
 * setState, and the release branch decides whether to call the listener. mPullRefreshing and
 * mPullLoading latch each action until a stop or enable call clears them. The footer is attached
 * on the first setAdapter, and scroll events are intercepted to track the item count before being
 * forwarded.
 */
package com.tallanor.helpeach.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tallanor.helpeach.R;

/**
 * A ListView with a pull-down refresh header and a load-more footer. Pulling the list down from
 * its top past the header height and releasing calls onRefresh; tapping the footer, or pulling the
 * list up past its end, calls onLoadMore. Each runs once until the screen calls stopRefresh or
 * stopLoadMore. The header is the first header view (getHeaderViewsCount counts it).
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Callbacks the screen supplies through setXListViewListener; each fires only while its flag
     * is clear, so it fires again only after the matching stop call or enable setter resets that
     * flag.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Finger travel is divided by this so the header grows slower than the drag: a 90 px move
     * gives a delta of 50 px.
     */
    private static final float DRAG_RATIO = 1.8f;
    /**
     * Hint states for setState: normal text, ready text, or loading text with the progress view
     * shown.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    private final View mHeader;
    private final View mFooter;
    private final View mFooterContent;
    /**
     * 60 dp in pixels: the pull past which a release triggers an action, and the height the header
     * holds while refreshing.
     */
    private final int mTriggerHeight;
    private IXListViewListener mListener;
    private OnScrollListener mScrollListener;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad;
    private boolean mPullRefreshing;
    private boolean mPullLoading;
    /**
     * Guards addFooterView so a second setAdapter does not add the footer again.
     */
    private boolean mFooterAdded;
    /**
     * Last totalItemCount seen in onScroll, header and footer rows included, so the footer is in
     * view when the last visible position equals mTotalItemCount - 1.
     */
    private int mTotalItemCount;
    /**
     * Extra bottom padding on the footer content from an upward drag, in px; zero when not
     * pulling.
     */
    private int mFooterPull;
    /**
     * Raw Y already consumed by the drag; -1 means no gesture, so the next move anchors at its own
     * position.
     */
    private float mLastY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast truncates: density 2.625 gives 157.5, stored as 157 px.
        mTriggerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        // Registers the list itself with super, because the overridden setOnScrollListener only
        // stores the screen's listener.
        super.setOnScrollListener(this);
        LayoutInflater inflater = LayoutInflater.from(context);
        mHeader = inflater.inflate(R.layout.xlistview_header, this, false);
        // The header starts collapsed; its layout height is the pull distance that headerHeight
        // reads back.
        mHeader.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Passed as not selectable, so taps on the header row are not item clicks.
        addHeaderView(mHeader, null, false);
        mFooter = inflater.inflate(R.layout.xlistview_footer, this, false);
        // Only this child is hidden or padded; the footer row itself stays in the list.
        mFooterContent = mFooter.findViewById(R.id.xlistview_footer_content);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Starts with load-more off: footer content gone and hint normal.
        setPullLoadEnable(false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // Disabling drops any refresh in progress and collapses the header without telling the
        // listener.
        if (!enable) {
            mPullRefreshing = false;
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // A load in progress is forgotten, so a later stopLoadMore changes nothing and a new load
        // can start.
        mPullLoading = false;
        mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
        setFooterState(STATE_NORMAL);
    }

    public void stopRefresh() {
        // Does nothing unless a refresh is running, so a second call changes nothing.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added before the adapter is set, and only once across calls.
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooter, null, false);
        }
        super.setAdapter(adapter);
    }

    /** The screen's listener gets every scroll event after the list has seen it. */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Recorded before forwarding so onTouchEvent's end-of-list check uses the current count.
        mTotalItemCount = totalItemCount;
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Anchors the gesture; each move is measured from here.
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no anchor sets it, so its own delta comes out zero.
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                // Moves too small to count this time are kept for the next event.
                int delta = (int) ((ev.getRawY() - mLastY) / DRAG_RATIO);
                if (delta == 0) {
                    break;
                }
                // The anchor advances only by the consumed part: a 5 px move gives delta 2 and
                // moves the anchor 3.6 px, leaving 1.4 px for the next event.
                mLastY += delta * DRAG_RATIO;
                // The header takes the drag while the first row shows: it opens on a downward drag
                // and, once open, follows the drag both ways; setSelection(0) keeps the list
                // pinned so the drag resizes instead of scrolling.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (headerHeight() > 0 || delta > 0)) {
                    setHeaderHeight(headerHeight() + delta);
                    setSelection(0);
                } else if (mEnablePullLoad && !mPullLoading
                        && getLastVisiblePosition() == mTotalItemCount - 1
                        && (mFooterPull > 0 || delta < 0)) {
                    // An upward drag gives a negative delta, so subtracting it grows the pull; a
                    // downward one shrinks it toward 0.
                    setFooterPull(mFooterPull - delta);
                }
                break;
            // Any action other than down and move, up and cancel included, ends the gesture and
            // releases whatever was pulled.
            default:
                mLastY = -1;
                if (headerHeight() > 0) {
                    releaseHeader();
                }
                if (mFooterPull > 0) {
                    // Read before setFooterPull(0) resets the pull: with a 120 px trigger, a
                    // release at 130 px loads, at 100 px it only collapses.
                    boolean load = mFooterPull > mTriggerHeight;
                    setFooterPull(0);
                    if (load) {
                        startLoadMore();
                    }
                }
                break;
        }
        // ListView still handles every event, so ordinary scrolling and item taps keep working
        // alongside the pull.
        return super.onTouchEvent(ev);
    }

    /**
     * Past the trigger with no refresh running, the header snaps to the trigger height and
     * onRefresh fires; otherwise it holds the trigger height during a refresh or collapses to 0.
     */
    private void releaseHeader() {
        if (mEnablePullRefresh && !mPullRefreshing && headerHeight() > mTriggerHeight) {
            mPullRefreshing = true;
            setHeaderHeight(mTriggerHeight);
            if (mListener != null) {
                mListener.onRefresh();
            }
        } else {
            setHeaderHeight(mPullRefreshing ? mTriggerHeight : 0);
        }
    }

    /**
     * Shared by the footer tap and a release past the trigger; returns early while disabled or
     * already loading, so one load runs at a time.
     */
    private void startLoadMore() {
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        setFooterState(STATE_LOADING);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private int headerHeight() {
        return mHeader.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
        // Clamped at 0 because negative layout heights mean MATCH_PARENT (-1) or WRAP_CONTENT
        // (-2).
        lp.height = Math.max(0, height);
        mHeader.setLayoutParams(lp);
        // A running refresh overrides the height-based state, so dragging an open header still
        // shows the loading text.
        int state = mPullRefreshing ? STATE_LOADING
                : lp.height > mTriggerHeight ? STATE_READY : STATE_NORMAL;
        setState(mHeader, R.id.xlistview_header_hint, R.id.xlistview_header_progress, state,
                R.string.xlistview_header_hint_normal, R.string.xlistview_header_hint_ready);
    }

    private void setFooterPull(int pull) {
        // The pull is shown as bottom padding, which stretches the footer row without touching the
        // list's items.
        mFooterPull = Math.max(0, pull);
        mFooterContent.setPadding(mFooterContent.getPaddingLeft(), mFooterContent.getPaddingTop(),
                mFooterContent.getPaddingRight(), mFooterPull);
        setFooterState(mFooterPull > mTriggerHeight ? STATE_READY : STATE_NORMAL);
    }

    private void setFooterState(int state) {
        // As with the header, a running load keeps the loading state whatever state the caller
        // passes.
        setState(mFooter, R.id.xlistview_footer_hint, R.id.xlistview_footer_progress,
                mPullLoading ? STATE_LOADING : state,
                R.string.xlistview_footer_hint_normal, R.string.xlistview_footer_hint_ready);
    }

    /**
     * Shared by header and footer through their own view ids and texts; the progress view shows
     * only while loading.
     */
    private static void setState(View root, int hintId, int progressId, int state,
                                 int normalText, int readyText) {
        ((TextView) root.findViewById(hintId)).setText(state == STATE_LOADING
                ? R.string.xlistview_loading : state == STATE_READY ? readyText : normalText);
        root.findViewById(progressId).setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
    }
}
