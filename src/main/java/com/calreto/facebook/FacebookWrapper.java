/*
 * Bridges an Android activity to Facebook SDK sessions and hands each outcome to native code
 * through the `native` methods. `onCreate` must run first: it stores the activity and builds the
 * `UiLifecycleHelper`, which the other lifecycle methods then forward to. Most `FB_` methods post
 * their work to the UI thread through `mAct`, where they open sessions, run Graph requests or show
 * dialogs. Results come back asynchronously in SDK callbacks, which call the native methods.
 * Static fields hold the shared state: `mbLoginTry` marks a pending login,
 * `s_IsLoadMyInfoNFriendsActive` blocks overlapping profile-and-friends loads, and the dialog
 * fields track the web dialog on screen.
 */
package com.calreto.facebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

public class FacebookWrapper {

	// Member fields
	static Activity mAct = null;

	/**
	 * Set true the first time the helper callback sees an opened session; nothing in this class
	 * sets it back to false.
	 */
	private static boolean mbFBLogined = false;
	/**
	 * True while a login started by `FB_Login` is pending. Both the helper callback and the login
	 * callback clear it once the state becomes opened or closed.
	 */
	static boolean mbLoginTry = false;
	private static final Uri M_FACEBOOK_URL = Uri.parse("http://m.facebook.com");

	/**
	 * Stays null until `onCreate`, which is why each lifecycle forwarder checks it first.
	 */
	private static UiLifecycleHelper fbHelper = null;

	public static UiLifecycleHelper getFBHelper() {
		return fbHelper;
	}

	public static void onCreate(Activity act, Bundle savedInstanceState) {
		mAct = act;

		try {

			PackageInfo info = act.getPackageManager().getPackageInfo("com.calreto.jellybricksaga", PackageManager.GET_SIGNATURES);

			// For each signing certificate, logs the Base64 form of its SHA digest. Lookup or
			// digest errors are only printed, and setup continues.
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
		}

		// This callback runs on every session state change. It reports to native code only while
		// `mbLoginTry` is set, so state changes that no login started are not reported: 0 for
		// opened, 1 for closed.
		fbHelper = new UiLifecycleHelper(act, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {

				if (state.isOpened()) {
					// session logined
					if (mbFBLogined == false) {
						mbFBLogined = true;
					}
				}

				if (mbLoginTry) {
					if (state.isOpened() || state.isClosed()) {
						mbLoginTry = false;
						nativeFBLoginResult(state.isOpened() ? 0 : 1);
						Log.d("FBWrapper", "LoginResult: opened " + state.isOpened());
					}
				}

			}

		});

