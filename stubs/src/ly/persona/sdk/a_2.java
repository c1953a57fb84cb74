/*
 * Stand-in for the Personaly SDK's entry point (an offer wall service, not rebuilt here), under the
 * names the app calls it by: a() keeps the wall's ids, h() shows the wall.
 */
package ly.persona.sdk;

import android.content.Context;

import standin.WallActivity;

public class a_2 {

    private static Context context;
    private static String appHash, userId;

    public static void a(Context context, String appHash, String userId) {
        a_2.context = context.getApplicationContext();
        a_2.appHash = appHash;
        a_2.userId = userId;
    }

    public static void h() {
        context.startActivity(WallActivity.newIntent(context, "Personaly", "appHash: " + appHash, "userId: " + userId));
    }
}
