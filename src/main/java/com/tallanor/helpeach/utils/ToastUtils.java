/*
 * Shows short toasts: a plain system toast, or a custom layout stretched to the full screen width
 * and placed at the top-left, offset down by the title bar height.
 */
package com.tallanor.helpeach.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallanor.helpeach.R;

public class ToastUtils {
    public static void showToast(Context context, String content) {
        // A null context is ignored here, whereas showCustomToast dereferences it directly.
        if(context != null) {
            Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public static void showCustomToast(Context context,String content){
        View layout = LayoutInflater.from(context).inflate(R.layout.toast_custom,null);
        TextView tv = (TextView)layout.findViewById(R.id.textView);
        // The cast requires the TextView's parent in toast_custom to be a LinearLayout; otherwise
        // it throws ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)tv.getLayoutParams();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // Screen width in pixels of the default display, applied to the TextView so the toast
        // spans the screen.
        int width = wm.getDefaultDisplay().getWidth();
        // 设置TextView的宽度为屏幕宽度
        params.width = width;
        tv.setLayoutParams(params);
        // 设置提示内容
        tv.setText(content);
        // A Toast built with a custom view keeps the default duration, as no duration is set.
        Toast toast = new Toast(context);
        toast.setView(layout);
        // 设置Toast的位置，X,Y坐标是相对于左上角的位置
        // Y坐标为标题栏的高度
        toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, context.getResources().getDimensionPixelSize(R.dimen.title_bar_height));
        toast.show();
    }
}
