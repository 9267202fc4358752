/*
 * Checks the touch rules of the custom list and picker widgets in a plain Activity under
 * Robolectric, with the plain Application so the app's own Application class is not created.
 * Touches are built as MotionEvents and fed straight to onTouchEvent, with distances scaled by
 * display density so they stay the same in dp. XListView and PullToRefreshListView are pulled down
 * past their header to start a refresh, and must not call the listener again until the refresh is
 * stopped. XListView's footer click does the same for load-more, and WheelView is checked for
 * clamping, drags and taps.
 */
package com.tallanor.helpeach.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.tallanor.helpeach.R;
import com.tallanor.helpeach.widget.refresh.PullToRefreshListView;
import com.tallanor.helpeach.widget.wheelview.ArrayWheelAdapter;
import com.tallanor.helpeach.widget.wheelview.WheelView;
import com.tallanor.helpeach.xlistview.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules of the list and picker widgets: XListView's refresh/load-more states, WheelView's selection. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetRulesTest {

    private Activity activity;
    /**
     * Pixels per dp, turning dp distances into the pixel values the events carry.
     */
    private float density;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        density = activity.getResources().getDisplayMetrics().density;
    }

    private static void touch(View view, int action, float y) {
        // Down time 0 and event time now; x stays at 10, so only the vertical position changes
        // between events.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    /** A drag of dy pixels from the top of the view, released at the end. */
    private static void pull(View view, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, 5);
        // Ten equal moves rather than one jump, so the view sees a growing drag; 300 dp at density
        // 1 gives steps of 30 px.
        for (int i = 1; i <= 10; i++) {
            touch(view, MotionEvent.ACTION_MOVE, 5 + dy * i / 10);
        }
        touch(view, MotionEvent.ACTION_UP, 5 + dy);
    }

    @Test
    public void xListViewRefreshesAndLoadsMoreOnceUntilStopped() {
        XListView list = new XListView(activity, null);
        final int[] calls = new int[2];
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                calls[0]++;
            }

            @Override
            public void onLoadMore() {
                calls[1]++;
            }
        });
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[]{"a", "b", "c"}));
        list.setPullLoadEnable(true);
        activity.setContentView(list);
        // Runs queued main-thread work so the list is laid out with its header before it is
        // touched.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getHeaderViewsCount());

        pull(list, 40 * density);                 // shorter than the header: nothing
        assertEquals(0, calls[0]);
        // 300 dp passes the header's height, so the release starts a refresh and calls onRefresh
        // once.
        pull(list, 300 * density);
        assertEquals(1, calls[0]);
        pull(list, 300 * density);                // still refreshing
        assertEquals(1, calls[0]);
        // stopRefresh ends the refreshing state, so the next pull counts again.
        list.stopRefresh();
        pull(list, 300 * density);
        assertEquals(2, calls[0]);

        // The footer content takes clicks to load more; a second click while loading adds no call.
        View footer = list.findViewById(R.id.xlistview_footer_content);
        footer.performClick();
        footer.performClick();                    // still loading
        assertEquals(1, calls[1]);
        list.stopLoadMore();
        footer.performClick();
        assertEquals(2, calls[1]);
        // With load-more stopped and then turned off, a click no longer calls onLoadMore.
        list.stopLoadMore();
        list.setPullLoadEnable(false);
        footer.performClick();
        assertEquals(2, calls[1]);

        // Refreshing is stopped first, so only the disabled pull refresh can keep the count at 2.
        list.stopRefresh();
        list.setPullRefreshEnable(false);
        pull(list, 300 * density);
        assertEquals(2, calls[0]);
    }

    @Test
    public void pullToRefreshListViewLoadsUntilComplete() {
        PullToRefreshListView list = new PullToRefreshListView(activity, null);
        final int[] calls = new int[1];
        list.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                calls[0]++;
            }
        });
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[]{"a"}));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        // Two pulls before onRefreshComplete give one call; after it, a pull refreshes again.
        pull(list, 300 * density);
        pull(list, 300 * density);
        assertEquals(1, calls[0]);
        list.onRefreshComplete();
        pull(list, 300 * density);
        assertEquals(2, calls[0]);
    }

    @Test
    public void wheelViewSelection() {
        WheelView wheel = new WheelView(activity, null);
        wheel.setAdapter(new ArrayWheelAdapter<String>(new String[]{"1人", "2人", "3人", "4人", "5人"}));
        // Before any selection the wheel stands on item 0.
        assertEquals(0, wheel.getCurrentItem());
        wheel.setCurrentItem(3);
        assertEquals(3, wheel.getCurrentItem());
        // Out-of-range indexes clamp to the ends: 9 gives the last item, 4, and -2 gives 0.
        wheel.setCurrentItem(9);
        assertEquals(4, wheel.getCurrentItem());
        wheel.setCurrentItem(-2);
        assertEquals(0, wheel.getCurrentItem());

        // Rows are taken as 40 dp high, so five rows are size pixels; at density 1 item is 40 and
        // size is 200.
        int item = (int) (40 * density);
        int size = item * 5;
        activity.setContentView(wheel);
        shadowOf(Looper.getMainLooper()).idle();
        // Drags and taps are measured from the vertical middle of the laid-out wheel.
        float center = wheel.getHeight() / 2f;
        // dragging up by two items moves two items on
        touch(wheel, MotionEvent.ACTION_DOWN, center);
        touch(wheel, MotionEvent.ACTION_MOVE, center - item);
        touch(wheel, MotionEvent.ACTION_MOVE, center - 2 * item);
        // Released without a fling, the wheel settles two rows on, from item 0 to 2.
        touch(wheel, MotionEvent.ACTION_UP, center - 2 * item);
        assertEquals(2, wheel.getCurrentItem());
        // dragging past the first item stops at it
        touch(wheel, MotionEvent.ACTION_DOWN, 0);
        // From item 2, a downward drag of twice the height covers ten rows, eight more than reach
        // item 0, yet the index stays at 0.
        touch(wheel, MotionEvent.ACTION_MOVE, size * 2);
        touch(wheel, MotionEvent.ACTION_UP, size * 2);
        assertEquals(0, wheel.getCurrentItem());
        // a tap on the row below the band selects it
        touch(wheel, MotionEvent.ACTION_DOWN, center + item);
        // A down and up at the same point is a tap; one row below the middle moves the selection
        // from 0 to 1.
        touch(wheel, MotionEvent.ACTION_UP, center + item);
        assertEquals(1, wheel.getCurrentItem());
    }
}
