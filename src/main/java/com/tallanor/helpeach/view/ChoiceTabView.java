package com.tallanor.helpeach.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * The common part of the ExpandTabView panels: a single-choice list of texts, each paired with
 * the value sent for it. A tap checks the row and reports its value and text.
 */
abstract class ChoiceTabView extends LinearLayout {

    private final ListView mList;
    /**
     * These are empty arrays, not null, until setItems runs.
     */
    private String[] mTexts = new String[0];
    private String[] mValues = new String[0];

    ChoiceTabView(Context context) {
        super(context);
        mList = new ListView(context);
        mList.setBackgroundColor(Color.WHITE);
        // Single-choice mode keeps the check mark on the last tapped row.
        mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes both arrays, so values must be at least as long as texts.
                onSelect(mValues[position], mTexts[position]);
            }
        });
        addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** texts and values line up item for item; checked is the row marked at first, or -1. */
    void setItems(String[] texts, String[] values, int checked) {
        mTexts = texts;
        mValues = values;
        mList.setAdapter(new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_single_choice, texts));
        // -1, or any index past the end of texts, leaves no row checked.
        if (checked >= 0 && checked < texts.length) {
            mList.setItemChecked(checked, true);
        }
    }

    abstract void onSelect(String value, String showText);
}
