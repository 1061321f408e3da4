/*
 * Tracks Wi-Fi and mobile connectivity through a CONNECTIVITY_ACTION receiver and notifies
 * registered Handlers when either state changes. start registers a Handler with its message code
 * and registers the receiver once, on the given Context. stop unregisters the receiver and drops
 * all Handlers. On each broadcast, the receiver compares the new Wi-Fi and mobile flags with the
 * stored ones. Only when they change does it update mState and send every Handler an empty message
 * carrying its code.
 */
package com.calreto.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class NetworkStatusListener {

	private static NetworkStatusListener mThis = null;
	/**
	 * Creating the instance builds the receiver that startNetworkListening then registers; later
	 * starts reuse it.
	 */
	public static void start(Context ctx, Handler handler, int what)
	{
		if(mThis == null)
			mThis = new NetworkStatusListener();
		registerHandler(handler, what);
		
		startNetworkListening(ctx);
		AMGUtil.PrintLog("ConnectivityBroadcastReceiver: start");
	}
		
	public static void stop()
	{
		stopNetworkListening();
		mHandlers.clear();
		AMGUtil.PrintLog("ConnectivityBroadcastReceiver: stop");
	}

	//MEMBERS
	private static ConnectivityBroadcastReceiver mReceiver;
	private static boolean mListening = false;
	private static Context mContext = null;
	/**
	 * Keyed by Handler, so registering the same Handler again replaces its message code.
	 */
	private static HashMap<Handler, Integer> mHandlers = new HashMap<Handler, Integer>();
	/**
	 * Stays -1 until the first change, then becomes 0 with no connection and 1 with any
	 * connection.
	 */
	private static int mState = -1;
	/**
	 * Both start false, so a first broadcast with no network connected sends nothing.
	 */
	static boolean mWifiConnected = false;
	static boolean mMobileConnected = false;

	public NetworkStatusListener()
	{
		mReceiver = new ConnectivityBroadcastReceiver();
	}
	
	public static synchronized void startNetworkListening(Context context)
	{
		if (!mListening)
		{
			mContext = context;
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(mReceiver, filter);
			mListening = true;
		}
	}

	public static synchronized void stopNetworkListening()
	{
		if(mListening)
		{
			// Unregisters from the same Context that registration used, which is why mContext is
			// kept.
			mContext.unregisterReceiver(mReceiver);
			mContext = null;
			mListening = false;
		}
	}

	public static void registerHandler(Handler handler, int what)
	{
		mHandlers.put(handler, what);
	}

	public static void unregisterHandler(Handler handler)
	{
		mHandlers.remove(handler);
	}

	private class ConnectivityBroadcastReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			boolean wificonnected;
			boolean mobileconnected;
			
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
			{
				try
				{
					ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

					wificonnected =  (wifi == null) ? false : wifi.isConnected();
					mobileconnected = (mobile == null) ? false : mobile.isConnected();
				    
					//변경이 되었나 체크		
					boolean bchanged = false;
					if(mWifiConnected != wificonnected)
					{
						mWifiConnected = wificonnected;
						bchanged = true;
					}
					if(mMobileConnected != mobileconnected)
					{
						mMobileConnected = mobileconnected;
						bchanged = true;
					}
					
					// Broadcasts that repeat the stored state are ignored. Example: if Wi-Fi drops
					// while mobile stays up, wifi goes from true to false, so handlers are
					// notified and mState stays 1.
					if(bchanged == false)
					{
						return;
					}

					if (!wificonnected && !mobileconnected)
					{
						mState = 0;
						AMGUtil.PrintLog("ConnectivityBroadcastReceiver: disconnected");
					} 
					else 
					{
						mState = 1;
						AMGUtil.PrintLog("ConnectivityBroadcastReceiver: connected (wifi = " + wificonnected + ", mobile = " + mobileconnected + ")");
					}
					
					Set<Handler> handlers = mHandlers.keySet();
					Message msg;
					Handler handler;
					Iterator<Handler> i = handlers.iterator();
					while (i.hasNext())
					{
						handler = i.next();
						// The message sets only the target and the registered what code. Receivers
						// learn the new state from the package-level flags or by querying
						// connectivity themselves.
						msg = Message.obtain(handler, mHandlers.get(handler));
						handler.sendMessage(msg);
					}
				} 
				catch (Exception e)
				{
					// do nothing
				}
			}
		}
	}
}
