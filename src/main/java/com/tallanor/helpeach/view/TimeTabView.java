/*
 * Fills the shared single-choice list from the response-time arrays and hands each tap's value and
 * label to one listener.
 */
package com.tallanor.helpeach.view;

import android.content.Context;

import com.tallanor.helpeach.R;

/**
 * The response-time filter panel (help_response_time_array / _value); the first time is checked, as
 * HelpOrdersActivity starts from it.
 */
public class TimeTabView extends ChoiceTabView {

    public interface OnSelectListener {
        void getValue(String value, String showText);
    }

    private OnSelectListener mListener;

    public TimeTabView(Context context) {
        super(context);
        setItems(getResources().getStringArray(R.array.help_response_time_array),
                getResources().getStringArray(R.array.help_response_time_value), 0);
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
