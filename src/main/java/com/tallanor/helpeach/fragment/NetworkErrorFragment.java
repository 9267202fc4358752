package com.tallanor.helpeach.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallanor.helpeach.R;

/**
 * The "network error, tap to retry" view a details screen shows in its error container. The
 * retry button calls the screen's OnRefreshListener.
 */
public class NetworkErrorFragment extends Fragment {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * May stay null; a retry tap then does nothing.
     */
    private OnRefreshListener mListener;

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_network_error, container, false);
        // The listener is read at tap time, so setOnRefreshListener works whether it is called
        // before or after the view exists.
        view.findViewById(R.id.network_error_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRefresh();
                }
            }
        });
        return view;
    }
}
