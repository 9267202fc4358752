/*
 * Reads the open cities from CityDao once when built, pairs each name with its code, checks the
 * row named like BaseApplication's current city, and reports only the name of a tapped row.
 */
package com.tallanor.helpeach.view;

import android.content.Context;

import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.database.dao.CityDao;
import com.tallanor.helpeach.database.model.City;

import java.util.List;

/**
 * The city panel of the trading hall: the open cities of the local city table. Reports the
 * picked city's name; the current city is checked.
 */
public class LeftTabView extends ChoiceTabView {

    public interface OnSelectListener {
        void getValue(String showText);
    }

    private OnSelectListener mListener;

    public LeftTabView(Context context) {
        super(context);
        CityDao dao = CityDao.getInstance(context);
        // A missing DAO or list leaves an empty panel.
        List<City> cities = dao == null ? null : dao.queryOpenCity();
        int count = cities == null ? 0 : cities.size();
        String[] names = new String[count];
        String[] codes = new String[count];
        City current = BaseApplication.getCity(context);
        int checked = -1;
        for (int i = 0; i < count; i++) {
            names[i] = cities.get(i).getCityName();
            codes[i] = cities.get(i).getCityCode();
            // The loop does not stop at a match, so if names repeat the last one is checked; no
            // current city leaves checked at -1, so no row is marked.
            if (current != null && names[i] != null && names[i].equals(current.getCityName())) {
                checked = i;
            }
        }
        setItems(names, codes, checked);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mListener = listener;
    }

    @Override
    void onSelect(String value, String showText) {
        if (mListener != null) {
            mListener.getValue(showText);
        }
    }
}
