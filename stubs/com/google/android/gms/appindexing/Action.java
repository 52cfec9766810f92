/*
 * Stand-in for Google App Indexing's Action (a Google service that can't be reached here): a user
 * action on a Thing, with its status.
 */
package com.google.android.gms.appindexing;

public class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";
    public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";

    final String type;
    final Thing object;
    final String status;

    Action(final String type, final Thing object, final String status) {
        this.type = type;
        this.object = object;
        this.status = status;
    }

    public static class Builder {
        private final String type;
        private Thing object;
        private String status;

        public Builder(final String type) {
            this.type = type;
        }

        public Builder setObject(final Thing object) {
            this.object = object;
            return this;
        }

        public Builder setActionStatus(final String status) {
            this.status = status;
            return this;
        }

        public Action build() {
            return new Action(type, object, status);
        }
    }
}
