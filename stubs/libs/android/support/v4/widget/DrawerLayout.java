// Stand-in for android.support.v4.widget.DrawerLayout (support-v4 later than r7): a FrameLayout holding the
// content view and one drawer child (android:layout_gravity="start"). The drawer is hidden until openDrawer,
// shown over the content, and hidden again by closeDrawer or, unless locked, by a tap outside it.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Every call ignores its gravity argument and acts on the first child whose horizontal gravity is
 * left. The support library instead picks the drawer by the gravity given, so a drawer at the end
 * edge is never found here.
 */
public class DrawerLayout extends FrameLayout {

    public static final int LOCK_MODE_UNLOCKED = 0;
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    private int mLockMode = LOCK_MODE_UNLOCKED;
    private DrawerListener mListener;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View drawer = findDrawer();
        if (drawer != null) {
            drawer.setVisibility(GONE);
        }
    }

    public void setDrawerLockMode(int lockMode, int edgeGravity) {
        mLockMode = lockMode;
        if (lockMode == LOCK_MODE_LOCKED_CLOSED) {
            closeDrawer(edgeGravity);
        }
    }

    public void setDrawerListener(DrawerListener listener) {
        mListener = listener;
    }

    public void openDrawer(int gravity) {
        View drawer = findDrawer();
        if (drawer == null || drawer.getVisibility() == VISIBLE) {
            return;
        }
        drawer.setVisibility(VISIBLE);
        drawer.bringToFront();
        // Listeners are called at once, with a single offset of 1 on open or 0 on close, and
        // onDrawerStateChanged is never called. The support library animates the slide and reports
        // intermediate offsets and state changes.
        if (mListener != null) {
            mListener.onDrawerSlide(drawer, 1f);
            mListener.onDrawerOpened(drawer);
        }
    }

    public void closeDrawer(int gravity) {
        View drawer = findDrawer();
        if (drawer == null || drawer.getVisibility() != VISIBLE) {
            return;
        }
        drawer.setVisibility(GONE);
        if (mListener != null) {
            mListener.onDrawerSlide(drawer, 0f);
            mListener.onDrawerClosed(drawer);
        }
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer();
        return drawer != null && drawer.getVisibility() == VISIBLE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View drawer = findDrawer();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mLockMode == LOCK_MODE_UNLOCKED
                && drawer != null && drawer.getVisibility() == VISIBLE
                && (ev.getX() < drawer.getLeft() || ev.getX() >= drawer.getRight())) {
            closeDrawer(Gravity.START);
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /** The child laid out with a start (left) gravity. */
    private View findDrawer() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
                return child;
            }
        }
        return null;
    }
}
