/*
 * Stand-in for an offer wall's own screen (the walls' SDKs are services not rebuilt here): a plain
 * screen that names the wall and shows the ids it was given.
 */
package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WallActivity extends Activity {

    public static Intent newIntent(Context context, String wall, String... ids) {
        return new Intent(context, WallActivity.class)
                .putExtra("wall", wall)
                .putExtra("ids", ids)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show(this, getIntent().getStringExtra("wall"), getIntent().getStringArrayExtra("ids"));
    }

    public static void show(Activity activity, String wall, String... ids) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        TextView title = new TextView(activity);
        title.setText(wall);
        title.setTextSize(24);
        layout.addView(title);
        for (String id : ids) {
            TextView line = new TextView(activity);
            line.setText(id);
            layout.addView(line);
        }
        activity.setContentView(layout);
    }
}
