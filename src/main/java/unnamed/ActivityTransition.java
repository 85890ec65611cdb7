/*
 * Starts the intent, applies the given enter and exit animations, then finishes the calling
 * activity if asked.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

public class ActivityTransition {

    public static void start(Activity activity, int enterAnim, int exitAnim, boolean finish, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(enterAnim, exitAnim);
        if (finish) {
            activity.finish();
        }
    }
}
