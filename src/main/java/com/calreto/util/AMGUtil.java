/*
 * Static helpers for the game: confirm dialogs, debug-only logging, a one-time launcher shortcut,
 * SharedPreferences reads and writes with optional string encryption, a progress dialog, Handler
 * messaging, store URIs, manifest metadata and immersive full-screen mode. Init must run first,
 * because it stores the Activity that the preference, dialog, metadata and window methods use, and
 * it sets the debug and device flags. Preference helpers fall back to the default file name passed
 * to Init when the file argument is null or empty. The immersive code caches whether a navigation
 * bar exists and reapplies its flags when focus returns or the bars reappear.
 */
package com.calreto.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

public class AMGUtil {
	// Os Type
	// 게임길잡이 구분값과 동일하게 설정
	public final static int OSTYPE_GOOGLE = 100;
	public final static int OSTYPE_NSTORE = 102;
	public final static int OSTYPE_TSTORE = 103;
	public final static int OSTYPE_AMAZON = 104;

	/**
	 * Set by Init; methods that use it throw a NullPointerException if called before Init.
	 */
	private static Activity mAct;
	private static String mLogTitle;
	/**
	 * While false, the PrintLog methods write nothing.
	 */
	public static boolean mbIsDebuggable = false;

//디바이스 체크용

	//디폴트 preference값 설정
	private static String defaultPrefName = "angryblock_javapref";

	// 아마존 체크값 (명시적 설정용)
	public static boolean mbIsAmazonDevice = false;

	protected static String mMyKey = null;	// 암호키 값. 달라지면 이전에 저장한 값을 읽을 수 없다.
	static ProgressDialog _progressDialog = null;
	
	public static void Init(Activity actvity,  String logTitle, String defaultpref)
	{
		mAct = actvity;
		mLogTitle = logTitle;
		defaultPrefName = defaultpref;
		
		mbIsDebuggable = ( 0 != ( actvity.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE ) );

		String manufacturer = Build.MANUFACTURER;
		String modelName = Build.MODEL.toLowerCase();
		// The manufacturer must match exactly, while the model is compared in lower case: a model
		// of KFABC becomes kfabc and is flagged. Init only ever sets the flag to true and never
		// clears it.
		if (manufacturer.equals("Amazon") || modelName.startsWith("kf") || modelName.contains("kindle"))
		{
			mbIsAmazonDevice = true;
		}
	}

	/**
	 * Lets the caller force the device flag on when the check in Init does not catch a device.
	 */
	public static void SetIsAmazonDevice()
	{
		mbIsAmazonDevice = true;
	}

	public static boolean IsAmazonDevice()
	{
		return mbIsAmazonDevice;
	}
	
    /**
     * Shows a Korean yes/no dialog asking whether to quit the game. Yes calls onClickOK and no
     * calls onClickNO.
     */
    public static void confirmExitGame(Context ctx, final DialogCallback callback)
    {
    	openConfirmDialog(ctx, "게임종료", "게임을 종료하시겠습니까?", "예","아니오", callback);
    }

	/**
	 * The four ids are resolved through mAct's resources, so Init must have run first.
	 */
	public static void openConfirmDialog(int captionid, int msgid, int okbtnid, int cancelbtnid, final DialogCallback callback) {
		openConfirmDialog(mAct, mAct.getResources().getString(captionid), mAct.getResources().getString(msgid),
				mAct.getResources().getString(okbtnid),mAct.getResources().getString(cancelbtnid),
				callback);
	}

	/**
	 * The negative button calls callback.onClickNO and the positive button calls onClickOK, so
	 * callback must not be null.
	 */
	public static void openConfirmDialog(Context ctx, String caption, String msg, String okbtntxt, String cancelbtntxt, final DialogCallback callback)
	{
		Dialog dialog = new AlertDialog.Builder(ctx).setTitle(caption).setMessage(msg).
				//cancel button pressed
				setNegativeButton(cancelbtntxt, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {callback.onClickNO(); }
				}).
				//ok button pressed
				setPositiveButton(okbtntxt, new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton) {callback.onClickOK(); }
				}).create();
		dialog.show();
	}

	/**
	 * Single-button variant whose button calls onClickOK. It is declared non-static, so it needs
	 * an AMGUtil instance.
	 */
	public void openNotifyDialog(Context ctx, String caption, String msg, String okbtntxt, final DialogCallback callback) {
		Dialog dialog = new AlertDialog.Builder(ctx).setTitle(caption).setMessage(msg).setPositiveButton(okbtntxt, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) { callback.onClickOK(); }
		}).create();
		dialog.show();
	}

