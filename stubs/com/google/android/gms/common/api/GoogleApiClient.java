/*
 * Stand-in for Google Play services' GoogleApiClient (a Google service that can't be reached here):
 * connects to nothing, only keeps its state.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    final List<Object> apis;
    boolean connected;
    public Object current;

    GoogleApiClient(final List<Object> apis) {
        this.apis = apis;
    }

    /**
     * Connects at once and calls back nothing, where Play services connects asynchronously.
     */
    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public static class Builder {
        private final List<Object> apis = new ArrayList<>();

        public Builder(final Context context) {
        }

        public Builder addApi(final Object api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis);
        }
    }
}
