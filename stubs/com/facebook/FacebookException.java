// Stand-in for the Facebook Android SDK 3.x (its support-v4 dependency is not served here).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
