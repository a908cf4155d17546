package vod.prest42.com.series;

import android.util.Log;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

/**
 * Player load-error policy that retries only HTTP 416 responses, each after a 2 second wait.
 */
class CustomLoadErrorHandlingPolicy implements LoadErrorHandlingPolicy {

    @Override
    public long getRetryDelayMsFor(LoadErrorHandlingPolicy.LoadErrorInfo loadErrorInfo) {
        // Vérifiez si l'erreur est une erreur HTTP 416
        if (loadErrorInfo.exception instanceof HttpDataSource.InvalidResponseCodeException &&
                ((HttpDataSource.InvalidResponseCodeException) loadErrorInfo.exception).responseCode == 416) {

            // Attendez un certain temps avant de réessayer
            Log.w("ExoPlayerRetry", "Erreur 416, tentative de rechargement dans 2s...");
            return 2000; // Délai de 2 secondes
        }
        // C.TIME_UNSET tells the player not to retry, so any other error is raised at once.
        return C.TIME_UNSET;  // Pas de réessais pour les autres erreurs
    }

    @Override
    public int getMinimumLoadableRetryCount(int i) {
        // The same minimum of 5 retries applies to every data type.
        return 5;
    }

    @Override
    public @Nullable FallbackSelection getFallbackSelectionFor(FallbackOptions fallbackOptions, LoadErrorInfo loadErrorInfo) {
        // Returning null means no fallback is ever selected.
        return null;
    }
}
