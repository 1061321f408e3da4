/*
 * Stand-in for the Facebook SDK 3 Graph request (not the real SDK). Requests are answered from an
 * in-memory graph: the profile and friends that a test's own call to setGraphData puts there,
 * and the likes posted. With no profile, or no open session, the answer is an error.
 */
package com.facebook;

import android.os.Bundle;
import android.util.Log;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandIn;

public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	static final int ERROR_INVALID_TOKEN = 190;
	static final int ERROR_UNKNOWN_OBJECT = 803;

	private static Map<String, Object> sMe;
	private static List<Map<String, Object>> sFriends = new ArrayList<Map<String, Object>>();

	private final Session mSession;
	private final String mGraphPath;
	private final HttpMethod mMethod;
	private final Callback mCallback;
	private Bundle mParameters;

	/** The profile and friends the graph holds; a null profile empties it. */
	public static void setGraphData(Map<String, Object> me, List<Map<String, Object>> friends) {
		sMe = me;
		sFriends = new ArrayList<Map<String, Object>>(friends);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		mSession = session;
		mGraphPath = graphPath;
		mParameters = parameters == null ? new Bundle() : parameters;
		mMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
		mCallback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@SuppressWarnings("unchecked")
			public void onCompleted(Response response) {
				callback.onCompleted(response.mData == null ? null : user((Map<String, Object>) response.mData), response);
			}
		});
	}

	public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
		return new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
			@SuppressWarnings("unchecked")
			public void onCompleted(Response response) {
				List<GraphUser> users = null;
				if (response.mData != null) {
					users = new ArrayList<GraphUser>();
					for (Map<String, Object> friend : (List<Map<String, Object>>) response.mData)
						users.add(user(friend));
				}
				callback.onCompleted(users, response);
			}
		});
	}

	public final void setParameters(Bundle parameters) {
		mParameters = parameters;
	}

	public final void executeAsync() {
		StandIn.later(new Runnable() {
			public void run() {
				complete();
			}
		});
	}

	void complete() {
		Response response = answer();
		if (mCallback != null)
			mCallback.onCompleted(response);
	}

	/**
	 * Only me, me/friends and POSTs to a path ending in /likes are answered here. Any other path
	 * gives error 803, while the real Graph API serves every path it knows.
	 */
	private Response answer() {
		if (mSession == null || !mSession.isOpened())
			return new Response(new FacebookRequestError(ERROR_INVALID_TOKEN, "An active access token must be used"), null);
		String path = mGraphPath.startsWith("/") ? mGraphPath.substring(1) : mGraphPath;
		// Any POST to a path ending in /likes succeeds with an empty object, even with no profile
		// set, and leaves the stored graph as it was.
		if (mMethod == HttpMethod.POST && path.endsWith("/likes")) {
			Log.i("Request", "POST /" + path);
			return new Response(null, new HashMap<String, Object>());
		}
		if (sMe == null)
			return new Response(new FacebookRequestError(ERROR_UNKNOWN_OBJECT, "no profile for this token"), null);
		if (path.equals("me"))
			return new Response(null, sMe);
		if (path.equals("me/friends")) {
			String fields = mParameters.getString("fields");
			List<Map<String, Object>> friends = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> friend : sFriends) {
				Map<String, Object> shown = new HashMap<String, Object>();
				for (Map.Entry<String, Object> e : friend.entrySet())
					if (fields == null || e.getKey().equals("id") || Arrays.asList(fields.split(",")).contains(e.getKey()))
						shown.put(e.getKey(), e.getValue());
				friends.add(shown);
			}
			return new Response(null, friends);
		}
		return new Response(new FacebookRequestError(ERROR_UNKNOWN_OBJECT, "unknown path " + mGraphPath), null);
	}

	private static GraphUser user(final Map<String, Object> map) {
		return new GraphUser() {
			public String getId() { return (String) map.get("id"); }
			public String getName() { return (String) map.get("name"); }
			public String getBirthday() { return (String) map.get("birthday"); }
			public Object getProperty(String name) { return map.get(name); }
			public Map<String, Object> asMap() { return map; }
		};
	}
}
