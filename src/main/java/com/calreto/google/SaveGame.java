/*
 * Holds one save record: an opaque savedata string, a device id and a save time in seconds. It
 * converts the record to and from a JSON object with the keys version, deviceid, savetime and
 * savedata. Snapshot code builds it from downloaded bytes and uploads it with toBytes, and both
 * directions use the platform default charset.
 */
package com.calreto.google;

import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveGame {
	
	private final static String TAG = "GalaxyTrioBrickBreaker";
	
    /**
     * Written into every JSON object; loadFromJson rejects any other version string with a
     * RuntimeException.
     */
    private static final String SERIAL_VERSION = "1.0";
    
    public String mSaveData = "";
    public String mDeviceId = "";
    public int mSavedTime = 0;
    
    public SaveGame() {
    }
    
	/**
	 * Null data leaves every field at its default, and bytes are decoded with the platform default
	 * charset.
	 */
	public SaveGame(byte[] data) {
		if (data != null) {
			loadFromJson(new String(data));
		}
	}
	
	public SaveGame(String json) {
		if (json != null) {
			loadFromJson(json);
		}
	}
	
	public SaveGame(String deviceid, String jsonData) {
		mSaveData = jsonData;
		mDeviceId = deviceid;
		// Seconds since the epoch cut to an int, the same unit as the locally stored time compared
		// on load.
		mSavedTime = (int)(System.currentTimeMillis() / 1000);
	}
	
	public void loadFromJson(final String json) {
    	long startTime = System.currentTimeMillis();

        // zero out to start from scratch.
        zero();

        if (json == null || json.trim().equals("")) {
            return; // we start anew
        }

        try {
            // load from JSON
            JSONObject obj = new JSONObject(json);
            
            // getString and getInt throw JSONException for a missing key, which is caught below.
            // All four reads finish before any field is assigned, so a missing key leaves the
            // object as zero() left it.
            String version = obj.getString("version");
            if (version.equals(SERIAL_VERSION)) {
            	String savedata = obj.getString("savedata");
            	String devideid = obj.getString("deviceid");
            	int savedtime = obj.getInt("savetime");
            	mSaveData = savedata;
            	mSavedTime = savedtime;
            	mDeviceId = devideid;
            } else {
                // The handlers below do not catch this, so a version mismatch reaches the caller.
                throw new RuntimeException("Unexpected loot format " + version);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            Log.e(TAG, "Save data has a syntax error: " + json, ex);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            throw new RuntimeException("Save data has an invalid number in it: " + json, ex);
        }
    }
	
	public byte[] toBytes() {
    	return toString().getBytes();
    }
	
    public String toString() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("version", SERIAL_VERSION);
            obj.put("deviceid", mDeviceId);
            obj.put("savetime", mSavedTime);
            obj.put("savedata", mSaveData);
            
            return obj.toString();
        }
        catch (JSONException ex) {
            ex.printStackTrace();
            throw new RuntimeException("Error converting save data to JSON.", ex);
        }
    }
    
    public SaveGame unionWith(final SaveGame data) {
        return clone();
    }
    
    public SaveGame clone() {
        SaveGame result = new SaveGame();
        result.mSaveData = mSaveData;
        result.mDeviceId = mDeviceId;
        // Strings are immutable, so sharing them gives an independent copy.
        result.mSavedTime = mSavedTime;
        return result;
    }
    
    public void zero() {
        mSaveData = "";
    }
    
    public boolean isZero() {
        // True after zero() or after an empty or failed parse.
        return mSaveData.equals("");
    }
    
	public void save(SharedPreferences sp, String prefKey) {
		SharedPreferences.Editor spe = sp.edit();
        spe.putString(prefKey, toString());
        // commit writes synchronously on the calling thread.
        spe.commit();
    }
    
    public boolean isSameDevice(String deviceid)
    {
    	// Uses an exact string comparison, and a null argument returns false.
    	return mDeviceId.equals(deviceid); 
    }
	
}
