/*
 * Main game activity: it hosts the cocos2d-x GL view and native game library and forwards
 * lifecycle events to ad, analytics, social, billing and Play Games helpers. onCreate sets up only
 * when no live instance exists. It defers the rest to initOnCreate by posting HANDLER_INIT to
 * mCommonHandler. That handler also carries exit and game-wall requests from static entry points
 * and passes unknown codes to AMGNativeWrapper. When the keyguard is up, onResume waits for
 * ACTION_USER_PRESENT before calling resuming, which starts audio, the wake lock, network
 * listening and ads; onPause stops them again.
 */
package com.calreto.jellybricksaga;

import android.app.KeyguardManager;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;

import com.calreto.ad.AMGAdmob;
import com.calreto.ad.AMGChartBoost;
import com.calreto.ad.AMGInterstitialAdManager;
import com.calreto.ad.AMGMoreAppManager;
import com.calreto.ad.AMGVideoAdManager;
import com.calreto.facebook.FacebookWrapper;
import com.calreto.google.AMGGPGWrapper;
import com.calreto.google.GooglePlusWrapper;
import com.calreto.iap.AMGInAppBridge;
import com.calreto.util.AMGFlurryAgent;
import com.calreto.util.AMGNativeWrapper;
import com.calreto.util.AMGUtil;
import com.calreto.util.DialogCallback;
import com.calreto.util.NetworkStatusListener;
import com.calreto.util.WebViewDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.fmod.FMODAudioDevice;

public class JellyBrickSaga extends Cocos2dxActivity {
	static {
		// The libraries load in this order when the class initializes, before any native method
		// here can be called.
		System.loadLibrary("fmodex");
		System.loadLibrary("game");
	}

	private final static String 	TAG 			= "GalaxyTrio";
	private static final boolean 	logging 		= false;
	/**
	 * Started in resuming and stopped in onPause, so audio plays only while the activity is
	 * resumed and unlocked.
	 */
	private FMODAudioDevice 		mFMODAudioDevice= new FMODAudioDevice();
	public static boolean 		    mbNowExit 		= false;
	/**
	 * The live instance. onCreate sets things up only while this is null, and onDestroy clears it,
	 * so an instance created while another lives skips all setup, and a recreated one is set up.
	 */
	public static JellyBrickSaga    mAngryBlock  	= null;
	public static boolean           mAmazonDevice   = false;
	private BackupManager 			mBackupManager;

    private AMGGPGWrapper mGPGWrapper           = null;
    
	// SNS Login Channel
	public static int mSocialType = 1;
	/**
	 * mSocialType starts at 1, SOCIAL_FACEBOOK, so each social_ method forwards to
	 * FacebookWrapper; any other value turns them into no-ops.
	 */
	private static final int SOCIAL_NONE = 0;
	private static final int SOCIAL_FACEBOOK = 1;
	private static final int SOCIAL_BAND = 2;
	private static final int SOCIAL_KAKO = 3;
	
	/**
	 * Constant true, so onCreate always creates the dim wake lock and onResume always checks the
	 * keyguard.
	 */
	private final boolean mLockScreen = true;
	private final boolean mSupportAd = true;

	/**
	 * Returns null before the first onCreate and after the live instance's onDestroy. ExitGame,
	 * ShowExitDialog and showGameWall dereference it, so they need a live instance.
	 */
	public static JellyBrickSaga get() {
		return mAngryBlock;
	}

	private UnlockReceiver mUnlockReceiver;
	/**
	 * Registered by onResume while locked. On the first unlock it runs resuming and unregisters
	 * itself, so resuming runs once per unlock.
	 */
	private class UnlockReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
					LogD("UnlockReceiver() Unlock");

					resuming();

