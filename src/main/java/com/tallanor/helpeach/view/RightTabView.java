package com.tallanor.helpeach.view;

import android.content.Context;

import com.tallanor.helpeach.R;

/**
 * The sort panel of the trading hall (by time or by distance); by time is checked at first.
 */
public class RightTabView extends ChoiceTabView {

    public interface OnSelectListener {
        void getValue(String value, String showText);
    }

    private OnSelectListener mListener;

    public RightTabView(Context context) {
        super(context);
        // tab_sort_values must keep the order of tab_sort_texts, since a tap sends the value at
        // the tapped row's index.
        setItems(getResources().getStringArray(R.array.tab_sort_texts),
                getResources().getStringArray(R.array.tab_sort_values), 0);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mListener = listener;
    }

    @Override
    void onSelect(String value, String showText) {
        if (mListener != null) {
            mListener.getValue(value, showText);
        }
    }
}
