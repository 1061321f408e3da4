/*
 * Stand-in for Play Games achievements (not the real library).
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Achievements {
	void unlock(GoogleApiClient client, String id);
	void increment(GoogleApiClient client, String id, int numSteps);
	Intent getAchievementsIntent(GoogleApiClient client);
}
