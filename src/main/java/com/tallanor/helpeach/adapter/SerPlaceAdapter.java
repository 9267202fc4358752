/*
 * Binds SerPlaceBean items to recycled rows, each showing a name, an optional address and a
 * selection mark. setDataList only swaps the list and does not call notifyDataSetChanged itself.
 */
package com.tallanor.helpeach.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallanor.helpeach.R;

import java.util.ArrayList;
import java.util.List;

/**
 * SerPlaceFragment's place list: name and address per row; the selected place is marked.
 */
public class SerPlaceAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Kept by reference, so changes the caller makes to a list it passed in show up in the
     * adapter.
     */
    private List<SerPlaceBean> mDataList = new ArrayList<SerPlaceBean>();

    public SerPlaceAdapter(Context context) {
        mContext = context;
    }

    public void setDataList(List<SerPlaceBean> dataList) {
        // Null becomes an empty list, so getCount and getItem never see a null list.
        mDataList = dataList == null ? new ArrayList<SerPlaceBean>() : dataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.ser_place_item, parent, false);
        }
        SerPlaceBean bean = mDataList.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.ser_place_name);
        TextView address = (TextView) convertView.findViewById(R.id.ser_place_address);
        name.setText(bean.getName());
        address.setText(bean.getAddress());
        // Rows are recycled, so text, visibility, color and mark are all set on every call. An
        // empty or null address hides its line.
        address.setVisibility(TextUtils.isEmpty(bean.getAddress()) ? View.GONE : View.VISIBLE);
        // Opaque colors, one for the selected place and one for the others.
        name.setTextColor(bean.isSelected() ? 0xFF1E88E5 : 0xFF333333);
        convertView.findViewById(R.id.ser_place_mark)
                .setVisibility(bean.isSelected() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
