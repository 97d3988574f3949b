/*
 * Wraps the Facebook Android SDK for the game: login, friend lookup, feed posts, app requests and
 * request deletion. Each SDK call is posted to the UI thread of ArcadeJewels.getInstance(), and
 * results flow back through the native methods at the bottom of the class. The static
 * actionAfterLogin field links getFriends to the login callback, so asking for friends without an
 * open session logs in first and then fetches them. Both login and friend fetching use
 * Session.getActiveSession() as their shared session.
 */
package com.dravetia.facebook;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.dravetia.arcadejewels.ArcadeJewels;

public class Facebook
{
	/**
	 * Names a step to run again once login has finished; only GET_FRIENDS is ever set, by
	 * getFriends when no usable session exists.
	 */
	protected enum ActionAfterLogin {NONE, GET_FRIENDS}
	
	/**
	 * Read and reset by the /me callback in loginToFacebook; the failure branch there resets it to
	 * NONE so a stale GET_FRIENDS does not fire on a later login.
	 */
	protected static ActionAfterLogin actionAfterLogin = ActionAfterLogin.NONE;
	
	public static ActionAfterLogin getActionAfterLogin()
	{
		return actionAfterLogin;
	}
	public static void setActionAfterLogin(ActionAfterLogin a)
	{
		actionAfterLogin = a;
	}
	
