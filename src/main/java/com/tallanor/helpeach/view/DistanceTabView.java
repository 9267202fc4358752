/*
 * Fills the shared single-choice list from the distance string arrays and hands each tap to one
 * listener as the chosen value and its label.
 */
package com.tallanor.helpeach.view;

import android.content.Context;

import com.tallanor.helpeach.R;

/**
 * The distance filter panel (distance_array / distance_value); the fourth distance is checked, as
 * HelpOrdersActivity starts from it.
 */
public class DistanceTabView extends ChoiceTabView {

    public interface OnSelectListener {
        void getValue(String value, String showText);
    }

    private OnSelectListener mListener;

    public DistanceTabView(Context context) {
        super(context);
        setItems(getResources().getStringArray(R.array.distance_array),
                getResources().getStringArray(R.array.distance_value), 3);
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
