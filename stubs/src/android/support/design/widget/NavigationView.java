/*
 * Stand-in for the design library's NavigationView, which no reachable registry serves: the header
 * layout and the menu named by its app:headerLayout and app:menu attributes, a row per visible menu
 * item with the checked one marked, and a tap on a row handed to the item-selected listener.
 */
package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.design.R;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

public class NavigationView extends ScrollView {

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final Menu menu;
    private final LinearLayout rows;
    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavigationView);
        LayoutInflater.from(context).inflate(a.getResourceId(R.styleable.NavigationView_headerLayout, 0), rows);
        menu = new PopupMenu(context, this).getMenu();
        new MenuInflater(context).inflate(a.getResourceId(R.styleable.NavigationView_menu, 0), menu);
        a.recycle();
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            TextView row = new TextView(context);
            row.setText(item.getTitle());
            row.setPadding(48, 32, 48, 32);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener's result is ignored and no item gets checked, unlike the
                        // design library, which checks a checkable item when the listener returns
                        // true.
                        listener.onNavigationItemSelected(item);
                    }
                    refreshRows();
                }
            });
            rows.addView(row);
        }
        refreshRows();
    }

    public Menu getMenu() {
        return menu;
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Rows follow their menu items, which the app may hide, show or check at any time. */
    private void refreshRows() {
        int header = rows.getChildCount() - menu.size();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            View row = rows.getChildAt(header + i);
            row.setVisibility(item.isVisible() ? VISIBLE : GONE);
            row.setBackgroundColor(item.isChecked() ? Color.LTGRAY : Color.TRANSPARENT);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        refreshRows();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
