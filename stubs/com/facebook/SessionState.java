// Stand-in for the Facebook Android SDK 3.x (its support-v4 dependency is not served here): the
// states of a Session.
package com.facebook;

public enum SessionState {
    CREATED, OPENING, OPENED, CLOSED_LOGIN_FAILED, CLOSED
}