//디버그,로그 출력

	public static void PrintLog(String msg)
	{
		// Every PrintLog variant is silent unless Init found the app debuggable, and each tags its
		// output with the log title given to Init.
		if(mbIsDebuggable)
			Log.d(mLogTitle,msg);
	}

	public static void PrintLogDebug(String msg)
	{
		if(mbIsDebuggable)
			Log.d(mLogTitle,msg);
	}

	public static void PrintLogInfo(String msg)
	{
		if(mbIsDebuggable)
			Log.i(mLogTitle,msg);

	}

	public static void PrintLogError(String msg)
	{
		if(mbIsDebuggable)
			Log.e(mLogTitle,msg);
	}

	public static void PrintLogError(String msg, Throwable tr)
	{
		if(mbIsDebuggable)
			Log.e(mLogTitle,msg, tr);
	}

	// shortcut install / uninstall
	// need permission
	//<uses-permission android:name="com.android.launcher.permission.INSTALL_SHORTCUT" />
	//<uses-permission android:name="com.android.launcher.permission.UNINSTALL_SHORTCUT" />

	public static void InstallShortcut(Context ctx)
	{
    	// 설치전에 uninstall 먼저
		if(AMGUtil.LoadDataInt("", "shortcurtinstalled") == 0)
		{
			// The flag is written before the broadcasts, so the shortcut is tried only once even
			// if the code below throws. Clearing the default preference file allows another
			// attempt.
			AMGUtil.SaveDataInt("", "shortcurtinstalled",1);
			try
			{
				PackageManager pm = ctx.getPackageManager();
				String strPackageName = ctx.getPackageName();

		 	   	ApplicationInfo appInfo = pm.getApplicationInfo(strPackageName,0);
		 	   	Resources resources = pm.getResourcesForApplication(appInfo);
		 	   	// Full resource name of the app icon, paired below with the package name as the
		 	   	// shortcut icon.
		 	   	String strName = resources.getResourceName(appInfo.icon);
		 	   	String strAppName = resources.getString(appInfo.labelRes);
 
		        Intent uninstallIntent = new Intent ("com.android.launcher.action.UNINSTALL_SHORTCUT");
		        uninstallIntent.putExtra("android.intent.extra.shortcut.INTENT", pm.getLaunchIntentForPackage(strPackageName));
		        uninstallIntent.putExtra("android.intent.extra.shortcut.NAME", strAppName);
		        ctx.sendBroadcast(uninstallIntent);

		        Intent installIntent = new Intent ("com.android.launcher.action.INSTALL_SHORTCUT");
		        installIntent.putExtra("android.intent.extra.shortcut.INTENT", pm.getLaunchIntentForPackage(strPackageName));
		        installIntent.putExtra("android.intent.extra.shortcut.NAME", strAppName);

		        Intent.ShortcutIconResource shortCutIconResource = new Intent.ShortcutIconResource();
		        shortCutIconResource.packageName = strPackageName;
		        shortCutIconResource.resourceName = strName;

		        installIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", shortCutIconResource);
		        // duplicate=false asks the launcher not to add a second shortcut with the same
		        // name and intent.
		        installIntent.putExtra("duplicate",false);
		        ctx.sendBroadcast(installIntent);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

//sharedpreference 로 데이터 읽고 쓰기;

	public static void ClearPrefData(String FileName)
	{
		// A null or empty FileName selects the default file from Init; every preference helper
		// below uses this same fallback.
		String PrefName = defaultPrefName;
		if(FileName != null && !FileName.equals(""))
			PrefName = FileName;

		SharedPreferences pref = mAct.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		// commit writes synchronously before returning.
		editor.commit();
	}

	public static void SaveData(String FileName, String ParamName, String Data, boolean bEncrypt)
	{
		String PrefName = defaultPrefName;
		if(FileName != null && !FileName.equals(""))
			PrefName = FileName;

		// A null or empty key makes the call do nothing.
		if(ParamName != null && !ParamName.equals(""))
		{
			SharedPreferences pref = mAct.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			// Only non-empty values are encrypted, and null or empty values are stored as given.
			// If encryption fails, the empty string returned by EnCryptString is stored.
			if(bEncrypt && Data != null && !Data.equals(""))
			{
				editor.putString(ParamName, EnCryptString(Data));
			}
			else
			{
				editor.putString(ParamName, Data);
			}
			editor.commit();
		}
	}

	public static String LoadData(String FileName, String ParamName, boolean bDecrypt)
	{
		String PrefName = defaultPrefName;
		if(FileName != null && !FileName.equals(""))
			PrefName = FileName;

		SharedPreferences pref = mAct.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
		// bDecrypt must match the bEncrypt used when the value was saved; otherwise the ciphertext
		// comes back unchanged, or plain text is handed to the decrypter. A missing key still goes
		// through DeCryptString when bDecrypt is set.
		String loadData = pref.getString(ParamName, ""); // 실패시 초기값
		if(bDecrypt)
			loadData = DeCryptString(loadData);	
		return loadData;
	}


	public static void SaveDataInt(String FileName, String ParamName, int nparam)
	{
		String PrefName = defaultPrefName;
		if(FileName != null && !FileName.equals(""))
			PrefName = FileName;

		// Same null or empty key guard as SaveData.
		if(ParamName != null && !ParamName.equals(""))
		{
			SharedPreferences pref = mAct.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt(ParamName, nparam);
			editor.commit();
		}
	}

	public static int LoadDataInt(String FileName, String ParamName)
	{
		String PrefName = defaultPrefName;
		if(FileName != null && !FileName.equals(""))
			PrefName = FileName;

		SharedPreferences pref = mAct.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
		// A missing key reads as 0, which InstallShortcut relies on to detect its first run.
		return pref.getInt(ParamName, 0); // 실패시 초기값
	}

    public static String GetAPKPath()
    {
    	PackageManager packMgmr =mAct.getApplication().getPackageManager();
		String packName = mAct.getPackageName();
        ApplicationInfo applicationInfo;
		try {
			applicationInfo = packMgmr.getApplicationInfo(packName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A missing package becomes an unchecked exception, so callers never receive a null
			// path.
			throw new RuntimeException("Unable to locate assets, aborting...");
		}
		// sourceDir is the full path of the installed APK file.
		return applicationInfo.sourceDir;    	
    }

//암호화 패스워드 생성

	// 키값이 바뀌면 이전에 저장한 값을 읽을 수 없다.
	public static void SetCypherKey(String keyvalue)
	{
		mMyKey = keyvalue;
	}

//문자열 암복호화
    public static String EnCryptString(String str)
    {
    	try
    	{
	        // The key is mMyKey with a fixed suffix appended, so reading data back needs the same
	        // SetCypherKey value it was saved with. If SetCypherKey was never called, the
	        // concatenated key text begins with null.
	        DesEncrypter encrypter = new DesEncrypter(mMyKey + "dkelsidlfid");
	        return encrypter.encrypt(str);
    	}
    	catch (Exception e) 
    	{
    		// Failures are logged even when the app is not debuggable, and the method returns the
    		// empty string instead of throwing.
    		Log.e(mLogTitle, "EnCryptString: encrypt failed");
			return "";
		}
    }
    
    
    public static String DeCryptString(String str)
    {
    	try
    	{
	        DesEncrypter encrypter = new DesEncrypter(mMyKey + "dkelsidlfid");
	        return encrypter.decrypt(str);
    	}
    	catch (Exception e) 
    	{
    		Log.e(mLogTitle, "DeCryptString: decrypt failed");
			return "";
		}
    }
    
// progress 
    public static void OpenProgressDialog(final String caption, final String msg) {
    	// The dialog is built on the UI thread, so callers on any thread may use this. It is kept
    	// in _progressDialog so CloseProgressDialog can dismiss it.
    	mAct.runOnUiThread(new Runnable() { 
    		  public void run() {

				  _progressDialog = new ProgressDialog(mAct);
				  _progressDialog.setTitle(caption);
				  _progressDialog.setMessage(msg);

				  _progressDialog.setIndeterminate(true);
				  // The user cannot dismiss it, so only CloseProgressDialog removes it.
				  _progressDialog.setCancelable(false);
				  _progressDialog.show();
    		  }
    		});
    }

    public static void CloseProgressDialog() {
    	mAct.runOnUiThread(new Runnable() 
    	{ 
  		  public void run() 
  		  {
  			  if(_progressDialog != null)
  			  {
  				_progressDialog.dismiss(); 
  				// Clearing the reference makes later closes do nothing.
  				_progressDialog = null;
  			  }
  		  }
    	});

    }
    
 // 핸들러 메시지 보내기
    public static void sendMessage(Handler handler, int msgtype, Object msgobj)
    {
		// This overload carries an object payload, while the int overload below puts its value in
		// arg1 instead.
		Message msg = new Message();
		msg.what = msgtype;
		msg.obj = msgobj;
		handler.sendMessage(msg);
    }

    public static void sendMessage(Handler handler, int msgtype, int arg1)
    {
		Message msg = new Message();
		msg.what = msgtype;
		msg.arg1 = arg1;
		handler.sendMessage(msg);
    }
    
//각종 마켓별 설정관련 정보
	public static String getMarketUri()
	{
		return AMGUtil.IsAmazonDevice() ?
    			"amzn://apps/android?p=" + mAct.getPackageName():
    			"market://details?id=" + mAct.getPackageName();
	}

	public static String getMetaData(String tag)
	{
		String result = "";
		try
		{
			// GET_META_DATA is needed for ai.metaData to be filled in.
			ApplicationInfo ai = mAct.getPackageManager().getApplicationInfo(mAct.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			// An absent tag gives null from the Bundle, not the empty default. A manifest with no
			// metadata leaves the Bundle null, and the NullPointerException catch then keeps the
			// result empty.
			result = bundle.getString(tag);
		}    	
		catch (PackageManager.NameNotFoundException e) {}
		catch (NullPointerException e) {}
		return result;
	}

//하단 네비게이션 관련 처리
	
    // 소프트키가 있을경우 true 리턴
    public static boolean hasSoftKey()
    {
    	// getRealSize needs API 17; earlier versions skip the check and report a soft key.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
    	{
			Point size = new Point();
			mAct.getWindowManager().getDefaultDisplay().getRealSize(size);    	
			
	    	DisplayMetrics metrics = new DisplayMetrics();
	    	mAct.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    	// A usable size equal to the real screen size means no navigation bar takes up space.
	    	// Example: a real size of 1080x1920 against a usable 1080x1794 returns true.
	    	if(metrics.widthPixels == size.x && metrics.heightPixels == size.y)
	    		return false;
		}
		return true;
    }
		
	public static void setImmersiveMode()
	{
		int newUiOptions = 0;
		newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		try
		{
			// Hiding flags are added according to the running API level, and nothing is applied
			// below Honeycomb.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
				newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				View decorView = mAct.getWindow().getDecorView();
				decorView.setSystemUiVisibility(newUiOptions);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Computed once by the first setImmersiveMode(boolean, Handler) call and reused afterwards.
	 */
	private static int mhasSoftKey = 0; // false, true, no init  --> -1, 1 0

	public static void setImmersiveMode(boolean hasFocus, Handler handler)
	{
        try
        {
        	{
        		if(mhasSoftKey == 0)
        		{
        			if(hasSoftKey())
        				mhasSoftKey = 1;
        			else
        				mhasSoftKey = -1;
        		}
    			
        		// A null handler skips the delayed reapply, and so do devices without a navigation
        		// bar (mhasSoftKey -1).
        		if(mhasSoftKey == 1 && handler != null)
        		{
        			// 노티바가 내려가면 최상위에서 다시 적용하기
    				if(hasFocus)
        	          	handler.postDelayed(decor_view_settings, 100);
    				else
        				handler.removeCallbacks(decor_view_settings);
        		}

        		// The initial flags and the visibility listener are installed only once, guarded
        		// by mbInitDecordView. Devices without a navigation bar never get them.
        		if(mhasSoftKey == 1 && !mbInitDecordView)
        		{
        			mbInitDecordView = true;
    				setImmersiveMode();
		            
		            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		            {
		                mAct.getWindow().getDecorView()
		                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() 
		                    {
		                        @Override
		                        public void onSystemUiVisibilityChange(int visibility) 
		                        {
		        					// hasSoftKey is measured again here rather than read from the
		        					// cache.
		        					if(hasSoftKey())
		        					{
			        					boolean bupdate = false;
			        					// Reapplies when a hidden bar has come back. On Jelly Bean
			        					// and later, either a cleared fullscreen bit or a cleared
			        					// hide-navigation bit triggers it; on Ice Cream Sandwich
			        					// only the navigation bit does; below that, the
			        					// layout-fullscreen bit does.
			        					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && ( visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
			        						bupdate = true;
			        					else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && ( visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)
			        						bupdate = true;
			        					else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && ( visibility & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) == 0)
			        						bupdate = true;
			        					if(bupdate)
			        	                    setImmersiveMode();
		        					}
		                        }
		                });
		            }		
        		}
        	}
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
	}
 
    /**
     * A single shared instance, so removeCallbacks cancels exactly the reapply that postDelayed
     * queued.
     */
    private static Runnable decor_view_settings = new Runnable() 
    {
        public void run() 
        {
            setImmersiveMode();
        }
    };

    /**
     * Set once the visibility listener is installed, so it is never added twice.
     */
    private static boolean mbInitDecordView = false;
}
