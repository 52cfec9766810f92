/*
 * Stand-in for the support library's up navigation helper (android.support.v4.app, shrunk name x):
 * goes up to the parent activity that the manifest names, clearing the activities above it.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

public final class x {
    private x() {}

    public static void a(final Activity activity) {
        final Intent up = activity.getParentActivityIntent();
        up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(up);
        activity.finish();
    }
}
