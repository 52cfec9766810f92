/*
 * Stand-in for the support library's colour helper (android.support.v4.b, shrunk name a_2): the
 * theme's accent colour, used for titles.
 */
package android.support.v4.b;

import android.content.Context;
import android.util.TypedValue;

public final class a_2 {
    private a_2() {}

    public static int a(final Context context) {
        final TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true);
        return value.data;
    }
}