		// Passes the saved instance state on to the helper.
		fbHelper.onCreate(savedInstanceState);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (fbHelper != null) {
			fbHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	public static void onResume() {
		if (fbHelper != null) {

			fbHelper.onResume();
		}
	}

	public static void onPause() {
		if (fbHelper != null) {
			fbHelper.onPause();
		}

	}

	public static void onDestroy() {
		if (fbHelper != null) {

			fbHelper.onDestroy();
		}

	}

	/**
	 * True for an open session, or for one whose cached token is loaded but not yet opened. A null
	 * active session gives false.
	 */
	public static boolean FB_CheckTokenLoaded() {

		Session session = Session.getActiveSession();
		if (session != null) {
			if (session.isOpened() || session.getState() == SessionState.CREATED_TOKEN_LOADED)
				return true;
		}
		return false;
	}

	/**
	 * Stricter than `FB_CheckTokenLoaded`: the session must be open and must carry a non-null
	 * access token.
	 */
	public static boolean FB_CheckSessionIsValid() {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {

			if (session.getAccessToken() != null) {
				return true;
			}
		}
		return false;
	}

	public static void FB_Login() {

		mAct.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.i("FB_Wrapper", "FB_Login");
				List<String> permissions = Arrays.asList("public_profile", "email", "user_friends");

				Session.StatusCallback callback = new Session.StatusCallback() {

					@Override
					public void call(Session session, SessionState state, Exception exception) {
						// Reports 0 as soon as the session is open. A closed session reports 1
						// only while the attempt is still marked pending.
						if (exception != null) {
							Log.e("FBWrapper", "FB_Login - result" + exception.getLocalizedMessage());
						}
						if (session.isOpened()) {
							nativeFBLoginResult(0);
						} else {
							if (session.isClosed()) {
								if (mbLoginTry == true) {
									nativeFBLoginResult(1); // open fail
								}
							}
						}

						// Cleared once the state is final; transitional states such as OPENING keep
						// the attempt pending.
						if (session.isOpened() || session.isClosed())
							mbLoginTry = false;
					}
				};

				{
					Session session = Session.getActiveSession();
					// An opened or closed session goes to `openActiveSession`, which builds a new
					// active session and allows login UI. Any other state opens the existing
					// session for read with the same permissions and callback.
					if (session.isOpened() || session.isClosed()) {
						mbLoginTry = true;
						Session.openActiveSession(mAct, true, permissions, callback);
					} else {
						mbLoginTry = true;
						Session.OpenRequest request = new Session.OpenRequest(mAct);
						request.setPermissions(permissions);

						request.setCallback(callback);
						session.openForRead(request);
					}
				}
			}

		});

	}

	/**
	 * Receives 0 for a successful login and 1 for a failed one.
	 */
	protected static native void nativeFBLoginResult(int result);

	public static void FB_Logout() {

		mAct.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Logout only closes the session and clears its cached token.
				FB_ClearToken();
				Log.e("FBWrapper", "FB_Logout - done");

			}
		});

	}

	protected static native void nativeFBLogoutResult(int result);

	/**
	 * True from batch submission until `onBatchCompleted`. A call made in between returns at once
	 * without requesting anything.
	 */
	static boolean s_IsLoadMyInfoNFriendsActive = false;

	public static void FB_LoadMyInfoAndFriends() {
		mAct.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.e("FBWrapper", "FB_LoadMyInfoAndFriends - start");
				if (s_IsLoadMyInfoNFriendsActive == true) {
					Log.e("FBWrapper", "FB_LoadMyInfoAndFriends - prev request is active already.");
					return;
				}

				Session session = Session.getActiveSession();
				if (session != null && session.isOpened()) {
					Request requestMe = createLoadMyInfo(session);
					Request requestFriends = createLoadFriends(session);

					// Both requests run in one batch. Each request's own callback reports to
					// native code; the batch callback only clears the guard.
					RequestBatch requestBatch = new RequestBatch(requestMe, requestFriends);
					requestBatch.addCallback(new RequestBatch.Callback() {

						@Override
						public void onBatchCompleted(RequestBatch batch) {
							s_IsLoadMyInfoNFriendsActive = false;

						}
					});
					// Set right before execution, after the clearing callback is attached, so the
					// guard cannot stay set when the batch completes.
					s_IsLoadMyInfoNFriendsActive = true;
					requestBatch.executeAsync();
					Log.i("FBWrapper", "FB_LoadMyInfoAndFriends - requested");
				} else {
					// Without an open session this starts a login instead. The load is not retried
					// afterward, so the caller must call again.
					FB_Login();
					Log.e("FBWrapper", "FB_LoadMyInfoAndFriends - session is null or not opened");
				}
			}
		});

	}

	public static void FB_LoadFriends() {
		mAct.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// request only friend list

				Session session = Session.getActiveSession();
				// No in-flight guard here, so overlapping calls each send their own request.
				if (session != null && session.isOpened()) {
					Request requestFriends = createLoadFriends(session);
					RequestBatch requestBatch = new RequestBatch(requestFriends);
					requestBatch.addCallback(new RequestBatch.Callback() {

						@Override
						public void onBatchCompleted(RequestBatch batch) {
						}
					});
					requestBatch.executeAsync();
					Log.i("FBWrapper", "FB_LoadFriends - requested");
				} else {
					Log.e("FBWrapper", "FB_LoadFriends - session is null or not opened");
				}
			}
		});

	}

	/**
	 * On a Graph error, sends the error code to `nativeFBLoadMyInfoFailed` and stops. Otherwise,
	 * if the session is still the active one, it gathers the profile fields and passes them to
	 * `nativeFBLoadMyInfo`.
	 */
	static Request createLoadMyInfo(final Session session) {
		return Request.newMeRequest(session, new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				FacebookRequestError error = response.getError();
				if (error != null) {
					Log.e("FBWrapper", "createLoadMyInfo - error = " + error.toString());
					nativeFBLoadMyInfoFailed(error.getErrorCode());
					return;
				}

				// Results for a session that has since been replaced are dropped without any
				// native call.
				if (session == Session.getActiveSession()) {
					String usrid = user.getId();
					String nick = user.getName();

					@SuppressLint("DefaultLocale")
					String profileimg = String.format("https://graph.facebook.com/%s/picture?width=256&height=256", usrid);
					Object obj = user.getProperty("gender");
					// Gender, email and birthday fall back to empty strings when the response
					// lacks them.
					String gender = "";
					if (obj != null) {
						gender = obj.toString();
					}

					obj = user.getProperty("email");

					String email = "";
					if (obj != null) {
						email = obj.toString();
					}

					String birthday = "";
					if (user.getBirthday() != null) {
						birthday = user.getBirthday();
					}

					Log.e("FBWrapper", "createLoadMyInfo - userid = " + usrid);
					nativeFBLoadMyInfo(usrid, nick, profileimg, gender, email, birthday);
				}
			}
		});
	}

	/**
	 * On error, sends the error code to `nativeFBLoadFriendsResult`. Otherwise it passes each
	 * friend to `nativeFBAddFriend` and then sends 0. With an empty friend list, only the 0 is
	 * sent.
	 */
	static Request createLoadFriends(final Session session) {
		Request requestFriends = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {
			@Override
			public void onCompleted(List<GraphUser> users, Response response) {
				FacebookRequestError error = response.getError();
				if (error != null) {
					Log.e("FBWrapper", "createLoadFriends - error = " + error.toString());
					nativeFBLoadFriendsResult(error.getErrorCode());
					return;
				}
				if (session == Session.getActiveSession()) {

					for (GraphUser u : users) {

						String name = u.getName();
						String usrid = u.getId();

						@SuppressLint("DefaultLocale")
						String img = String.format("https://graph.facebook.com/%s/picture?width=256&height=256", usrid);

						// A friend counts as playing when the response carries an `installed`
						// entry, whatever its value.
						boolean playing = u.asMap().get("installed") != null;

						nativeFBAddFriend(usrid, name, img, playing);

					}

					nativeFBLoadFriendsResult(0);

					Log.e("FBWrapper", "createLoadFriends - done");
				}

			}

		});

		// Limits the returned friend fields to name and `installed`.
		Bundle params = new Bundle();
		params.putString("fields", "name,installed");
		requestFriends.setParameters(params);
		return requestFriends;
	}

	protected static native void nativeFBAddFriend(String userid, String name, String profileUrl, boolean playing);

	protected static native void nativeFBLoadMyInfoFailed(int errorCode);

	protected static native void nativeFBLoadMyInfo(String userid, String name, String profileUrl, String gender, String email, String birthday);

	protected static native void nativeFBLoadFriendsResult(int errorCode);

	/**
	 * Does nothing for a null or already closed session. It does not post to the UI thread itself.
	 */
	public static void FB_ClearToken() {
		Session session = Session.getActiveSession();
		if (session != null) {
			if (!session.isClosed()) {
				session.closeAndClearTokenInformation();
			}
		}
	}

	/**
	 * Hold the web dialog on screen with its action and parameters. The complete listener clears
	 * all three whatever the outcome.
	 */
	private static WebDialog dialog = null;
	private static String dialogAction = null;
	private static Bundle dialogParams = null;

	/**
	 * Shows a web dialog in full screen, without the notification bar.
	 */
	private static void showDialogWithoutNotificationBar(String action, Bundle params) {
		dialog = new WebDialog.Builder(mAct, Session.getActiveSession(), action, params).setOnCompleteListener(new WebDialog.OnCompleteListener() {

			@Override
			public void onComplete(Bundle values, FacebookException error) {
				// The outcome is not reported anywhere; success, cancel and other errors all just
				// reset the dialog fields.
				if (error == null) {
				} else if (error instanceof FacebookOperationCanceledException) {
					// User clicked the "x" button
				} else {
					// Generic, ex: network error
				}

				dialog = null;
				dialogAction = null;
				dialogParams = null;

			}
		}).build();

		// Sets the full-screen flag before `show`, so the dialog hides the notification bar.
		Window dialog_window = dialog.getWindow();
		dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialogAction = action;
		dialogParams = params;
		dialog.show();

	}

	public static void FB_sendMessage(final String receiverKey, final String message, final String customUrl) {

		mAct.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Opens an app request dialog that carries the link, the receiver in `to` and the
				// message.
				Bundle params = new Bundle();
				params.putString("link", customUrl);
				params.putString("to", receiverKey);
				params.putString("message", message);

				showDialogWithoutNotificationBar("apprequests", params);

			}
		});

	}

	public static void FB_writePost(final String message, final String title, final String subtitle, final String linkUrl, final String pictureUrl) {
		mAct.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Uses the SDK share dialog when it can be presented, and tracks its pending call
				// so the result arrives through `onActivityResult`. Otherwise it shows a feed web
				// dialog with the same content; note that `message` goes into `description`.
				if (FacebookDialog.canPresentShareDialog(mAct, FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
					FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(mAct).setLink(linkUrl).setName(title).setCaption(subtitle).setDescription(message)
							.setPicture(pictureUrl).build();
					getFBHelper().trackPendingDialogCall(shareDialog.present());
				} else {
					Bundle params = new Bundle();
					params.putString("link", linkUrl);
					params.putString("name", title);
					params.putString("caption", subtitle);
					params.putString("description", message);
					params.putString("picture", pictureUrl);

					showDialogWithoutNotificationBar("feed", params);
				}
			}
		});

	}

	public static void FB_OpenRequests(final String message) {
		mAct.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Bundle params = new Bundle();
				params.putString("message", message);
				// The outcome is only logged. A success with no `request` id in the result is
				// logged as a cancel.
				WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(mAct, Session.getActiveSession(), params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {
						if (error != null) {
							if (error instanceof FacebookOperationCanceledException) {

								Log.d("FBWrapper", "Request cancelled");
							} else {

								Log.e("FBWrapper", "Network error");
							}
						} else {
							final String requestId = values.getString("request");
							if (requestId != null) {
								Log.d("FBWrapper", "Request sent");
							} else {
								Log.d("FBWrapper", "Request cancelled");
							}
						}
					}

				}).build();
				requestsDialog.show();

			}
		});

	}

	public static void FB_AddLike(final String objectId) {
		// Checked on the caller's thread before posting. The session is captured here, so the
		// request uses it even if the active session changes later.
		if (FB_CheckSessionIsValid() == false)
			return;
		final Session session = Session.getActiveSession();

		@SuppressLint("DefaultLocale")
		final String likeUrl = String.format("/%s/likes", objectId);

		mAct.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The response is ignored, so native code gets no result for a like.
				Request request = new Request(session, likeUrl, null, HttpMethod.POST, new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
					}
				});
				request.executeAsync();
			}
		});
	}

}
