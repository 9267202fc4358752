/*
 * Keeps the dialog's title, message, button texts, icon and listeners in fields filled before
 * showing, then reads them when the view is built. onCreateDialog drops the title bar and window
 * background, and onCreateView fills the dialog_confirm layout and binds both buttons. Subclasses
 * such as ConfirmDialog fill the same fields through the package-private set, which is the only
 * way to give a title.
 */
package com.tallanor.helpeach.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallanor.helpeach.R;

/**
 * A message with an optional icon and two buttons that run the listeners given to init. The
 * listeners close the dialog themselves; a button without a listener only closes it.
 */
public class CustomDialog extends DialogFragment {

    private String mTitle;
    private String mMsg;
    private String mLeftText;
    private String mRightText;
    private int mIconRes = -1;
    private View.OnClickListener mLeft;
    private View.OnClickListener mRight;

    /** iconRes -1 shows no icon. Must be called before show. */
    public void init(String msg, String leftText, String rightText, int iconRes,
                     View.OnClickListener left, View.OnClickListener right) {
        set(null, msg, leftText, rightText, iconRes, left, right);
    }

    /**
     * Package-private so subclasses in this package can pass a title; init always passes null,
     * which hides the title view.
     */
    void set(String title, String msg, String leftText, String rightText, int iconRes,
             View.OnClickListener left, View.OnClickListener right) {
        mTitle = title;
        mMsg = msg;
        mLeftText = leftText;
        mRightText = rightText;
        mIconRes = iconRes;
        mLeft = left;
        mRight = right;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background leaves only the inflated layout visible instead of the
        // platform's default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirm, container, false);
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        title.setText(mTitle);
        // Only a null title hides the view; an empty string still leaves it visible, showing
        // nothing.
        title.setVisibility(mTitle == null ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.dialog_message)).setText(mMsg);
        ImageView icon = (ImageView) view.findViewById(R.id.dialog_icon);
        // Only a positive resource id shows an icon, so both the default -1 and 0 hide the image
        // view.
        if (mIconRes > 0) {
            icon.setImageResource(mIconRes);
        } else {
            icon.setVisibility(View.GONE);
        }
        bindButton((TextView) view.findViewById(R.id.dialog_left), mLeftText, mLeft);
        bindButton((TextView) view.findViewById(R.id.dialog_right), mRightText, mRight);
        return view;
    }

    private void bindButton(TextView button, String text, View.OnClickListener listener) {
        button.setText(text);
        // A null listener is replaced by one that only dismisses, so tapping either button always
        // does something.
        if (listener == null) {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            };
        }
        button.setOnClickListener(listener);
    }
}
