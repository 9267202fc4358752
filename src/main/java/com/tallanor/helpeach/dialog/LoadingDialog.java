/*
 * Shows a loading dialog that starts its image's background animation on show and can display a
 * text message. setMessage only stores the text; show applies it after super.show, which runs
 * onCreate on the first display and so builds the views.
 */
package com.tallanor.helpeach.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallanor.helpeach.R;

public class LoadingDialog extends Dialog {
    ImageView imageView;
    TextView tvMessage;
    private String message;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_loading);
        imageView = (ImageView) findViewById(R.id.imageView);
        tvMessage = (TextView) findViewById(R.id.tv_message);
    }

    @Override
    public void show() {
        super.show();

        // The views exist on every show because super.show has already run onCreate; the
        // background must be an AnimationDrawable or the cast throws.
        if (imageView != null) {
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
            animationDrawable.start();
        }

        // A null or empty message keeps the text the layout or an earlier show left.
        if (tvMessage != null && !TextUtils.isEmpty(message)) {
            tvMessage.setText(message);
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
