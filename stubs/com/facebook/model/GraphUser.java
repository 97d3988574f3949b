// Stand-in for the Facebook Android SDK 3.x (its support-v4 dependency is not served here): a user
// of the graph.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {
    public GraphUser(JSONObject json) {
        super(json);
    }

    public String getName() {
        return getInnerJSONObject().optString("name");
    }
}
