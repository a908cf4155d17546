// Stand-in for FCM's token service (Google Play services and Google's servers, which can't be had
// here). firebase-messaging takes its registration token from this component: one token for this
// installation, made once at random and kept with the app's data.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;

import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InstanceIdStandIn implements FirebaseInstanceIdInternal {
    private final SharedPreferences prefs;
    private final List<NewTokenListener> listeners = new CopyOnWriteArrayList<>();

    InstanceIdStandIn(Context context) {
        prefs = context.getSharedPreferences("fcm_token_stand_in", Context.MODE_PRIVATE);
    }

    /** The installation's id: the token's part before ':'. */
    @Override
    public String getId() {
        return getToken().split(":")[0];
    }

    @Override
    public synchronized String getToken() {
        String token = prefs.getString("token", null);
        if (token == null) {
            token = random(8) + ":" + random(96);
            prefs.edit().putString("token", token).commit();
            for (NewTokenListener listener : listeners) {
                listener.onNewToken(token);
            }
        }
        return token;
    }

    @Override
    public Task<String> getTokenTask() {
        return Tasks.forResult(getToken());
    }

    /** The next getToken() makes a new token. */
    @Override
    public synchronized void deleteToken(String senderId, String scope) {
        prefs.edit().remove("token").commit();
    }

    @Override
    public void addNewTokenListener(NewTokenListener listener) {
        listeners.add(listener);
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        return Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
