// Stand-in for android.support.v7.app.AlertDialog (appcompat-v7): the platform AlertDialog, made by Builder.create().
package android.support.v7.app;

import android.content.Context;

/**
 * Builder takes only a context, so create() gives a dialog with no title, message or buttons.
 */
public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {

        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public AlertDialog create() {
            return new AlertDialog(mContext);
        }
    }
}
