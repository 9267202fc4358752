/*
 * setValue builds one equally wide tab per title and keeps the panels under the same indexes;
 * toggle wraps the chosen panel in a dimmed full-size frame inside a PopupWindow dropped below the
 * bar. mOpenIndex and the tabs' selected flags record which panel is open, and the popup's dismiss
 * listener resets both, so each way of closing ends in the same state.
 */
package com.tallanor.helpeach.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tallanor.helpeach.R;

import java.util.ArrayList;

/**
 * A bar of filter tabs. Tapping a tab drops its panel (one of the tab views) down below the bar;
 * tapping it again, tapping outside the panel or onPressBack closes it.
 */
public class ExpandTabView extends LinearLayout {

    private final ArrayList<TextView> mTabs = new ArrayList<TextView>();
    private final ArrayList<View> mPanels = new ArrayList<View>();
    private PopupWindow mPopup;
    /**
     * -1 while no panel is open.
     */
    private int mOpenIndex = -1;

    public ExpandTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setValue(ArrayList<String> titles, ArrayList<View> panels) {
        // Everything is cleared first so repeated calls replace the tabs rather than add to them;
        // a title with no panel at its index opens nothing.
        removeAllViews();
        mTabs.clear();
        mPanels.clear();
        mPanels.addAll(panels);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, padding, 0, padding);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setTextColor(0xFF333333);
            tab.setBackgroundResource(R.drawable.expand_tab_bg);
            // Final copy of the loop index for the click listener.
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(index);
                }
            });
            // Width 0 with weight 1 splits the bar equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            mTabs.add(tab);
        }
    }

    public void setTitle(String title, int position) {
        if (position >= 0 && position < mTabs.size()) {
            mTabs.get(position).setText(title);
        }
    }

    public String getTitle(int position) {
        if (position >= 0 && position < mTabs.size()) {
            return mTabs.get(position).getText().toString();
        }
        return "";
    }

    /** Closes the open panel; true when one was open. */
    public boolean onPressBack() {
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
            return true;
        }
        return false;
    }

    private void toggle(int index) {
        // Must be read before onPressBack, since dismissing runs the listener that sets mOpenIndex
        // to -1. With tab 1 open, tapping tab 1 only closes it; tapping tab 2 closes 1 and opens
        // 2.
        boolean wasOpen = index == mOpenIndex;
        onPressBack();
        if (wasOpen || index >= mPanels.size()) {
            return;
        }
        View panel = mPanels.get(index);
        // A view can have only one parent and the panel stays inside the previous popup's frame,
        // so it is detached before being added again.
        if (panel.getParent() != null) {
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
        FrameLayout frame = new FrameLayout(getContext());
        frame.setBackgroundColor(0x88000000);
        frame.addView(panel, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Taps that the panel does not consume land on the dim area and close the popup.
        frame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPressBack();
            }
        });
        mPopup = new PopupWindow(frame, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mOpenIndex >= 0) {
                    mTabs.get(mOpenIndex).setSelected(false);
                }
                mOpenIndex = -1;
            }
        });
        // Index and selected flag are set before showing so the dismiss listener can undo them
        // later.
        mOpenIndex = index;
        mTabs.get(index).setSelected(true);
        mPopup.showAsDropDown(this);
    }
}
