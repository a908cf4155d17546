/*
 * Shows a chooser dialog that hands the video URL to Chromecast casting or to DLNA playback;
 * Cancel only closes the dialog.
 */
package vod.prest42.com.difuse;

import android.app.AlertDialog;
import android.content.Context;

public class DifuseManager {

    public static void lance (Context c, String videoUrl) {

        new AlertDialog.Builder(c)
        .setTitle("Diffuser via")
        .setItems(new CharSequence[]{"Chromecast", "DLNA"},
                  (dialog, which) -> {
                // which is the index of the tapped item in the array above: 0 is Chromecast and 1
                // is DLNA.
                if (which == 0) {
                       CastManager.launch(c, videoUrl);
                } else if (which == 1) {
                       DlnaManager.getInstance(c).launch(videoUrl);
                }
            })
        .setNegativeButton("Annuler", null)
        .show();
    }
}
