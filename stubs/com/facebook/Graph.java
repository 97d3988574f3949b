// Stand-in for Facebook's servers (not reachable here): the in-memory graph behind the Session,
// Request and WebDialog stand-ins. It holds the one account that signs in, its friends, and the
// posts and app requests made through the dialogs.
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Graph {
    private static JSONObject account;
    private static JSONArray friends = new JSONArray();
    private static final Map<String, Bundle> objects = new HashMap<>();
    private static int lastId;

    /**
     * For a test's or a run's own use: registers the account that signs in and its friends, each
     * {id, first name, last name}. A null id registers none, so that a login fails.
     */
    public static void registerAccount(String id, String name, String[]... friendList) {
        account = id == null ? null : new JSONObject(Map.of("id", id, "name", name));
        List<JSONObject> list = new ArrayList<>();
        for (String[] friend : friendList) {
            list.add(new JSONObject(Map.of("id", friend[0], "first_name", friend[1], "last_name", friend[2])));
        }
        friends = new JSONArray(list);
    }

    static JSONObject account() {
        return account;
    }

    static JSONArray friends() {
        return friends;
    }

    /** Stores a post or an app request and answers its new id. */
    public static String add(Bundle object) {
        String id = String.valueOf(++lastId);
        objects.put(id, object);
        return id;
    }

    static boolean remove(String id) {
        return objects.remove(id) != null;
    }
}
