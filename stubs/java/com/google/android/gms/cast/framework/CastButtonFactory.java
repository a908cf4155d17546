// Stand-in for Google Play services' CastButtonFactory: without Play services there is no cast
// route selector to give the (real, androidx) MediaRouteButton, so the button is left as it is.
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;

public class CastButtonFactory {
    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
    }
}
