/*
 * Stand-in for Google App Indexing's Thing (a Google service that can't be reached here): holds the
 * name and address of the indexed page.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Thing {
    final String name;
    final Uri url;

    Thing(final String name, final Uri url) {
        this.name = name;
        this.url = url;
    }

    public static class Builder {
        private String name;
        private Uri url;

        public Builder setName(final String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(final Uri url) {
            this.url = url;
            return this;
        }

        public Thing build() {
            return new Thing(name, url);
        }
    }
}
