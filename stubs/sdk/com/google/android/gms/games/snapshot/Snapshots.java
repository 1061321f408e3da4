/*
 * Stand-in for Play Games saved games (not the real library), kept in memory. An open snapshot
 * remembers the version it was opened at; committing it after another commit of the same name
 * does not overwrite, it leaves a conflict. While conflicts are left, open answers
 * STATUS_SNAPSHOT_CONFLICT with the stored snapshot and the oldest conflicting one, and
 * resolveConflict stores the chosen side and opens again.
 */
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public abstract class Snapshots {
	public interface OpenSnapshotResult extends Result {
		Snapshot getSnapshot();
		Snapshot getConflictingSnapshot();
		String getConflictId();
	}

	public abstract PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName, boolean createIfNotFound);

	public abstract PendingResult<Status> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change);

	public abstract PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot);

	public abstract void discardAndClose(GoogleApiClient client, Snapshot snapshot);

	public static final Snapshots IN_MEMORY = new Snapshots() {
		private final Map<String, Open> mStored = new HashMap<String, Open>();
		private final Map<String, Deque<Open>> mConflicts = new HashMap<String, Deque<Open>>();
		private long mClock = 0;

		public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName, boolean create) {
			client.requireConnected();
			Open stored = mStored.get(fileName);
			if (stored == null && !create)
				return result(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, null, null, null);
			if (stored == null) {
				stored = new Open(fileName, new byte[0], now(), 0);
				mStored.put(fileName, stored);
			}
			Deque<Open> conflicts = mConflicts.get(fileName);
			Open current = new Open(fileName, stored.mData, stored.mModified, stored.mVersion);
			if (conflicts != null && !conflicts.isEmpty())
				return result(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT, current, conflicts.peek(), fileName + "#" + conflicts.peek().mModified);
			return result(GamesStatusCodes.STATUS_OK, current, null, null);
		}

		public synchronized PendingResult<Status> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
			client.requireConnected();
			Open open = (Open) snapshot;
			Open stored = mStored.get(open.mName);
			Open committed = new Open(open.mName, open.mData, now(), stored.mVersion + 1);
			if (open.mVersion == stored.mVersion) {
				mStored.put(open.mName, committed);
			} else {
				if (!mConflicts.containsKey(open.mName))
					mConflicts.put(open.mName, new ArrayDeque<Open>());
				mConflicts.get(open.mName).add(committed);
			}
			return new PendingResult<Status>(new Status(GamesStatusCodes.STATUS_OK));
		}

		public synchronized PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
			client.requireConnected();
			String name = conflictId.substring(0, conflictId.lastIndexOf('#'));
			Deque<Open> conflicts = mConflicts.get(name);
			if (conflicts != null && !conflicts.isEmpty() && conflictId.equals(name + "#" + conflicts.peek().mModified))
				conflicts.poll();
			Open chosen = (Open) snapshot;
			mStored.put(name, new Open(name, chosen.mData, chosen.mModified, mStored.get(name).mVersion + 1));
			return open(client, name, false);
		}

		/** An open snapshot is a copy that holds no handle, so discarding it stores nothing. */
		public void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
			client.requireConnected();
		}

		// Unlike the server-set times of real saved games, these come from the device clock,
		// raised by at least one per call so no two are equal, which keeps the conflict ids built
		// in open distinct.
		private long now() {
			mClock = Math.max(System.currentTimeMillis(), mClock + 1);
			return mClock;
		}
	};

	private static PendingResult<OpenSnapshotResult> result(final int status, final Snapshot snapshot,
			final Snapshot conflicting, final String conflictId) {
		return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult() {
			public Status getStatus() { return new Status(status); }
			public Snapshot getSnapshot() { return snapshot; }
			public Snapshot getConflictingSnapshot() { return conflicting; }
			public String getConflictId() { return conflictId; }
		});
	}

	private static final class Open implements Snapshot, SnapshotMetadata {
		final String mName;
		final long mModified;
		final int mVersion;
		byte[] mData;

		Open(String name, byte[] data, long modified, int version) {
			mName = name;
			mData = data;
			mModified = modified;
			mVersion = version;
		}

		public SnapshotMetadata getMetadata() { return this; }
		public long getLastModifiedTimestamp() { return mModified; }
		public byte[] readFully() { return mData.clone(); }

		public boolean writeBytes(byte[] content) {
			mData = content.clone();
			return true;
		}

		@Override
		public String toString() {
			return "Snapshot " + mName + " v" + mVersion + " (" + mData.length + " bytes)";
		}
	}
}
