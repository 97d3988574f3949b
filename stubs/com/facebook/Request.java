// Stand-in for the Facebook Android SDK 3.x (its support-v4 dependency is not served here): a
// request to the Graph stand-in, answered on the main thread. It serves "me", "me/friends" and the
// DELETE of an object; without an open session it answers an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONObject;

import java.util.Map;

public class Request {
    private final Session session;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private Bundle parameters;
    private Callback callback;

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
        return new Request(session, graphPath, null, HttpMethod.GET, callback);
    }

    public static void executeMeRequestAsync(Session session, GraphUserCallback callback) {
        new Request(session, "me", null, HttpMethod.GET, response -> callback.onCompleted(
                response.getGraphObject() == null ? null : new GraphUser(response.getGraphObject().getInnerJSONObject()),
                response)).executeAsync();
    }

    /**
     * Unlike the SDK, which sends these as one batch call, this stub executes each request on its
     * own, as a separately posted main-thread task.
     */
    public static void executeBatchAsync(Request... requests) {
        for (Request request : requests) {
            request.executeAsync();
        }
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            Response response = execute();
            if (callback != null) {
                callback.onCompleted(response);
            }
        });
    }

    private Response execute() {
        if (session == null || !session.isOpened()) {
            return error("An open session is required.");
        }
        if (httpMethod == HttpMethod.DELETE) {
            return Graph.remove(graphPath) ? answer(new JSONObject(Map.of("success", true)))
                    : error("Unknown object: " + graphPath);
        }
        if (graphPath.equals("me") && Graph.account() != null) {
            return answer(Graph.account());
        }
        if (graphPath.equals("me/friends")) {
            return answer(new JSONObject(Map.of("data", Graph.friends())));
        }
        return error("Unsupported request: " + httpMethod + " " + graphPath);
    }

    private static Response answer(JSONObject json) {
        return new Response(new GraphObject(json), null);
    }

    private static Response error(String message) {
        return new Response(null, new FacebookRequestError(message));
    }
}
