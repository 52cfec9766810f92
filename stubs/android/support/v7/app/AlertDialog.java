/*
 * Stand-in for the support library's AlertDialog (android.support.v7.app): its Builder is the
 * framework's.
 */
package android.support.v7.app;

import android.content.Context;

public class AlertDialog {
    private AlertDialog() {}

    /**
     * create() returns the framework AlertDialog here.
     */
    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(final Context context) {
            super(context);
        }
    }
}
