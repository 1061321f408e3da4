/*
 * Stand-in for Play Games services (not the real library). Achievements, leaderboard scores and
 * snapshots are kept in memory, each change logged under the tag "Games"; every call needs a
 * connected client.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshots;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
	public static final Api API = new Api("Games.API");

	public static final Achievements Achievements = new Achievements() {
		private final Set<String> mUnlocked = new HashSet<String>();
		private final Map<String, Integer> mSteps = new HashMap<String, Integer>();

		public void unlock(GoogleApiClient client, String id) {
			client.requireConnected();
			if (mUnlocked.add(id))
				Log.i("Games", "achievement " + id + " unlocked");
		}

		// Steps only add up here; the real service caps them at the achievement's total and
		// unlocks it when that is reached, which this stub never does.
		public void increment(GoogleApiClient client, String id, int numSteps) {
			client.requireConnected();
			Integer steps = mSteps.get(id);
			mSteps.put(id, (steps == null ? 0 : steps) + numSteps);
			Log.i("Games", "achievement " + id + " at " + mSteps.get(id) + " steps");
		}

		public Intent getAchievementsIntent(GoogleApiClient client) {
			client.requireConnected();
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}
	};

	public static final Leaderboards Leaderboards = new Leaderboards() {
		private final Map<String, Long> mBest = new HashMap<String, Long>();

		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			client.requireConnected();
			Long best = mBest.get(leaderboardId);
			// A higher score always wins here, while a real leaderboard may be set to rank lower
			// scores as better.
			if (best == null || score > best)
				mBest.put(leaderboardId, score);
			Log.i("Games", "leaderboard " + leaderboardId + " best " + mBest.get(leaderboardId));
		}

		public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			client.requireConnected();
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
		}
	};

	public static final Snapshots Snapshots = com.google.android.gms.games.snapshot.Snapshots.IN_MEMORY;
}
