/*
 * Stand-in for an open Play Games snapshot (not the real library).
 */
package com.google.android.gms.games.snapshot;

public interface Snapshot {
	SnapshotMetadata getMetadata();
	byte[] readFully();
	boolean writeBytes(byte[] content);
}