					if (mUnlockReceiver != null) {
						get().unregisterReceiver(mUnlockReceiver);
						mUnlockReceiver = null;
					}
				}

			} catch (RuntimeException e) {
				Log.e(TAG, "UnlockReceiver: exception ");

				e.printStackTrace();
			}
		}
	}

	/**
	 * logging is a constant false, so LogD prints nothing; the Log.d calls tagged "JBS" are not
	 * gated by it.
	 */
	private void LogD(String msg) {
		if (!logging)
			return;
		Log.d(TAG, msg);
	}

	/**
	 * Created once in onCreate, acquired in resuming and released in onPause, keeping the screen
	 * dimmed but awake while the game is in front.
	 */
	protected static PowerManager.WakeLock sWakeLock = null;
	protected static String packageName;

	/**
	 * Each getter formats the current date with a fixed pattern and parses it back, e.g. "02"
	 * becomes 2 for February. Each call reads the clock on its own, so calls straddling midnight
	 * can mix dates.
	 */
	public static int GetYear() {
		SimpleDateFormat formater = new SimpleDateFormat("yyyy", java.util.Locale.US);
		Date current = new Date();
		String time = formater.format(current);
		return Integer.parseInt(time);
	}

	public static int GetMonth() {
		SimpleDateFormat formater = new SimpleDateFormat("MM", java.util.Locale.US);
		Date current = new Date();
		String time = formater.format(current);
		return Integer.parseInt(time);
	}

	public static int GetDay() {
		SimpleDateFormat formater = new SimpleDateFormat("dd", java.util.Locale.US);
		Date current = new Date();
		String time = formater.format(current);
		return Integer.parseInt(time);
	}

	/**
	 * Posting HANDLER_EXIT_APP makes nativeExitGame run on the handler's thread, whichever thread
	 * calls ExitGame.
	 */
	public static void ExitGame() {

		Message msg = new Message();
		msg.what = HANDLER_EXIT_APP;
		get().mCommonHandler.sendMessage(msg);
	}
	
	/**
	 * Codes the switch below does not match, such as HANDLER_SHOW_AD or HANDLER_NETSTATUS_CHANGE,
	 * fall through to AMGNativeWrapper.handleMessage.
	 */
	private static final int HANDLER_INIT = 1000001;
	private static final int HANDLER_DLG_EXITGAME = 1000002;
	private static final int HANDLER_GAMEWALL = 1000003;
	private static final int HANDLER_SHOW_AD  = 1000005;
	private static final int HANDLER_HIDE_AD  = 1000006;
	private static final int HANDLER_TRANSLATE_AD = 1000007;
	private static final int HANDLER_EXIT_APP = 1000008;
	/**
	 * Built during activity construction, so it runs messages on the main thread. It is also
	 * handed to AMGUtil, AMGNativeWrapper and NetworkStatusListener.
	 */
	public Handler mCommonHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case HANDLER_INIT:
				initOnCreate((Bundle) msg.obj);
				break;

			case HANDLER_DLG_EXITGAME:
				confirmExitGame();
				break;
				
			case HANDLER_GAMEWALL:
				openAllGames();
				break;
				
			case HANDLER_EXIT_APP:
				nativeExitGame();
				break;
				
			default:
				AMGNativeWrapper.handleMessage(msg);
				break;
			}
		}
	};

    /**
     * Native code decides first; if it refuses the back-button quit, no dialog appears. OK posts
     * the exit request instead of calling native code directly.
     */
    public void confirmExitGame() {
		boolean result = AMGNativeWrapper.nativeCanQuitOnBackButton();
		if(!result) {
			AMGUtil.PrintLog("can't quit");
			return;
		}
		
		AMGUtil.confirmExitGame(get(), new DialogCallback() {
			@Override
			public void onClickOK() {
				Message msg = new Message();
				msg.what = HANDLER_EXIT_APP;
				mCommonHandler.sendMessage(msg);				
			}
		});	
    }
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		LogD("onCreate: ");

		super.onCreate(savedInstanceState);

		if (mAngryBlock == null) {
			
			mAngryBlock = this;
	
			if(mLockScreen) {
			    PowerManager wlManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
			    sWakeLock = wlManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "jellybricksagawakelock");
			}
			
			mBackupManager = new BackupManager(this);
	
			packageName = getApplication().getPackageName();

		    AMGUtil.Init(this, "AngryBlock2", "angryblock2.default");
		    if(mbUseImmersiveMode) {
		    	AMGUtil.setImmersiveMode(false, mCommonHandler);
		    }
		    
			AMGNativeWrapper.Init(get(), mCommonHandler);
			
	        // The Play Games wrapper exists only off Amazon devices, which is why onStop and
	        // onActivityResult check it for null.
	        if (!AMGUtil.IsAmazonDevice()) {
	            mGPGWrapper = new AMGGPGWrapper();
	            mGPGWrapper.onCreate(get(), null);
	        }
	        if(mSupportAd) {
				AMGChartBoost.create(this);		
	        }
	        
			// Ads, billing and social setup run from the handler after onCreate returns, with the
			// saved state carried in msg.obj.
			Message msg = new Message();
			msg.what = HANDLER_INIT;
			msg.obj = savedInstanceState;
			mCommonHandler.sendMessage(msg);
		}

		LogD("onCreate: done");
	}
	
    public Cocos2dxGLSurfaceView mglSurfaceView;
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		mglSurfaceView = new Cocos2dxGLSurfaceView(this);
		// RGBA 8-8-8-8 colour with a 16-bit depth buffer and no stencil.
		mglSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		
		return mglSurfaceView;
	}

	/**
	 * Ad and analytics sessions start on every onStart, locked or not, and onStop ends them.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if(mSupportAd) {
			AMGVideoAdManager.get().onStart();
			AMGChartBoost.onStart();
		}

		AMGFlurryAgent.onStartSession(this);
        GooglePlusWrapper.onStart();		
		Log.d("JBS", "onStart");
	}

	@Override
	protected void onPause() {
		LogD("onPause");

		super.onPause();
		
        social_pause();
		
		// Released only if held, since resuming may never have run while the screen stayed locked.
		if (sWakeLock != null && sWakeLock.isHeld()) {
			sWakeLock.release();
		}
		// A resume still waiting for unlock is dropped; the next onResume waits again.
		if (mUnlockReceiver != null) {
			unregisterReceiver(mUnlockReceiver);
			mUnlockReceiver = null;
		}

		AMGNativeWrapper.onPause();
		NetworkStatusListener.stop();
		WebViewDialog.onPause();
		
		//[FMOD]Start
		mFMODAudioDevice.stop();
		if(mSupportAd) {
			AMGVideoAdManager.get().onPause();
			AMGChartBoost.onPause();		
		}
		//[FMOD]End
		
		Log.d("JBS", "onPause");
		
	}

	@Override
	protected void onStop() {
		LogD("onStop");

		super.onStop();

        if (mGPGWrapper != null) {
            mGPGWrapper.onStop();
        }		
		if(mSupportAd) {
			AMGVideoAdManager.get().onStop();
			AMGChartBoost.onStop();
		}
		
		AMGFlurryAgent.onEndSession(this);
        GooglePlusWrapper.onStop();
		AMGNativeWrapper.onStop();
		Log.d("JBS", "onStop");
	}

	@Override
	protected void onResume() {
		
		LogD("onResume");
        super.onResume();
		// With the keyguard up, resume work waits for UnlockReceiver, so sound, wake lock and ads
		// do not start behind the lock screen.
		if(mLockScreen) {
			KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

			if ( !km.inKeyguardRestrictedInputMode() ) {
				LogD("onResume.inKeyguardRestrictedInputMode");

				resuming();
			} else {
				IntentFilter unlockReceiverfilter = new IntentFilter();
	
				unlockReceiverfilter.addAction(Intent.ACTION_USER_PRESENT);
	
				mUnlockReceiver = new UnlockReceiver();
				registerReceiver(mUnlockReceiver, unlockReceiverfilter);
			}
		}
		else {
			resuming();
		}
	
        if(mbUseImmersiveMode) {
        	AMGUtil.setImmersiveMode(true, mCommonHandler);
        }
	}

	/**
	 * Reverses onPause's teardown and is reached directly from onResume or from UnlockReceiver
	 * after an unlock. Network changes arrive at mCommonHandler as HANDLER_NETSTATUS_CHANGE.
	 */
	protected void resuming() {
        social_resume();
		
		if (sWakeLock != null) {
			sWakeLock.acquire();
		}
		
		// [FMOD]Start
		mFMODAudioDevice.start();
		
		NetworkStatusListener.start(this, mCommonHandler, HANDLER_NETSTATUS_CHANGE);
		WebViewDialog.onResume();
		if(mSupportAd) {
			AMGVideoAdManager.get().onResume();
			AMGChartBoost.onResume();
		}
		AMGNativeWrapper.onResume();
		// [FMOD]End
	}

	/**
	 * Created in initDevice and stopped and cleared in onDestroy; purchase results reach it only
	 * while it is set.
	 */
	public static AMGInAppBridge mIAPHandler = null;

	private static final int HANDLER_NETSTATUS_CHANGE = 1000012;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogD("onActivityResult");

		super.onActivityResult(requestCode, resultCode, data);

		// Order matters: IAP purchases first, then WebViewDialog's file chooser code. Next
		// comes Google+, which consumes its own results. Only what remains reaches social, native
		// and GPG handlers.
		if (mIAPHandler != null && requestCode == AMGInAppBridge.ACTIVITY_PURCHASE) {
     		mIAPHandler.doActivityResult(requestCode, resultCode, data);
		}
        
        else if(WebViewDialog.FILECHOOSER_RESULTCODE == requestCode ){
             Log.w("abduction", "onActivityResult abduction.java");
             WebViewDialog.onActivityResult(requestCode, resultCode, data);
        }
        else if(true == GooglePlusWrapper.onActivityResult(requestCode, resultCode, data)) {
        }
        else {
        	social_onActivityResult(requestCode, resultCode, data);
       	
        	AMGNativeWrapper.onActivityResult(requestCode,  resultCode, data);
        	
            if (mGPGWrapper != null) {
                mGPGWrapper.onActivityResult(requestCode, resultCode, data);
            }
        }
       
	}	

	@Override
	protected void onDestroy() {

		LogD("onDestroy");

		super.onDestroy();

		social_destroy();
        
		// Billing is stopped before the field is cleared. The live-instance reference is cleared
		// only if it points to this activity, so destroying a second instance leaves the first one
		// reachable.
		if (mIAPHandler != null)
			mIAPHandler.StopIAPService();
		mIAPHandler = null;
		
		if(mSupportAd) {
			AMGVideoAdManager.get().shutdown();
			AMGChartBoost.onDestroy();
		}
		if (mAngryBlock == this)
			mAngryBlock = null;
	}

	/**
	 * The message is sent from each status bar window as they are added to the
	 * screen. The argument is whether or not the window or status bar is
	 * currently in the "has focus" state. See Android dev document
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		 // When mbUseImmersiveMode is set, gaining focus enters immersive mode and losing it
		 // leaves.
		 if(mbUseImmersiveMode) AMGUtil.setImmersiveMode(hasFocus, mCommonHandler);
	}

	// ===========================================================
	// Constants
	// ===========================================================

	private static final int HANDLER_INAPP_PURCHASE = 1000009;
	private static final int HANDLER_FACEBOOK_WRITE_JOIN = 1000010;
	private static final int HANDLER_FACEBOOK_WRITE_HIGHSCORE = 1000011;

	/**
	 * Implemented in the native game library loaded by the static block.
	 */
	private static native void nativeExitGame();
	private static native void nativePauseSound();
	private static native void nativeResumeSound();
	
    public void onBackPressed() {		
		// AMGChartBoost sees the press first; when it returns true the press is consumed.
		if(mSupportAd && AMGChartBoost.onBackPressed()) {
			return;
		}
        super.onBackPressed();    
    }
    
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		switch (keyCode) {
			// Back is always consumed on key up: unless the ad layer takes it, native code
			// receives it.
			case KeyEvent.KEYCODE_BACK: {
				if(mSupportAd && AMGChartBoost.onBackPressed()) {
				} else {
					AMGNativeWrapper.nativeOnKeyBackPressed();
				}
				return true;
			}
			default:
				return super.onKeyUp(keyCode, event);
		}
	}
	
	/**
	 * Run from initOnCreate: declares the device as OSTYPE_GOOGLE to native code and creates the
	 * billing bridge that onActivityResult and onDestroy use.
	 */
	public void initDevice() {

        GooglePlusWrapper.Init(this);
		AMGNativeWrapper.nativeSetAndroidType(AMGUtil.OSTYPE_GOOGLE);     
		mIAPHandler = new AMGInAppBridge(this, this.getApplicationContext());
	}
	
	 /**
	  * Runs on the handler after onCreate: the launch URI first, then ad managers, the shortcut,
	  * device setup and social setup.
	  */
	 protected void initOnCreate(Bundle savedInstanceState) {
	    
		 AMGUtil.PrintLog("initOnCreate: start");		 
		 
		 checkCustomUrl();
	     if(mSupportAd) {
	    	 AMGVideoAdManager.get().onCreate(this);
	    	 AMGInterstitialAdManager.get().onCreate(this);	    	 
	    	 AMGMoreAppManager.onCreate(this);	    	 
	    	 AMGAdmob.onCreate(this);	    	 
	     }
	     AMGUtil.InstallShortcut(this);		    
	     initDevice();	    
		 social_init(savedInstanceState);
		   
		 AMGUtil.PrintLog("initOnCreate: done");
	    }
	
	 public void openAllGames() {
		 // Opens a store search through the market scheme.
		 startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=calreto")));
	 }     
	
