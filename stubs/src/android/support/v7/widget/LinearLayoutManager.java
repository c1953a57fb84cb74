/*
 * Stand-in for recyclerview-v7's LinearLayoutManager, which no reachable registry serves: it tells
 * the RecyclerView stand-in in which direction its rows run.
 */
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager {

    public static final int VERTICAL = LinearLayout.VERTICAL;

    int orientation = VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    public void setOrientation(int orientation) {
        // No check here, while recyclerview throws on any other value.
        this.orientation = orientation;
    }
}
