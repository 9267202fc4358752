/*
 * Ties a loading dialog and error toasts to a Netroid request's callbacks, and leaves handling of
 * the response body to subclasses that override onSuccess. onPreExecute creates the dialog only on
 * request and only for an Activity that is not finishing. onSuccess, onError, onCancel and
 * onFinish all close it through dismissDialog. The dialog field is set only in onPreExecute, so
 * closing does nothing before then, and repeated closing is harmless because isShowing is checked
 * first.
 */
package com.tallanor.helpeach.network;

import android.app.Activity;
import android.content.Context;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NetworkError;
import com.duowan.mobile.netroid.ParseError;
import com.duowan.mobile.netroid.TimeoutError;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.dialog.LoadingDialog;
import com.tallanor.helpeach.utils.ToastUtils;

public abstract class CommonListener<T> extends Listener<T> {
    private LoadingDialog mDialog;
    private boolean isShowDialog = false;
    private boolean isCancelable = true;
    private Context mContext;
    private String mMessage;

    /**
     * Every other constructor ends here; when not given, the message falls back to
     * default_loading_tip and cancelable to true.
     */
    public CommonListener(Context context, boolean isShowDialog, String dialogMessage, boolean canCancelable) {
        this.isShowDialog = isShowDialog;
        mContext = context;
        mMessage = dialogMessage;
        isCancelable = canCancelable;
    }

    /**
     * An Activity argument resolves to the Activity overload below, so the dialog is shown by
     * default.
     */
    public CommonListener(Activity context) {
        this(context, true);
    }

    public CommonListener(Activity context, boolean isShowDialog) {
        this(context, isShowDialog, context.getString(R.string.default_loading_tip), true);
    }

    public CommonListener(Context context, boolean isShowDialog) {
        this(context, isShowDialog, context.getString(R.string.default_loading_tip), true);
    }


    public CommonListener(Context context, boolean isShowDialog, String dialogMessage) {
        this(context, isShowDialog, dialogMessage, true);

    }

    /**
     * 请求开始前调用，需要时显示加载对话框。
     */
    public void onPreExecute() {
        super.onPreExecute();
        // A plain Context, such as the application context, gets no dialog, because a dialog
        // window needs an Activity.
        if (isShowDialog && mContext != null && mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (!activity.isFinishing()) {
                mDialog = new LoadingDialog(mContext, R.style.custom_dialog2);
                mDialog.setMessage(mMessage);
                mDialog.setCancelable(isCancelable);
                mDialog.show();
            }
        }
    }

    /**
     * 请求成功时回调，关闭加载对话框。
     *
     * @param response 回调返回的数据
     */
    public void onSuccess(T response) {
        this.dismissDialog();
    }

    public void onError(NetroidError error) {
        super.onError(error);
        dismissDialog();
        // Only these three error types produce a toast; any other NetroidError, such as one
        // wrapping an encoding failure, just closes the dialog.
        if (error instanceof TimeoutError) {
            ToastUtils.showToast(mContext, "网络连接超时");
        } else if (error instanceof ParseError) {
            ToastUtils.showToast(mContext, "数据解析错误");
        } else if (error instanceof NetworkError) {
            ToastUtils.showToast(mContext, "网络异常，请检查网络");
        }
    }

    public void onCancel() {
        super.onCancel();
        dismissDialog();
    }

    public void onFinish() {
        super.onFinish();
        dismissDialog();
    }

    private void dismissDialog() {
        if (mContext != null && mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (!activity.isFinishing()) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.cancel();
                }
            }
        }
    }
}
