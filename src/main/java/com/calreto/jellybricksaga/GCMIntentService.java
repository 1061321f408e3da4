/*
 * Turns push messages into status-bar notifications and reports registration changes to native
 * code. onMessage logs every extra and picks the text for the device language, falling back to
 * "message". It stores the sound URI and, when a picture URL is sent, downloads it synchronously
 * into the shared static bmBigPicture. It then calls generateBigNotification if that bitmap
 * decoded with a positive width, otherwise generateNotification. Both builders read the statics
 * uriSound and bmBigPicture, so onMessage must set them first; both post under id 0 and may hold a
 * wake lock for ten seconds when the screen is off.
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
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.calreto.util.AMGNativeWrapper;
import com.google.android.gcm.GCMBaseIntentService;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String tag = "GCMIntentService";
	
	/**
	 * Handed to the base service as the sender id by the no-argument constructor.
	 */
	public static final String PROJECT_ID = "YOUR_GCM_SENDER_ID"; // GCM sender id.
	/**
	 * Reassigned from the "sound" extra on every push and read by both builders as the
	 * notification sound, so it must be set before either runs.
	 */
	private static Uri uriSound;
	/**
	 * Shared by onMessage, the download task and generateBigNotification; it holds the last
	 * picture fetched, or null after a failed download.
	 */
	private static Bitmap bmBigPicture = null;
	
	public GCMIntentService() {
		this(PROJECT_ID);
	}
	
	public GCMIntentService(String project_id) {
		super(project_id);
	}

	/**
	 * The result is not returned: the task constructor first stores the given bitmap in
	 * bmBigPicture, and onPostExecute later overwrites it with the download.
	 */
	public void download(String url, Bitmap bitMap) {
        BitmapDownloaderTask task = new BitmapDownloaderTask(bitMap);
        task.execute(url);
    }
	  
	/**
	 * Fetches and decodes an image on the calling thread. It returns null on any exception, on an
	 * undecodable stream, or when the server reports no positive content length (an unknown length
	 * is -1). The buffer size equals the reported length, e.g. 20480 bytes for a 20 KB image.
	 */
	private Bitmap downloadBitmap(String urlname) {
		Bitmap Result = null;
	    try {
	    	URL url = new URL(urlname);
	    	URLConnection conn = url.openConnection();
	    	conn.connect();
	    	int length = conn.getContentLength();

	    	if(length>0) {
	    		InputStream is = conn.getInputStream();
	    		BufferedInputStream bis = new BufferedInputStream(is, length);
	    		Result = BitmapFactory.decodeStream(bis);
	    		bis.close();
	    	}
		}
	    catch (Exception e) {
	    	Result=null;
		}
		return Result;
	}

	/**
	 * Background form of downloadBitmap: doInBackground runs it off the main thread, and the
	 * result goes into the shared static rather than to a caller.
	 */
	class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
	    private String url;

	    public BitmapDownloaderTask(Bitmap bitmap) {
	    	bmBigPicture = bitmap;
	    }

	    @Override
	    // Actual download method, run in the task thread
	    protected Bitmap doInBackground(String... params) {
	      // params comes from the execute() call: params[0] is the url.
	      return downloadBitmap(params[0]);
	    }

	    @Override
	    // Once the image is downloaded, stores it as the big picture
	    protected void onPostExecute(Bitmap bitmap) {
	      // A cancelled task leaves null in bmBigPicture, not the bitmap given to the constructor.
	      if (isCancelled()) {
	        bitmap = null;
	      }
	      bmBigPicture = bitmap;
	    }
	}
	
	@Override
	protected void onMessage(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		Iterator<?> iterator = extras.keySet().iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			String value = extras.get(key).toString();
			Log.d(tag, "onMessage. " + key + " : " + value);
		}

		Locale sysLocale = context.getResources().getConfiguration().locale;
		String language = sysLocale.getLanguage();
		// Looks up an extra keyed by the language code, e.g. "ko" on a Korean-language device, so
		// one push can carry texts per language. If that extra is missing the "message" extra is
		// used, and if both are absent message stays null.
		String message = extras.getString(language); // 발송할 때 전송한 메시지 받음.
		if (message == null)
			message = extras.getString("message");
		String bigPicture = extras.getString("bigPicture");
		String soundName = extras.getString("sound");
		
		// A missing "sound" extra still gives a non-null Uri, so both builders always have a value
		// to pass to setSound.
		if (soundName == null) {
			uriSound = Uri.parse("");
		}
		else {
			uriSound = Uri.parse(soundName);
		}

		// The picture layout is used only when a URL was sent and the download produced a bitmap
		// with positive width; e.g. an unreachable URL yields null and the text notification.
		if(bigPicture != null) {
			bmBigPicture = downloadBitmap(bigPicture);
			if(bmBigPicture != null && bmBigPicture.getWidth() > 0) {
				generateBigNotification(context, message, soundName);
			}
			else {
				generateNotification(context, message, soundName);
			}
		}
		else {
			generateNotification(context, message, soundName);
		}
	}

	@Override
	protected void onError(Context context, String errorId) {
		
		Log.d(tag, "onError. errorId : " + errorId);
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		
		Log.d(tag, "onRegistered. regId : " + regId);
		
		// Native code learns the push state: 1 with the new id here, 0 with the old id on
		// unregistration.
		AMGNativeWrapper.NotifyPushAlarmState(1, regId);
	}

	@Override
	protected void onUnregistered(final Context context, String regId) {
		
		Log.d(tag, "onUnregistered. regId : " + regId);
		AMGNativeWrapper.NotifyPushAlarmState(0, regId);
	}
	
	//얼람메세지보낸 시간 Gererate
	
	public static String getTimeString(Context context) {
		// Builds a timestamp from resource suffixes. Calendar months are zero-based, so 1 is
		// added, and HOUR is the 12-hour field: 13:05 on March 4 gives 3, timemonth, 4, timeday,
		// the pm string, then 1, timehour, 5, timeminute. Noon and midnight show hour 0, and
		// minutes are not zero-padded.
		Calendar cal = Calendar.getInstance();
		String ret = "";
		
		ret = String.valueOf(cal.get(Calendar.MONTH) + 1) + context.getString(R.string.timemonth) + String.valueOf(cal.get(Calendar.DATE)) + context.getString(R.string.timeday) + " ";
		if( cal.get(Calendar.AM_PM) == Calendar.AM ) {
			ret += context.getString(R.string.timeam) + " ";
		}
		else {
			ret += context.getString(R.string.timepm) + " ";
		}
		ret += String.valueOf(cal.get(Calendar.HOUR)) + context.getString(R.string.timehour) + String.valueOf(cal.get(Calendar.MINUTE)) + context.getString(R.string.timeminute);
		
		return ret;
	}
	
	/**
	 * Puts the downloaded picture and the icon in the pushimage layout. Title and message go only
	 * to the builder's standard fields, because the custom view receives no text and no time.
	 */
	private static void generateBigNotification(Context context, String message, String soundname)
	{
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(context, JellyBrickSaga.class);
		String title = context.getString(R.string.app_name);

        // CLEAR_TOP with SINGLE_TOP brings a running game activity forward instead of stacking a
        // second one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,0);

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.pushimage);
		remoteViews.setImageViewResource(R.id.pushimg_icon, R.drawable.icon);
		remoteViews.setImageViewBitmap(R.id.pushimg_image, bmBigPicture);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context).setContentTitle(title).setContentText(message).setSound(uriSound).setSmallIcon(R.drawable.icon); 
		notificationBuilder.setContentIntent(pendingIntent);
		
		
		Notification noti = notificationBuilder.build(); 
		
		// Assigning contentView after build swaps the builder's standard layout for the custom
		// one.
		noti.contentView = remoteViews;
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		
		noti.sound = uriSound;
		// Only the literal "default" adds the system default sound and a 500 ms vibration; any
		// other name sounds only through the parsed URI.
		if (soundname != null && soundname.equals("default")) {
			noti.defaults |= Notification.DEFAULT_SOUND;
			Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(500);
			}
		}
		// The fixed id 0 makes each push replace the previous notification instead of stacking.
		nm.notify(0, noti);
		
		PowerManager pm  = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		// With the screen off, a full wake lock that causes wakeup turns it on, and the thread
		// sleeps ten seconds before release. ON_AFTER_RELEASE keeps the screen lit a little longer
		// after that.
		if (!pm.isScreenOn()) {
			PowerManager.WakeLock  wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "TwimAlarm");
			wl.acquire();
			SystemClock.sleep(10 * 1000);
			wl.release();
		}
	}
	
	/**
	 * Text form: fills the pushtext layout with app name, message and the getTimeString time. It
	 * then builds, sounds, posts and wakes exactly as generateBigNotification does.
	 */
	private static void generateNotification(Context context, String message, String soundname) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(context, JellyBrickSaga.class);
		String title = context.getString(R.string.app_name);
		String pushtime = getTimeString(context);

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,0);

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.pushtext);
		remoteViews.setTextViewText(R.id.push_title, title);
		remoteViews.setTextViewText(R.id.push_message, message);
		remoteViews.setTextViewText(R.id.push_time, pushtime);
		remoteViews.setImageViewResource(R.id.push_icon, R.drawable.icon);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context).setContentTitle(title).setContentText(message).setSound(uriSound).setSmallIcon(R.drawable.icon); 
		notificationBuilder.setContentIntent(pendingIntent);
		
		
		Notification noti = notificationBuilder.build(); 
		
		noti.contentView = remoteViews;
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		
		noti.sound = uriSound;
		if (soundname != null && soundname.equals("default")) {
			noti.defaults |= Notification.DEFAULT_SOUND;
			Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(500);
			}
		}
		nm.notify(0, noti);
		
		PowerManager pm  = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		if (!pm.isScreenOn()) {
			PowerManager.WakeLock  wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "TwimAlarm");
			wl.acquire();
			SystemClock.sleep(10 * 1000);
			wl.release();
		}
	}
	
	//메세지 화면에 보내기
	private static Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
	    public void handleMessage(Message msg) {
	    	// Unpacks the Hashtable built by showToastMessage and shows a long toast prefixed with
	    	// the app name.
	    	Hashtable<String, Object> arg = (Hashtable<String, Object>)msg.obj;
	    	String message = (String)arg.get("message");
	    	Context context = (Context)arg.get("context");

			String title = context.getString(R.string.app_name);
			
			Toast.makeText(context, title + ": " + message, Toast.LENGTH_LONG).show();
	    }
	};	
	
	/**
	 * The Runnable is run at once on the calling thread, not posted, so it only packs message and
	 * context into a Hashtable for handler, which shows the toast.
	 */
	private static void showToastMessage(final Context context, final String message) {
		new Runnable() {
			@Override
			public void run() {
				Hashtable<String, Object> arg = new Hashtable<String, Object>();
				Message msg = new Message();
				
				msg.what = 0;
				arg.put("message", message);
				arg.put("context", context);
				msg.obj = arg;
				handler.sendMessage(msg);
			}
		}.run();
	}
}