//================================== Facebook Jelly ==========================================//
    public void social_init(Bundle savedInstanceState) {

		// Each social_ method forwards to FacebookWrapper only while mSocialType equals
		// SOCIAL_FACEBOOK.
		if (mSocialType == SOCIAL_FACEBOOK) {
			FacebookWrapper.onCreate(this, savedInstanceState);
		}
    }

    public void social_pause() {
		if (mSocialType == SOCIAL_FACEBOOK) {
			FacebookWrapper.onPause();
		}
    }

    public void social_resume() {
		if (mSocialType == SOCIAL_FACEBOOK) {
			FacebookWrapper.onResume();
		}
    }

    public void social_destroy() {
		if (mSocialType == SOCIAL_FACEBOOK) {
			FacebookWrapper.onDestroy();
		}
    }

    public void social_onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mSocialType == SOCIAL_FACEBOOK) {
			FacebookWrapper.onActivityResult(requestCode, resultCode, data);
		}
    }
	/**
	 * While false, the immersive-mode calls in onCreate, onResume and onWindowFocusChanged are
	 * skipped.
	 */
	protected static boolean mbUseImmersiveMode = false;
	
	/**
	 * Forwards action, param and userkey from the launch URI, with nulls for absent keys.
	 * "…?action=x&param=y" gives "x", "y" and null.
	 */
	protected void checkCustomUrl() {
		Intent intent = getIntent();
	    Uri uri = intent.getData();
	    if (uri != null) {
		    AMGUtil.PrintLogError("customuri: " + uri.toString());
		    
		    String action = uri.getQueryParameter("action");
		    String param = uri.getQueryParameter("param");
		    String userkey = uri.getQueryParameter("userkey");
	
	    	// Empty or absent values are only left out of the log; native code still receives them
	    	// as they are, null or empty.
	    	if ((action != null) && (false == action.isEmpty()))
	    	{
	    		AMGUtil.PrintLogError("[LOG] " + action);
	    	}
			
	    	if ((param != null) && (false == param.isEmpty()))
	    	{
	    		AMGUtil.PrintLogError("[LOG] " + param);
	    	}
			
	    	if ((userkey != null) && (false == userkey.isEmpty()))
	    	{
	    		AMGUtil.PrintLogError("[LOG] " + userkey);
	    	}
	
	    	AMGNativeWrapper.nativeNotifyCustomUrl(action, param, userkey);		    
	    }
	}
protected void onNewIntent(Intent intent) {
	// setIntent comes first so that checkCustomUrl reads the new URI and not the one that launched
	// the activity.
	super.onNewIntent(intent);
	setIntent(intent);
	checkCustomUrl();
}

	public static void ShowExitDialog() {
		// Goes through the handler like ExitGame, so native code may call it from any thread.
		Message msg = new Message();
		msg.what = HANDLER_DLG_EXITGAME;
		get().mCommonHandler.sendMessage(msg);
	}

	public static void showGameWall() {
		// Posts HANDLER_GAMEWALL so openAllGames starts the store activity on the handler's
		// thread.
		Message msg = new Message();
		msg.what = HANDLER_GAMEWALL;
		msg.obj = null;
		JellyBrickSaga.get().mCommonHandler.sendMessage(msg);
	}	
}
