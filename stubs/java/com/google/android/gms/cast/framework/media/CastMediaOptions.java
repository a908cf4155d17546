// Stand-in for Google Play services' CastMediaOptions: read by nothing in the stand-in, kept empty.
package com.google.android.gms.cast.framework.media;

public class CastMediaOptions {
    public static class Builder {
        public Builder setNotificationOptions(NotificationOptions notificationOptions) {
            return this;
        }

        public CastMediaOptions build() {
            return new CastMediaOptions();
        }
    }
}
