/*
 * Stand-in for the support library's NavUtils (android.support.v4.app): goes up to the parent
 * activity that the manifest names, clearing the activities above it.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

public final class NavUtils {
    private NavUtils() {}

    public static void navigateUpFromSameTask(final Activity activity) {
        final Intent up = activity.getParentActivityIntent();
        // No parent gives NullPointerException here; the support class throws
        // IllegalArgumentException.
        up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(up);
        activity.finish();
    }
}
