/*
 * Stand-in for the support library's up navigation helper (android.support.v4.app, shrunk name x):
 * goes up to the parent activity that the manifest names.
 */
package android.support.v4.app;

import android.app.Activity;

public final class x {
    private x() {}

    public static void a(final Activity activity) {
        activity.navigateUpTo(activity.getParentActivityIntent());
    }
}