	public static void loginToFacebook()
	{
		// Opening the session with allowLoginUI true may show login UI, so the call is posted to
		// the UI thread.
		ArcadeJewels.getInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Session.openActiveSession(ArcadeJewels.getInstance(), true, new Session.StatusCallback()
				{
					@Override
					public void call(Session session, SessionState state, Exception exception)
					{
						// The status callback can run on each session state change; only an opened
						// session goes on to fetch the user.
						if (session.isOpened())
						{
							// make request to the /me API
							Request.executeMeRequestAsync(session, new Request.GraphUserCallback()
							{
								// callback after Graph API response with user object
								@Override
								public void onCompleted(GraphUser user, Response response)
								{
									// A null user means the /me request produced no user, so the
									// session is open but login is reported as failed to native
									// code.
									if (user != null)
									{
										String token = Session.getActiveSession().getAccessToken();
										System.out.println("Facebook access token: "+token);
										// Native code gets the token before the toast and before
										// any pending friends fetch starts.
										facebookLoginSuccessful(token);
										
										Toast toast = Toast.makeText(ArcadeJewels.getInstance(), "Signed in as "+user.getName()+"!", Toast.LENGTH_SHORT);
										toast.show();
										Log.d("Facebook", "Hello " + user.getName() + "!");
										
										if (getActionAfterLogin() == ActionAfterLogin.GET_FRIENDS)
										{
											// The action is cleared before getFriends runs, so the
											// pending step runs once per login.
											setActionAfterLogin(ActionAfterLogin.NONE);
											getFriends();
										}
									}
									else
									{
										facebookLoginFailed();
										setActionAfterLogin(ActionAfterLogin.NONE);
										Toast toast = Toast.makeText(ArcadeJewels.getInstance(), "Facebook login failed! Please check your connection.", Toast.LENGTH_SHORT);
										toast.show();
										Log.d("Facebook", "Facebook login failed!");
									}
								}
							});
						}
						else if (state == SessionState.CLOSED || state == SessionState.OPENING)
						{
							//Don't do anything
						}
						else
						{
							// Reached for session states that are neither opened, closed nor
							// opening, so native code hears of the failure.
							String errorText = "Facebook login failed! Session closed.";
							Toast toast = Toast.makeText(ArcadeJewels.getInstance(), errorText, Toast.LENGTH_SHORT);
							toast.show();
							facebookLoginFailed();
						}
					}
				});
			}
		});
	}

	public static void logout()
	{
		// With no active session, a new one is created, made active and closed, so later
		// getActiveSession calls return a closed session rather than null.
		Session session = Session.getActiveSession();
		if (session != null)
		{
			if (!session.isClosed())
				session.closeAndClearTokenInformation(); // Closes the local session
		}
		else
		{
			Session.setActiveSession(session = new Session(ArcadeJewels.getInstance().getApplicationContext()));
			session.closeAndClearTokenInformation();
		}
	}

	public static void postToFacebook(
			String name, String caption, String description, String link, String picture)
	{
		// The bundle is built on the calling thread and captured as final by the runnable; its
		// keys are feed dialog parameters.
		final Bundle postParams = new Bundle();
		postParams.putString("name", name);
		postParams.putString("caption", caption);
		postParams.putString("description", description);
		postParams.putString("link", link);
		postParams.putString("picture", picture);
		ArcadeJewels.getInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(ArcadeJewels.getInstance(), Session.getActiveSession(),
						postParams)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values,
							FacebookException error) {
						if (error == null) {
							// When the story is posted, echo the success
							// and the post Id.
							final String postId = values.getString("post_id");
							// A dialog that completes without error but has no post_id was closed
							// with its Cancel button, which counts as a failed post.
							if (postId != null) {
								Toast.makeText(ArcadeJewels.getInstance(),
										"Message posted to your wall. Thank you!",
										Toast.LENGTH_SHORT).show();
								facebookPostSuccessful();
							} else {
								// User clicked the Cancel button
								Toast.makeText(ArcadeJewels.getInstance().getApplicationContext(),
										"Publish cancelled", Toast.LENGTH_SHORT)
										.show();
								facebookPostFailed();
							}
						} else if (error instanceof FacebookOperationCanceledException) {
							// User clicked the "x" button
							Toast.makeText(ArcadeJewels.getInstance().getApplicationContext(),
									"Publish cancelled", Toast.LENGTH_SHORT).show();
							facebookPostFailed();
						} else {
							// Generic, ex: network error
							Toast.makeText(ArcadeJewels.getInstance().getApplicationContext(),
									"Error posting story", Toast.LENGTH_SHORT).show();
							facebookPostFailed();
						}
					}

				}).build();
				feedDialog.show();
			}
		});
	}
	
	/**
	 * Limits the me/friends response to id, first_name and last_name for each friend.
	 */
	private static Request createFriendsRequest(Session session)
	{
		Request request = Request.newGraphPathRequest(session, "me/friends", null);
		Bundle parameters = request.getParameters();
		parameters.putString("fields", "id,first_name,last_name");
		request.setParameters(parameters);
		return request;
	}
	
	public static void getFriends()
	{
		System.out.println("getFriends()");
		// All three checks must pass; otherwise GET_FRIENDS is queued and login starts, and the
		// login callback calls this method again.
		if (Session.getActiveSession() != null && Session.getActiveSession().isOpened() && Session.getActiveSession().getAccessToken() != null)
		{
			String token = Session.getActiveSession().getAccessToken();
			System.out.println("Facebook access token: "+token);
			ArcadeJewels.getInstance().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Request friendsRequest = createFriendsRequest(Session.getActiveSession());
					// The session is read again on the UI thread, since it may have changed after
					// the check above.
					String token = Session.getActiveSession().getAccessToken();
					System.out.println("Facebook access token: "+token);
					friendsRequest.setCallback(new Request.Callback()
					{
						@Override
						public void onCompleted(Response response)
						{
							FacebookRequestError error = response.getError();
							// An error is only printed, so native code gets no callback when the
							// friends request fails.
							if (error != null)
								System.out.println("FB getFriends response error: "+error.getErrorMessage());
							else
							{
								System.out.println("On completed");
								// Native code receives the whole response object as raw JSON text,
								// unparsed.
								String friendsJson = response.getGraphObject().getInnerJSONObject().toString();
								onGetFriendsSuccessful(friendsJson);
							}
						}
					});
					friendsRequest.executeAsync();
				}
			});
		}
		else
		{
			setActionAfterLogin(ActionAfterLogin.GET_FRIENDS);
			loginToFacebook();
		}
	}
	
	public static String friendsList;
	public static String message;
	public static void appRequest(final String friends, String requestType, final String requestMessage)
	{
		System.out.println("Java askFriends()");
		friendsList = friends;
		message = requestMessage;
		ArcadeJewels.getInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Bundle params = new Bundle();
				params.putString("message", requestMessage);
				// The to value is passed through as given, so its format is whatever the caller
				// supplies.
				params.putString("frictionless", "1");
				params.putString("to", friends);
				WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(ArcadeJewels.getInstance(), Session.getActiveSession(), params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values, FacebookException error) {
						if (error != null) {
							if (error instanceof FacebookOperationCanceledException) {
								Toast.makeText(ArcadeJewels.getInstance().getApplicationContext(), "Request cancelled",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(ArcadeJewels.getInstance().getApplicationContext(), "Network Error",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							// A missing request id without an error means the user cancelled,
							// which is handled like the error case with a toast only.
							final String requestId = values.getString("request");
							if (requestId != null) {
								System.out.println("Request sent");
								
								// Builds JSON from indexed keys: request "123", to[0] "a" and
								// to[1] "b" give {"request":"123","to":["a","b"]}. The loop stops
								// at the first missing index, and a comma is added only when the
								// next index exists.
								String json = "{\"request\":\""+requestId+"\",\"to\":[";
								int i=0;
								while (values.getString("to["+i+"]") != null)
								{
									String to = values.getString("to["+i+"]");
									json += "\""+to+"\"";
									if (values.getString("to["+(i+1)+"]") != null)
										json += ",";
									i++;
								}
								json += "]}";
								System.out.println("json: " + json);
								onAskFriendsSuccessful(json);
							} else {
								Toast.makeText(ArcadeJewels.getInstance().getApplicationContext(), "Request cancelled",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}).build();
				requestsDialog.show();
			}
		});
	}
	
	public static String requestFbIdToDelete;
	public static void deleteAppRequest(final String requestFbId)
	{
		System.out.println("Java deleteAppRequest()");
		requestFbIdToDelete = requestFbId;
		ArcadeJewels.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Sends an HTTP DELETE to the graph path equal to the request id; the callback
				// signals completion without checking response.getError().
				Request request = new Request(Session.getActiveSession(), requestFbId, null, HttpMethod.DELETE, new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						deleteAppRequestDone();
					}
				});
				// Runs the single request as an asynchronous batch, so deleteAppRequestDone
				// arrives later from the SDK callback.
				com.facebook.Request.executeBatchAsync(request);
			}
		});
	}
	
	/**
	 * JNI entry points into native code, each called from an SDK callback above to report an
	 * outcome.
	 */
	private static native void facebookLoginFailed();
	private static native void facebookLoginSuccessful(String accessToken);
	private static native void onGetFriendsSuccessful(String friendsJson);
	private static native void onAskFriendsSuccessful(String requestFbIds);
	private static native void deleteAppRequestDone();
	private static native void facebookPostSuccessful();
	private static native void facebookPostFailed();
}
