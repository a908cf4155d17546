// Stand-in for Google Play services' cast NotificationOptions: the stand-in shows no cast
// notification, so the builder keeps nothing.
package com.google.android.gms.cast.framework.media;

import java.util.List;

public class NotificationOptions {
    public static class Builder {
        public Builder setActions(List<String> actions, int[] compatActionIndices) {
            return this;
        }

        public NotificationOptions build() {
            return new NotificationOptions();
        }
    }
}
