// Stand-in for the Facebook Android SDK 3.x (its support-v4 dependency is not served here): a
// login session. Opening one signs in the account registered in the Graph stand-in, with no
// login screen; with none registered the login fails.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class Session {
    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private String accessToken;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public static void openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        if (Graph.account() != null) {
            session.state = SessionState.OPENED;
            session.accessToken = UUID.randomUUID().toString();
            callback.call(session, session.state, null);
        } else {
            session.state = SessionState.CLOSED_LOGIN_FAILED;
            callback.call(session, session.state, new FacebookException("No account to sign in."));
        }
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
        accessToken = null;
    }

    /** The stand-in signs in without a login screen, so no activity result is its own. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
