package com.calreto.google;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.calreto.util.AMGUtil;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusShare;

import java.io.IOException;

/**
 * Static wrapper around PlusClient sign-in and Google+ sharing. Init must run before any other
 * call, and all state is shared.
 */
public class GooglePlusWrapper {
	
	static Activity mAct = null;
	static PlusClient mPlusClient = null;
	static ConnectionResult mConnectionResult = null;	
	static ProgressDialog mConnectionProgressDialog = null;	
	/**
	 * True only while a sign-in started by SignIn is pending. A failure with a resolution is then
	 * resolved at once; otherwise it is stored for the next SignIn.
	 */
	static boolean mResolveOnFail = false;
	static boolean mLoginCancelled = false;
    private static final int OUR_REQUEST_CODE = 49404;
	
    public static void Init(Activity activity)
	{
		GooglePlayServicesClient.ConnectionCallbacks connCallback = new GooglePlayServicesClient.ConnectionCallbacks() {
			@Override
			public void onConnected(Bundle connectionHint) {
				// Cleared so that later failures are stored rather than resolved immediately.
				mResolveOnFail = false;
				mAct.runOnUiThread(new Runnable(){
					public void run()
					{
						mConnectionProgressDialog.dismiss();
					}
				});
				
				AMGUtil.PrintLog("GooglePlus: connected");
				nativeGPPLoginResult(true);
				
				final Context context = mAct.getApplicationContext();
				
				// getToken blocks, so it runs off the UI thread. The returned token is not kept,
				// and errors are only printed.
				AsyncTask task = new AsyncTask()
					{
						protected Object doInBackground(Object...params) {
							String scope = "oauth2:https://www.googleapis.com/auth/plus.login";
							try {
								GoogleAuthUtil.getToken(context, mPlusClient.getAccountName(), scope);
							}
							catch (UserRecoverableAuthException e) {
								e.printStackTrace();
							} 
							catch (IOException e) {
								e.printStackTrace();
							} 
							catch (GoogleAuthException e) {
								e.printStackTrace();
							}
							return null;
						};
					};
					
				task.execute((Object)null);
			}
			
			@Override
			public void onDisconnected() {
				AMGUtil.PrintLog("GooglePlus: disconnected");
			}
		};
		
		GooglePlayServicesClient.OnConnectionFailedListener connFailListener = new GooglePlayServicesClient.OnConnectionFailedListener() {
			@Override
			public void onConnectionFailed(ConnectionResult result) {
				// Only failures that carry a resolution are stored; other failures leave
				// mConnectionResult as it was, and end a pending sign-in as failed.
				if (result.hasResolution()) {

				    // save the result and resolve the connection failure upon a user
				    // requesting a connection from the app.
				    mConnectionResult = result;
				    
				    if (mResolveOnFail)
				    	startResolution();
				} else if (mResolveOnFail) {
					mResolveOnFail = false;
					mConnectionProgressDialog.dismiss();
					nativeGPPLoginResult(false);
				}
			}
		};
		
		// The callbacks use mAct and the dialog, which are assigned just below. Both are set
		// before any connect() call.
		mPlusClient = new PlusClient.Builder(activity, connCallback, connFailListener)
			.setActions("http://schemas.google.com/AddActivity", "http://schemas.google.com/BuyActivity")
			.build();
		
		mAct = activity;
		mConnectionProgressDialog = new ProgressDialog(activity);
        mConnectionProgressDialog.setMessage("Signing in...");
	}
		
	public static boolean IsSignIn()
	{
		if (mPlusClient == null)
		{
			AMGUtil.PrintLogError("IsLogined: plus client not initialized");
			return false;
		}
		else
			return mPlusClient.isConnected();
	}
	
	// native
	public static native void nativeGPPLoginResult(boolean success);
	public static native void nativeGPPLogoutResult(boolean success);
	
	public static void SignIn()
	{
		if (mPlusClient == null)
		{
			AMGUtil.PrintLogError("Login: plus client not initialized");
			return;
		}
		mLoginCancelled = false;
		
		if (!mPlusClient.isConnected())
		{
			mAct.runOnUiThread(new Runnable(){
				public void run()
				{
					mConnectionProgressDialog.show();
					// Set before connecting so that a failure during this attempt starts
					// resolution straight away.
					mResolveOnFail = true;
					// A failure stored earlier is resolved directly instead of connecting again.
					if (mConnectionResult != null)
						startResolution();
					else
						mPlusClient.connect();
				}
			});			
		}
	}
	
	public static void SignOut()
	{
		if (mPlusClient == null)
		{
			AMGUtil.PrintLogError("SignOut: plus client not initialized");
			return;
		}
		// The default account is cleared before disconnecting, and connect() is called again
		// immediately after.
		if (mPlusClient.isConnected()) {
			mPlusClient.clearDefaultAccount();
			mPlusClient.disconnect();
			mPlusClient.connect();
			nativeGPPLogoutResult(true);
			AMGUtil.PrintLog("SignOut: disconnected");
		} else
			nativeGPPLogoutResult(false);
	}
	
	public static void onStart()
	{
	}
	
	public static void onStop()
	{
	}

	/**
	 * Returns true only for OUR_REQUEST_CODE, which it consumes: it clears the stored failure so a
	 * fresh one is collected, and reconnects only on RESULT_OK; any other result is a failed login.
	 */
	public static boolean onActivityResult(int requestCode, int responseCode,
			Intent intent) {

		if (mPlusClient != null && requestCode == OUR_REQUEST_CODE) {
            mConnectionResult = null;
            mConnectionProgressDialog.dismiss();

            if (responseCode == Activity.RESULT_OK) {
                // If we have a successful result, try to connect again.
                mPlusClient.connect();
            } else {
            	if (responseCode == Activity.RESULT_CANCELED)
            		mLoginCancelled = true;
            	nativeGPPLoginResult(false);
            }
            return true;
        }
	
		return false;
	}
	
	/**
	 * Precondition: mConnectionResult is non-null.
	 */
	private static void startResolution() {
        try {
            // Don't start another resolution now until we have a result from the activity we're
            // about to start.
            mResolveOnFail = false;

            // Start the resolution with our request code, so that the onActivityResult callback
            // can tell it's from being started here.
            mConnectionResult.startResolutionForResult(mAct, OUR_REQUEST_CODE);
        } catch (IntentSender.SendIntentException e) {
            // Any problems: this sign-in ends as failed, and connect() again so we get a new
            // ConnectionResult for the next one.
            mConnectionProgressDialog.dismiss();
            nativeGPPLoginResult(false);
            mPlusClient.connect();
        }
    }
	
	public static void ShareText(String text)
	{
		if (mPlusClient == null)
		{
			AMGUtil.PrintLogError("Share: plus client not initialized");
			return;
		}
		if (!mPlusClient.isConnected()) 
		{
			AMGUtil.PrintLogError("Share: login first");
		} 
		else 
		{
			String applink = AMGUtil.getMarketUri();
			Intent shareIntent = new PlusShare.Builder(mAct)
			  .setType("text/plain")
			  .setText(text)
			  .setContentUrl(Uri.parse(applink))
			  .setContentDeepLinkId(applink)
			  .getIntent();

			// Request code 0 is not checked in onActivityResult, so the share outcome is not
			// tracked.
			mAct.startActivityForResult(shareIntent, 0);
		}
	}
	
}
