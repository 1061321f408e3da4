/*
 * Connects a native game layer to Google Play Games. A single instance, held in a static field,
 * owns a GameHelper that manages the connection. Static entry points called from native code sign
 * in and out, unlock or increment achievements, submit scores, open the achievement and
 * leaderboard screens, share text, and save or load one cloud snapshot. onCreate must run first,
 * because it stores the activity that the helper, dialogs and intents use and registers this
 * object for sign-in callbacks. Sign-in outcomes reach an optional Java listener and
 * nativeGPGSignInResult, and loaded snapshot data goes to nativeGameDataLoaded from a background
 * task that blocks on the API.
 */
package com.calreto.google;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.calreto.util.AMGUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.android.gms.plus.PlusShare;

public class AMGGPGWrapper implements
GameHelper.GameHelperListener {
	
	// log info
	protected final static String TAG = "AMGGPG";	
	
	/**
	 * Read by the default constructor when it builds the client mask, and again before every
	 * snapshot load or save; clearing it after construction stops save and load but leaves the
	 * snapshot client requested.
	 */
	static protected boolean mSupportSaveGame = true;
	
	// Request codes we can use when calling startActivityForResult
    final static int RC_RESOLVE = 5000;
    /**
     * Request code for the achievement and leaderboard screens, whose results nothing here acts
     * on.
     */
    final static int RC_UNUSED = 5001; 
	
	/**
	 * Set by onCreate; helper creation, dialogs and every started intent use it, so it must be set
	 * before any other call.
	 */
	private static Activity mMainActivity = null;
	/**
	 * Holds the most recently constructed instance, and every static entry point routes through
	 * it.
	 */
	private static AMGGPGWrapper mGPG = null;
	
	/**
	 * Set to true only when checkGPGLibrary finds Play services usable, and never cleared;
	 * snapshot load and save return at once until it is set.
	 */
	private static boolean mGPGExists = false;
	/**
	 * True after a successful sign-in and false after a failure or GPGSignOut; onStart only
	 * reconnects while it is set.
	 */
	private static boolean mGPGWasLogined = false;
	
	/**
	 * Copied into every SaveGame built by saveGame; it stays empty until SetDeviceId is called.
	 */
	private static String mDeviceId = "";
	/**
	 * Snapshot name shared by load and save. Background tasks read it when they run, so a later
	 * saveGame or loadGame can change which snapshot a pending task opens.
	 */
	private static String currentSaveName = "snapshotGalaxyTrio";
	
	// Pref
	private static final String PREF_NAME = "galaxytrio";
	/**
	 * Holds the savetime, in seconds since the epoch, of the last saveGame on this device; loading
	 * compares the cloud copy against it.
	 */
	private static final String PREF_TIME_KEY = "savedtime";
    
    /**
     * This is the helper we use to manage the complexity of Google Play Games
     * services API connections.
     */
    
    protected GameHelper  mHelper = null;
    
    /**
     * Bit mask of API clients for the helper; with saves supported, the default constructor asks
     * for CLIENT_GAMES | CLIENT_SNAPSHOT.
     */
    protected int mRequestedClients = GameHelper.CLIENT_NONE;
	
	protected boolean mDebugLog = true;
	
	public AMGGPGWrapper()
	{
		// Because a static field is assigned through this, the last instance built is the one
		// every static call uses.
		this.mGPG = this;
		this.mRequestedClients =
	            GameHelper.CLIENT_GAMES | (mSupportSaveGame? GameHelper.CLIENT_SNAPSHOT : 0);
	}
	
	protected AMGGPGWrapper(int clientsToUse)
	{
		this.mGPG = this;
		setRequestedClients(clientsToUse);
	}
	

    /**
     * Sets the requested clients. Must be called before the game helper
     * is created.
     *
     * @param clientsToUse the set of clients you wish to connect to. Use
     *         a bitwise OR of CLIENT_GAMES, CLIENT_PLUS, CLIENT_APPSTATE and
     *         CLIENT_SNAPSHOT.
     */
    protected void setRequestedClients(int clientsToUse) {
        mRequestedClients = clientsToUse;
    }
    

    /**
     * Creates the helper lazily with the activity and client mask set at that moment, so both must
     * be final before the first call; later changes are not applied to an existing helper.
     */
    public GameHelper getGameHelper() {
        if (mHelper == null) {
            mHelper = new GameHelper(mMainActivity, mRequestedClients);
            mHelper.enableDebugLog(mDebugLog);
        }
        return mHelper;
    }

	
    public boolean checkGPGLibrary() 
    {
    	boolean result = true;
        // Returns ConnectionResult.SUCCESS only when Play services are present and usable; any
        // other code is passed on to the platform error dialog.
        int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity);
        if (available != ConnectionResult.SUCCESS) {
            // Shows the platform's error dialog for that code; mGPGExists stays false, so
            // snapshots stay disabled.
            GooglePlayServicesUtil.getErrorDialog(available, mMainActivity, /* request */ 1111).show();
            result = false;
        }
        else
        	mGPGExists = true;
        return result;
    }
	
	public void onCreate(Activity activity, GPGSignResultListener listener)
	{
		// Stored before the helper is created, so getGameHelper builds the helper against this
		// activity.
		mMainActivity = activity;
		mSignResultListener = listener;
		
		if (mHelper == null)
			getGameHelper();
		// Registers this object as the GameHelperListener, so onSignInSucceeded and onSignInFailed
		// below receive the results.
		mHelper.setup(this);
        checkGPGLibrary();
	}
	
	
	public void onStart()
	{
		// Skips the connection attempt on start unless a sign-in has already succeeded in this
		// process.
		if (mGPGWasLogined && mHelper != null)
			mHelper.onStart(mMainActivity);
	}
	
	public void onStop()
	{
	}
	
    public void onActivityResult(int request, int response, Intent data) {
        if (mHelper != null) {
            mHelper.onActivityResult(request, response, data);
        }
    }
    
    public GoogleApiClient getApiClient() {
        return mHelper.getApiClient();
    }

    public boolean isSignedIn() {
        return mHelper.isSignedIn();
    }

    public void beginUserInitiatedSignIn() {
    	// Runs on the UI thread because the availability check may show a dialog and the helper
    	// starts sign-in screens, while native callers may be on another thread.
    	mMainActivity.runOnUiThread(new Runnable(){
    		public void run()
    		{
    			// When Play services are missing, native code is told at once that sign-in failed
    			// instead of waiting for a callback.
    			if (checkGPGLibrary())
    				mHelper.beginUserInitiatedSignIn();
    			else
    				nativeGPGSignInResult(false);
    		}
    	});
    }

    public void signOut() {
        mHelper.signOut();
    }

    public void showAlert(String message) {
        mMainActivity.runOnUiThread(new Runnable() {
        	public void run() {
        		mHelper.makeSimpleDialog(message).show();
        	}
        });
    }

    public void showAlert(String title, String message) {
        mMainActivity.runOnUiThread(new Runnable() {
        	public void run() {
        		mHelper.makeSimpleDialog(title, message).show();
        	}
        });
    }

    public void enableDebugLog(boolean enabled) {
        mDebugLog = enabled;
        if (mHelper != null) {
            mHelper.enableDebugLog(enabled);
        }
    }

    @Deprecated
    protected void enableDebugLog(boolean enabled, String tag) {
        // The tag argument is ignored; only the flag is forwarded.
        Log.w(TAG, "BaseGameActivity.enabledDebugLog(bool,String) is " +
                "deprecated. Use enableDebugLog(boolean)");

        enableDebugLog(enabled);
    }

    public String getInvitationId() {
        return mHelper.getInvitationId();
    }

    public void reconnectClient() {
        mHelper.reconnectClient();
    }

    public boolean hasSignInError() {
        return mHelper.hasSignInError();
    }

    public GameHelper.SignInFailureReason getSignInError() {
        return mHelper.getSignInError();
    }
    
    
    // google play login listener
	
	public interface GPGSignResultListener {
		public void onSignInFailed();
		public void onSignInSucceeded();
	}
	
	GPGSignResultListener mSignResultListener = null;
	
	@Override
	public void onSignInFailed()
	{
		if (mSignResultListener != null)
			mSignResultListener.onSignInFailed();
		// Runs after the Java listener, and then the flag is cleared so that onStart does not
		// reconnect.
		nativeGPGSignInResult(false);
		mGPGWasLogined = false;
	}
	
	@Override
	public void onSignInSucceeded()
	{
		if (mSignResultListener != null)
			mSignResultListener.onSignInSucceeded();
		nativeGPGSignInResult(true);
		mGPGWasLogined = true;
	}
	
	public static boolean GPGIsEnabled()
	{
		// Always reports Play Games as enabled, with no device or library check.
		return true;
	}
	
	public static void GPGSignIn()
	{
		// On Amazon devices sign-in is skipped and no result is reported to native code.
		if (!AMGUtil.IsAmazonDevice())
			mGPG.beginUserInitiatedSignIn();
	}
	
	public static void GPGSignOut()
	{
		if (!AMGUtil.IsAmazonDevice())
			mGPG.signOut();
		// Cleared on every device, so onStart no longer reconnects.
		mGPGWasLogined = false;
	}
	
	public static boolean GPGIsSigned()
	{
		// Parsed as IsAmazonDevice() || (mGPG != null && isSignedIn()), so Amazon devices count as
		// signed in without touching mGPG.
		return AMGUtil.IsAmazonDevice() || (mGPG != null) && mGPG.isSignedIn();
	}
	
	// native
	public static native void nativeGPGSignInResult(boolean success);
	/**
	 * local is true when the cloud copy is at least as new as the last local save; savedTime is in
	 * seconds.
	 */
	public static native void nativeGameDataLoaded(boolean local, int savedTime, String savedata);
	
	// functions
	public static void GPGUnlockAchievement(String id)
	{
		// Play Games is skipped on Amazon devices, and API exceptions are caught and printed so
		// they never reach the native caller.
		if (!AMGUtil.IsAmazonDevice())
			try {
				if (GPGIsSigned()) 
				{
					Games.Achievements.unlock(mGPG.getApiClient(), id);
				} 
				else
				{
					PrintGPGError("GPGUnlockAchievement");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}		
	}
	
	public static void GPGAddAchievementScore(String id, int score)
	{
		if (!AMGUtil.IsAmazonDevice())
			try {
				if (GPGIsSigned()) 
				{
					// increment adds score steps to an incremental achievement rather than setting
					// its total.
					Games.Achievements.increment(mGPG.getApiClient(), id, score);
				} 
				else
				{
					PrintGPGError("GPGAddAchievementScore");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	public static void GPGSubmitLeaderBoardScore(String id, int score)
	{
		try {
			if (GPGIsSigned()) 
			{
				Games.Leaderboards.submitScore(mGPG.getApiClient(), id, score);
			} 
			else
			{
				PrintGPGError("GPGSubmitLeaderBoardScore");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public static void GPGOpenAchievements()
	{
		if (!AMGUtil.IsAmazonDevice())
			try {
				if (GPGIsSigned()) 
				{
					// Opens the Play Games achievements screen, using RC_UNUSED as the request
					// code.
					mMainActivity.startActivityForResult
						(Games.Achievements.getAchievementsIntent(mGPG.getApiClient()), 
								RC_UNUSED);
				} 
				else
				{
					PrintGPGError("GPGOpenAchievements");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	public static void GPGOpenLeaderBoards()
	{
		try {
			if (GPGIsSigned()) 
			{
				mMainActivity.startActivityForResult
					(Games.Leaderboards.getAllLeaderboardsIntent(mGPG.getApiClient()), 
							RC_UNUSED);
			} 
			else
			{
				PrintGPGError("GPPOpenLeaderboards");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns true only when the share intent was started, and false on Amazon devices or when not
	 * signed in.
	 */
	public static boolean GPlusShareText(String text)
	{
		boolean result = false;
		if (!AMGUtil.IsAmazonDevice())
		{
			if (!GPGIsSigned()) 
			{
				AMGUtil.PrintLogError("Share: login first");
			} 
			else 
			{
				// The market link serves as both the content URL and the deep link id.
				String applink = AMGUtil.getMarketUri();
				Intent shareIntent = new PlusShare.Builder(mMainActivity)
				  .setType("text/plain")
				  .setText(text)
				  .setContentUrl(Uri.parse(applink))
				  .setContentDeepLinkId(applink)
				  .getIntent();
	
				mMainActivity.startActivityForResult(shareIntent, 0);
				result = true;
			}
		}
		return result;
	}
	
	void loadFromSnapshot() {
        // Returns without a callback unless saves are supported and Play services were found.
        if (!mSupportSaveGame || !mGPGExists) {
            return;
        }
        
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // Runs on the background thread and blocks until the open completes, creating the
                // snapshot if it does not exist.
                Snapshots.OpenSnapshotResult result = Games.Snapshots.open(
                        getApiClient(), currentSaveName, true).await();

                int status = result.getStatus().getStatusCode();

                if (status == GamesStatusCodes.STATUS_OK) {
                	Snapshot snapshot = result.getSnapshot();
                                
                	// Snapshot bytes are parsed as JSON by SaveGame; an empty snapshot yields an
                	// empty savedata and a savetime of 0.
                	SaveGame savedGame = new SaveGame(snapshot.readFully());
                	// Nothing is written back, so local changes are discarded and the snapshot is
                	// closed to release it.
                	Games.Snapshots.discardAndClose(getApiClient(), snapshot);
                	
                	int lastsavetime = AMGUtil.LoadDataInt(PREF_NAME, PREF_TIME_KEY);
                	
                	AMGUtil.PrintLog(String.format("loadFromSnapshot - saved game time %d, my time %d", 
                			savedGame.mSavedTime, lastsavetime));
                	AMGUtil.PrintLog(String.format("loadFromSnapshot - saved game = '%s'", 
                			savedGame.mSaveData));
                	
                	// Example: a cloud savetime of 1000 against a local 990 gives true, a local
                	// 1005 gives false, and equal times give true. Runs on the background thread.
                	nativeGameDataLoaded(savedGame.mSavedTime >= lastsavetime, 
                			savedGame.mSavedTime, savedGame.mSaveData);
                	
                } else {
                    // On a failed open only the status is logged, and native code gets no
                    // callback.
                    Log.e(TAG, "Error while loading: " + status);
                }

                return status;
            }

            @Override
            protected void onPostExecute(Integer status) {
            }
        };
        task.execute();
    }
	
	 /**
	  * Writes the serialized save into a still-open snapshot and commits it with a fixed
	  * description, without waiting for the commit result; returns the snapshot's string form for
	  * logging.
	  */
	 public String writeSnapshot(Snapshot snapshot, SaveGame savedata) {
        
        // Write the new data to the snapshot
        snapshot.writeBytes(savedata.toBytes());

        // Create the change operation
        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                        .setDescription("Savedata")
                .build();

        // Commit the operation
        Games.Snapshots.commitAndClose(getApiClient(), snapshot, metadataChange);
        
        return snapshot.toString();
    }
	 
	 /**
	  * The blocking open and any conflict resolution run in the background, while the write and
	  * commit run in onPostExecute on the UI thread.
	  */
	 void saveSnapshot(final SaveGame savedata) {
		 if (!mSupportSaveGame || !mGPGExists) {
	            return;
	     }
		 
	    AsyncTask<Void, Void, Snapshot> task =
        	new AsyncTask<Void, Void, Snapshot>() {
        @Override
        protected Snapshot doInBackground(Void... params) {
            Snapshots.OpenSnapshotResult result = Games.Snapshots.open(
                    getApiClient(), currentSaveName, true).await();
            // Conflicts are resolved here, off the UI thread, before anything is written; a null
            // result means there is nothing to write.
            return processSnapshotOpenResult(result, 0);
        }

        @Override
        protected void onPostExecute(Snapshot toWrite) {
            // nothing to write when the snapshot could not be opened or resolved
            if (toWrite == null)
                return;
            Log.i(TAG, writeSnapshot(toWrite, savedata));
        }
    };
    task.execute();
	 }
	 
	 /**
	  * Turns an open result into a writable snapshot: OK and contents-unavailable both return the
	  * snapshot as opened, any other non-conflict status returns null, and a conflict is resolved
	  * by keeping the copy with the later last-modified timestamp and then processing the resolve
	  * result again. It awaits, so it must run off the UI thread.
	  */
	 Snapshot processSnapshotOpenResult(Snapshots.OpenSnapshotResult result, int retryCount) {
		// The caller passes 0, so the first call sees 1. If conflicts keep recurring,
		// resolveConflict runs at counts 1 through 5, and after the fifth the method returns null.
		retryCount++;
        int status = result.getStatus().getStatusCode();
        Snapshot resolvedSnapshot = null;

        Log.i(TAG, "Save Result status: " + status);

        if (status == GamesStatusCodes.STATUS_OK) {
            resolvedSnapshot = result.getSnapshot();
        } else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) {
        	// Unavailable contents still return the snapshot, so the save overwrites whatever it
        	// held.
        	resolvedSnapshot = result.getSnapshot();
        } else {
             // conflict - call resolveConflict to do the resolution
            if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
                Snapshot localSnapshot = result.getSnapshot();
                Snapshot conflictSnapshot = result.getConflictingSnapshot();

                // Resolve between conflicts - this method uses whatever is the
                // latest.
                
                String conflictId = result.getConflictId();

                resolvedSnapshot = localSnapshot;

                // The comparison is strict, so the local snapshot is kept when both timestamps are
                // equal.
                if (localSnapshot.getMetadata().getLastModifiedTimestamp() 
                		< conflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
                   resolvedSnapshot = conflictSnapshot;
                }
                // Blocks until the server answers, and that answer may itself be another conflict,
                // which the recursion handles.
                Snapshots.OpenSnapshotResult resolveResult = Games.Snapshots.resolveConflict(
                       getApiClient(), conflictId, resolvedSnapshot).await();

              
               if (retryCount < 5) {
                    return processSnapshotOpenResult(resolveResult, retryCount);
               } else {
                    Log.e(TAG, "Could not resolve snapshot conflicts");
                    return null;
                }
            }
       }
       
         return resolvedSnapshot;
    }
    
	
	public static void PrintGPGError(String funcname)
	{
		AMGUtil.PrintLogError(funcname + ": not signed or no GPG object");
	}
	
	public static void saveGame(String savename, String jsonData)
	{
		// The name is updated before the sign-in check, so it changes even when nothing is saved.
		currentSaveName = savename;
		SaveGame savegameData = new SaveGame(mDeviceId, jsonData);
		// The local time is recorded even when not signed in, so a later load compares the cloud
		// copy against this save.
		AMGUtil.SaveDataInt(PREF_NAME, PREF_TIME_KEY, savegameData.mSavedTime);
		
		if (!GPGIsSigned())
			AMGUtil.PrintLogError("saveGame: not connected");
		else
			mGPG.saveSnapshot(savegameData);
	}
	
	public static void loadGame(String savename)
	{
		if (!GPGIsSigned())
			AMGUtil.PrintLogError("loadGame: not connected");
		else {
			// Unlike saveGame, the name changes only when signed in.
			currentSaveName = savename;
			mGPG.loadFromSnapshot();
		}
	}
	
	public static void SetDeviceId(String deviceId)
	{
		mDeviceId = deviceId;
	}
}
