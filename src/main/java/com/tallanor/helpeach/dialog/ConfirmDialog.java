package com.tallanor.helpeach.dialog;

import android.view.View;

/**
 * A message with an optional title and icon, a Cancel button that only closes the dialog and an
 * OK button that runs the given listener (which closes the dialog itself).
 */
public class ConfirmDialog extends CustomDialog {

    /**
     * Passes -1, so the dialog shows no icon.
     */
    public void init(String msg, View.OnClickListener ok) {
        init(msg, -1, ok);
    }

    /** iconRes -1 shows no icon. */
    public void init(String msg, int iconRes, View.OnClickListener ok) {
        initTask(null, msg, iconRes, ok);
    }

    /**
     * Cancel is the left button and has no listener, so it only dismisses; a null title hides the
     * title view.
     */
    public void initTask(String title, String msg, int iconRes, View.OnClickListener ok) {
        set(title, msg, "取消", "确定", iconRes, null, ok);
    }
}
