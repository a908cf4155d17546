// Stand-in for Google Play services' RemoteMediaClient: the Chromecast's player; keeps what it was
// asked to play.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaLoadRequestData;

public class RemoteMediaClient {
    private MediaLoadRequestData loadRequest;

    public void load(MediaLoadRequestData request) {
        loadRequest = request;
    }

    /** The last request given to load, null before any. */
    public MediaLoadRequestData getLoadRequest() {
        return loadRequest;
    }
}
