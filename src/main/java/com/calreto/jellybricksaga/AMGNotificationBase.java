/*
 * Turns the extras of a received intent into a status-bar notification. processMessage picks the
 * message for the device language, falling back to the "message" key, reads the vibrate and sound
 * settings, and, if a "bigPicture" URL is given, downloads it on the calling thread. A decoded
 * image selects the image layout; otherwise the text layout with a timestamp is used. Both
 * builders post with id 0, open the game activity when tapped, and light the screen if it is off.
 * bmBigPicture and uriSound are set by processMessage and read by the builders, so one instance
 * handles one message at a time.
 */
package com.calreto.jellybricksaga;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Locale;

public class AMGNotificationBase {

	private String tag = "AMGNoti";
	private Uri uriSound;
	/**
	 * Used unless the extras carry a "vibrate" boolean.
	 */
	private boolean defVibrateOn = false;

	public AMGNotificationBase(boolean vibrateon) {
		defVibrateOn = vibrateon;
	};
	
	private Bitmap bmBigPicture;


	/**
	 * Asynchronous download path started by download(): the constructor stores the given bitmap in
	 * bmBigPicture, and onPostExecute replaces it with the result, or null if the task was
	 * cancelled.
	 */
	class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		public BitmapDownloaderTask(Bitmap bitmap) {
			bmBigPicture = bitmap;
		}
		
		@Override
		// Actual download method, run in the task thread
		protected Bitmap doInBackground(String... params) {
			// params comes from the execute() call: params[0] is the url.
			return downloadBitmap(params[0]);
		}

