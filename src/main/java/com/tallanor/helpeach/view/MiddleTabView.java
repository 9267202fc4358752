/*
 * Fills the shared single-choice list from tab_state_texts and tab_state_values and hands each
 * tap's value and label to one listener.
 */
package com.tallanor.helpeach.view;

import android.content.Context;

import com.tallanor.helpeach.R;

/**
 * The order-state filter panel of the trading hall; "已完成" is checked, as TransactActivity starts
 * from it.
 */
public class MiddleTabView extends ChoiceTabView {

    public interface OnSelectListener {
        void getValue(String value, String showText);
    }

    private OnSelectListener mListener;

    public MiddleTabView(Context context) {
        super(context);
        setItems(getResources().getStringArray(R.array.tab_state_texts),
                getResources().getStringArray(R.array.tab_state_values), 2);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mListener = listener;
    }

    @Override
    void onSelect(String value, String showText) {
        // Without a listener a tap only moves the check mark.
        if (mListener != null) {
            mListener.getValue(value, showText);
        }
    }
}
