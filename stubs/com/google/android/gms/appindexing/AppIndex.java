/*
 * Stand-in for Google App Indexing's AppIndex (a Google service that can't be reached here): start
 * and end record the action in progress on the client; nothing is sent anywhere.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {
    private AppIndex() {}

    public static final String API = "AppIndex.API";

    public static final class AppIndexApi {
        private AppIndexApi() {}

        public static void start(final GoogleApiClient client, final Action action) {
            client.current = action;
        }

        /**
         * The action given is ignored and whichever action is current is cleared.
         */
        public static void end(final GoogleApiClient client, final Action action) {
            client.current = null;
        }
    }
}