		/**
		 * Once the image is downloaded, associates it to the bmBigPicture picture.
		 */
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (isCancelled()) {
				bitmap = null;
			}
			bmBigPicture = bitmap;
		}
	}
	
	private Handler handler = new Handler()
    {   
        @Override
        public void handleMessage(Message msg) 
        {   
        
        }
    };
	
	public void download(String url, Bitmap bitMap) {
		BitmapDownloaderTask task = new BitmapDownloaderTask(bitMap);
		task.execute(url);
		Log.d(tag, "download: run asynctask " + url );
	}

	/**
	 * Returns null when the content length is unknown (-1) or zero, or on any exception. The
	 * buffer is sized to the whole reported length, and decodeStream may still give null if the
	 * bytes are not an image.
	 */
	private Bitmap downloadBitmap(String urlname) {
		Bitmap Result;
		
		Result = null;
		try {
			Log.d(tag, "downloadBitmap: " + urlname);
			URL url = new URL(urlname);
			URLConnection conn = url.openConnection();
			conn.connect();
			
			int length = conn.getContentLength();
			
			if( length > 0 ) {
				InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is, length);
				Result = BitmapFactory.decodeStream(bis);
				bis.close();
				Log.d(tag, "downloadBitmap: length " + length );
			}
			else {
				Log.d(tag, "downloadBitmap: download error " + length );
			}
		} catch (Exception e) {
			Result = null;
			Log.d(tag, "downloadBitmap: exception " + e.toString() );
		}
		
		return Result;
	}

	/**
	 * Expects non-null extras; every extra is logged first.
	 */
	public void processMessage(Context context, final Intent intent) {
		Bundle b = intent.getExtras();
		for (String key : b.keySet()) {
			String value = b.get(key).toString();
			Log.d(tag, "onMessage. " + key + " : " + value);
		}
		
		String language;
		Locale sysLocale = context.getResources().getConfiguration().locale;	
		language = sysLocale.getLanguage();
		
		// The device language code is the key, e.g. on a device set to Korean the text is read
		// from "ko", and from "message" when that is absent.
		String message = b.getString( language );
		if( message == null ) message = b.getString("message");
	
		String bigPicture = b.getString("bigPicture");
		boolean vibrate = defVibrateOn;
		if (b.containsKey("vibrate"))
			vibrate = b.getBoolean("vibrate");

		String soundName = b.getString("sound");
		// A missing sound becomes an empty Uri, so neither builder is given a null sound.
		uriSound = Uri.parse(soundName == null ? "" : soundName);
		
		if (bigPicture != null && bigPicture.length() > 0) {
			bmBigPicture = downloadBitmap(bigPicture);
			// A bitmap with no width counts as a failed download and falls back to the text
			// layout.
			if (bmBigPicture != null && bmBigPicture.getWidth() > 0 )
			    generateBigNotification(context, message, soundName, vibrate);
			else
				generateNotification(context, message, soundName, vibrate);					
		}
		else 
			generateNotification(context, message, soundName, vibrate);
	}
	
	public static String getTimeString(Context context) {
		String ret;
		
		Calendar cal = Calendar.getInstance(); 
		// Calendar.MONTH is zero-based, hence the +1: March 7 gives "3" and "7" with the localized
		// month and day suffixes.
		ret = String.valueOf( cal.get(Calendar.MONTH) + 1 ) + context.getString(R.string.timemonth) + String.valueOf( cal.get(Calendar.DAY_OF_MONTH) ) + context.getString(R.string.timeday) + " ";
		if( cal.get( Calendar.AM_PM) == Calendar.AM )
		  ret += context.getString(R.string.timeam) + " ";
		else			
		  ret += context.getString(R.string.timepm) + " ";
		// Calendar.HOUR is 12-hour (0 to 11), and minutes are not zero-padded: 12:05 PM reads as
		// hour "0", minute "5".
		ret += String.valueOf( cal.get(Calendar.HOUR) ) + context.getString(R.string.timehour) + String.valueOf( cal.get(Calendar.MINUTE) ) + context.getString(R.string.timeminute); 
		return ret;
	}

	/**
	 * Same path as generateNotification, but the custom view shows the downloaded picture instead
	 * of text and time.
	 */
	private void generateBigNotification(Context context, String message, String soundname, boolean vibrate) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent notificationIntent = new Intent(context, JellyBrickSaga.class);

		String title = context.getString(R.string.app_name);

		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 and flags 0 are shared by both builders, so both pending intents are for
		// the same intent.
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		// create our custom layout
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.pushimage);
		// customize the layout
		remoteViews.setImageViewResource(R.id.pushimg_icon, R.drawable.icon);
		remoteViews.setImageViewBitmap(R.id.pushimg_image, bmBigPicture);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
			.setContentTitle(title)
			.setContentText(message) 
			.setSound(uriSound)
			.setSmallIcon(R.drawable.icon);

		builder.setContentIntent(intent);
		Notification noti = builder.build();
		
		// The custom layout replaces the content view that build() produced.
		noti.contentView = remoteViews;
		noti.flags = noti.flags | Notification.FLAG_AUTO_CANCEL;
		noti.sound = uriSound;
			
		// checks whether the notification must have sound
		if ( soundname != null && soundname.equals("default") )
			noti.defaults = noti.defaults | Notification.DEFAULT_SOUND;

		// checks whether the notification must have vibrate
		if (vibrate)
			noti.defaults = noti.defaults | Notification.DEFAULT_VIBRATE;

		// A fixed id of 0 replaces any notification this class posted earlier.
		nm.notify(0, noti);
		
		// If the screen is off, it is lit for 10 seconds by a wake lock that releases itself, so
		// the calling thread does not wait.
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		if ( pm.isScreenOn() == false ) {
			PowerManager.WakeLock wl = pm.newWakeLock(
			PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
			PowerManager.ACQUIRE_CAUSES_WAKEUP |
			PowerManager.ON_AFTER_RELEASE,"TwimAlarm");
			wl.acquire(10000);
		}
	}

	private void generateNotification(Context context, String message, String soundname, boolean vibrate) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent notificationIntent = new Intent(context, JellyBrickSaga.class);
		
		String title = context.getString(R.string.app_name);
		// Local time at posting, shown in the layout's time field.
		String pushtime = getTimeString(context);

		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent = PendingIntent.getActivity( context, 0, notificationIntent, 0 );

		// create our custom layout
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.pushtext);
		
		// customize the layout
		remoteViews.setTextViewText(R.id.push_title, title);
		remoteViews.setTextViewText(R.id.push_message, message);
		remoteViews.setTextViewText(R.id.push_time, pushtime);
		remoteViews.setImageViewResource(R.id.push_icon, R.drawable.icon);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
			.setContentTitle(title)
			.setContentText(message) 
			.setSound(uriSound)
			.setSmallIcon(R.drawable.icon);

		builder.setContentIntent(intent);
		Notification noti = builder.build();
		
		noti.contentView = remoteViews;
		noti.flags = noti.flags | Notification.FLAG_AUTO_CANCEL;
		noti.sound = uriSound;
		
		// checks whether the notification must have sound
		if ( soundname != null && soundname.equals("default") )
			noti.defaults = noti.defaults | Notification.DEFAULT_SOUND;
	
		// checks whether the notification must have vibrate
		if (vibrate)
			noti.defaults = noti.defaults | Notification.DEFAULT_VIBRATE;

		// Same fixed id as the picture variant, so text and picture notifications replace each
		// other.
		nm.notify( 0, noti );

		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		// Same 10-second screen wake as the picture variant.
		if ( pm.isScreenOn() == false ) {
			PowerManager.WakeLock wl = pm.newWakeLock(
			PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
			PowerManager.ACQUIRE_CAUSES_WAKEUP |
			PowerManager.ON_AFTER_RELEASE,"TwimAlarm");
			wl.acquire(10000);
		}
	}
}
