/*
 * Registers a backup helper so the Android backup service saves and restores the user_preferences
 * SharedPreferences file under the key prefs.
 */
package com.calreto.jellybricksaga;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class MyBackupAgent extends BackupAgentHelper {

    public static final String PREFS = "user_preferences"; // preferences file name
    static final String PREFS_BACKUP_KEY = "prefs";

    public void onCreate() {
        SharedPreferencesBackupHelper _helper = new SharedPreferencesBackupHelper(this, PREFS);
        addHelper(PREFS_BACKUP_KEY, _helper);
    }
}
