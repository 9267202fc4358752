package com.tallanor.helpeach.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

public class TextWatcherFactory {

    /**
     * A watcher that cuts the text back to maxLength characters and toasts msg when more is
     * typed or pasted.
     */
    public static TextWatcher limitedLengthTextWatcher(final Context context, final int maxLength, final String msg) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > maxLength) {
                    // Deleting here fires this watcher again. The second pass finds the length at
                    // maxLength and stops, so there is no loop. Extra characters are always cut
                    // from the end, wherever the new text was inserted.
                    s.delete(maxLength, s.length());
                    ToastUtils.showToast(context, msg);
                }
            }
        };
    }
}
