// Stand-in for android.support.v7.widget.LinearLayoutManager (recyclerview-v7): the app only constructs it.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager {

    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    }
}
