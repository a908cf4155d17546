// Stand-in for Google Play services' cast SessionManager: holds the listeners; startSession() plays
// the part of a user picking a Chromecast device and tells them a session started.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SessionManager {
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private CastSession current;

    public void addSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        listeners.remove(listener);
    }

    /** The session last started, null before any. */
    public CastSession getCurrentCastSession() {
        return current;
    }

    /** A device session starts: onSessionStarting then onSessionStarted on each listener. */
    public CastSession startSession() {
        CastSession session = new CastSession();
        session.connected = true;
        current = session;
        String sessionId = UUID.randomUUID().toString();
        for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) {
            l.onSessionStarting(session);
            l.onSessionStarted(session, sessionId);
        }
        return session;
    }
}
