/*
 * Stand-in for the support library's NotificationCompat (android.support.v4.app): its Builder is the
 * framework's Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;

public class NotificationCompat {
    private NotificationCompat() {}

    /**
     * Its setters return Notification.Builder, not NotificationCompat.Builder.
     */
    public static class Builder extends Notification.Builder {
        public Builder(final Context context) {
            super(context);
        }
    }
}
