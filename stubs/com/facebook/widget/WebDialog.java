// Stand-in for the Facebook Android SDK 3.x (its support-v4 dependency is not served here): the
// feed and requests dialogs. show() completes as a user who confirms the dialog, storing the post
// or the app request in the Graph stand-in; a test's or a run's own call may have the user cancel
// the next one instead.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Graph;
import com.facebook.Session;

public class WebDialog {
    private static boolean cancelNext;

    private final String action;
    private final Session session;
    private final Bundle parameters;
    private final OnCompleteListener listener;

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private WebDialog(String action, Session session, Bundle parameters, OnCompleteListener listener) {
        this.action = action;
        this.session = session;
        this.parameters = parameters;
        this.listener = listener;
    }

    /** For a test's or a run's own use: the user cancels the next dialog. */
    public static void cancelNext() {
        cancelNext = true;
    }

    public void show() {
        if (cancelNext) {
            cancelNext = false;
            listener.onComplete(null, new FacebookOperationCanceledException("User canceled the dialog."));
        } else if (session == null || !session.isOpened()) {
            listener.onComplete(null, new FacebookException("An open session is required."));
        } else {
            Bundle values = new Bundle();
            if (action.equals("feed")) {
                values.putString("post_id", Graph.add(parameters));
            } else {
                values.putString("request", Graph.add(parameters));
                String[] to = parameters.getString("to").split(",");
                for (int i = 0; i < to.length; i++) {
                    values.putString("to[" + i + "]", to[i].trim());
                }
            }
            listener.onComplete(values, null);
        }
    }

    public static class Builder {
        private final String action;
        private final Session session;
        private final Bundle parameters;
        private OnCompleteListener listener;

        Builder(String action, Session session, Bundle parameters) {
            this.action = action;
            this.session = session;
            this.parameters = parameters;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(action, session, parameters, listener);
        }
    }

    public static class FeedDialogBuilder extends Builder {
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            super("feed", session, parameters);
        }
    }

    public static class RequestsDialogBuilder extends Builder {
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            super("apprequests", session, parameters);
        }
    }
}
