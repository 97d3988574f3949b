// Stand-in for the Facebook Android SDK 3.x (its support-v4 dependency is not served here).
package com.facebook;

public enum HttpMethod {
    GET, DELETE
}
