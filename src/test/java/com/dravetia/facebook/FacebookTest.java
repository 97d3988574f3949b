/*
 * Exercises the Facebook bridge against the com.facebook classes used here. Each test registers an
 * account with two friends in Graph, clears the active session and resets the after-login action.
 * It then checks the native calls the bridge prints, the toasts it shows and the state of the
 * session. Some calls run on a separate thread acting as the game's render thread, after which the
 * main looper is idled so work they posted gets run. Friend data and request ids are read back
 * from the captured output with regular expressions.
 */
package com.dravetia.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravetia.LaunchedActivityTest;
import com.facebook.Graph;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FacebookTest extends LaunchedActivityTest {

    @Before
    public void registerAccount() {
        // Each array holds a friend's id, first name and last name. assertFriendsReachedTheGame
        // relies on Bob coming first and Reed last.
        Graph.registerAccount("100", "Ann Player", new String[] {"200", "Bob", "Stone"}, new String[] {"300", "Cy", "Reed"});
        // The active session is static, so it is cleared to keep a session from an earlier test
        // out.
        Session.setActiveSession(null);
        Facebook.setActionAfterLogin(Facebook.ActionAfterLogin.NONE);
    }

    private static void login() {
        Facebook.loginToFacebook();
        idle();
    }

    /** Calls as the game does, from its own render thread, then runs what that queued on the main thread. */
    private static void fromGameThread(Runnable calls) throws InterruptedException {
        Thread game = new Thread(calls);
        game.start();
        // join waits for the calls to finish, so anything they posted is already queued when idle
        // runs the main looper.
        game.join();
        idle();
    }

    private void assertFriendsReachedTheGame() throws Exception {
        // The group holds the JSON object with a data array. .* is greedy and stops at the line
        // end, so it runs to the last ')' on that line.
        Matcher friends = Pattern.compile("native: onGetFriendsSuccessful\\((.*)\\)").matcher(printed());
        assertTrue(friends.find());
        JSONArray data = new JSONObject(friends.group(1)).getJSONArray("data");
        assertEquals(2, data.length());
        assertEquals("200", data.getJSONObject(0).getString("id"));
        assertEquals("Bob", data.getJSONObject(0).getString("first_name"));
        assertEquals("Reed", data.getJSONObject(1).getString("last_name"));
    }

    @Test
    public void loginSendsTheSessionTokenToTheGame() {
        login();
        String token = Session.getActiveSession().getAccessToken();
        assertNotNull(token);
        assertTrue(printed().contains("native: facebookLoginSuccessful(" + token + ")"));
        assertEquals("Signed in as Ann Player!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginWithNoAccountFails() {
        // A null id and name leave no account to log in with.
        Graph.registerAccount(null, null);
        login();
        assertTrue(printed().contains("native: facebookLoginFailed()"));
        assertFalse(printed().contains("facebookLoginSuccessful"));
    }

    @Test
    public void getFriendsBeforeLoginLogsInFirst() throws Exception {
        // With no session, getFriends logs in first and fetches the friends afterwards. It then
        // resets the after-login action to NONE.
        Facebook.getFriends();
        idle();
        assertTrue(printed().indexOf("facebookLoginSuccessful") < printed().indexOf("onGetFriendsSuccessful"));
        assertFriendsReachedTheGame();
        assertEquals(Facebook.ActionAfterLogin.NONE, Facebook.getActionAfterLogin());
    }

    @Test
    public void logoutClosesTheSessionAndClearsItsToken() {
        login();
        Session session = Session.getActiveSession();
        Facebook.logout();
        assertTrue(session.isClosed());
        assertNull(session.getAccessToken());
    }

    @Test
    public void logoutWithNoActiveSessionMakesAClosedOne() {
        // Even with no session at all, logout leaves a closed active session rather than none.
        Facebook.logout();
        assertTrue(Session.getActiveSession().isClosed());
    }

    @Test
    public void postToTheFeedReachesTheGame() throws Exception {
        login();
        Facebook.postToFacebook("Arcade Jewels", "New record", "I scored 1000", "http://example.com", "http://example.com/p.png");
        // The main-thread post is reported without any idle. The post from the game thread is
        // checked only after fromGameThread has idled the looper.
        assertTrue(printed().contains("native: facebookPostSuccessful()"));
        fromGameThread(() -> Facebook.postToFacebook("Arcade Jewels", "New record", "I scored 2000", "http://example.com", "http://example.com/p.png"));
        assertEquals(2, count("native: facebookPostSuccessful()"));
    }

    @Test
    public void cancelledOrFailedPostsReachTheGameAsFailures() {
        login();
        // cancelNext makes the next dialog report a cancel. The bridge shows a toast and tells the
        // game the post failed. A post after logout fails too, with a different toast.
        WebDialog.cancelNext();
        Facebook.postToFacebook("Arcade Jewels", "New record", "I scored 1000", "http://example.com", "http://example.com/p.png");
        assertEquals("Publish cancelled", ShadowToast.getTextOfLatestToast());
        Facebook.logout();
        Facebook.postToFacebook("Arcade Jewels", "New record", "I scored 1000", "http://example.com", "http://example.com/p.png");
        assertEquals("Error posting story", ShadowToast.getTextOfLatestToast());
        assertEquals(2, count("native: facebookPostFailed()"));
        assertFalse(printed().contains("facebookPostSuccessful"));
    }

    @Test
    public void getFriendsSendsTheFriendsToTheGame() throws Exception {
        login();
        Facebook.getFriends();
        idle();
        assertFriendsReachedTheGame();
        // Already logged in, getFriends does not log in again, so there is still only one login
        // line.
        assertEquals(1, count("native: facebookLoginSuccessful"));
    }

    @Test
    public void appRequestSendsTheRequestAndItsRecipientsToTheGame() throws Exception {
        login();
        // Recipients are a comma-separated id list. Their order is kept in the "to" array, and the
        // request id is all digits.
        Facebook.appRequest("300,200", "invite", "Play with me");
        assertTrue(Pattern.compile("native: onAskFriendsSuccessful\\(\\{\"request\":\"\\d+\",\"to\":\\[\"300\",\"200\"\\]\\}\\)")
                .matcher(printed()).find());
        fromGameThread(() -> {
            Facebook.appRequest("300", "invite", "Play with me");
            Facebook.appRequest("200", "invite", "Play with me");
        });
        // Each of the two requests from the game thread reaches the game exactly once, with its
        // own recipient.
        assertEquals(1, count("\"to\":[\"300\"]})"));
        assertEquals(1, count("\"to\":[\"200\"]})"));
    }

    @Test
    public void cancelledAppRequestSendsNothing() {
        login();
        WebDialog.cancelNext();
        Facebook.appRequest("200", "invite", "Play with me");
        assertEquals("Request cancelled", ShadowToast.getTextOfLatestToast());
        // A cancelled request shows a toast and sends no success to the game.
        assertFalse(printed().contains("onAskFriendsSuccessful"));
    }

    @Test
    public void deleteAppRequestRemovesItFromTheGraph() throws Exception {
        login();
        Facebook.appRequest("200", "invite", "Play with me");
        Facebook.appRequest("300", "invite", "Play with me");
        // The ids come back in the order the two requests were sent.
        Matcher request = Pattern.compile("native: onAskFriendsSuccessful\\(\\{\"request\":\"(\\d+)\"").matcher(printed());
        assertTrue(request.find());
        String first = request.group(1);
        assertTrue(request.find());
        String second = request.group(1);
        fromGameThread(() -> {
            Facebook.deleteAppRequest(first);
            Facebook.deleteAppRequest(second);
        });
        assertEquals(2, count("native: deleteAppRequestDone()"));

        Response[] again = new Response[2];
        // Deleting the same ids again in a direct batch gets an error for both, which shows the
        // earlier deletes removed them from the graph.
        Request.executeBatchAsync(
                new Request(Session.getActiveSession(), first, null, HttpMethod.DELETE, response -> again[0] = response),
                new Request(Session.getActiveSession(), second, null, HttpMethod.DELETE, response -> again[1] = response));
        idle();
        assertNotNull(again[0].getError());
        assertNotNull(again[1].getError());
    }
}
