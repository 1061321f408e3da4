/*
 * Stand-in for Play Games snapshot metadata (not the real library).
 */
package com.google.android.gms.games.snapshot;

public interface SnapshotMetadata {
	long getLastModifiedTimestamp();
}
