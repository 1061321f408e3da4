/*
 * Stand-in for a Play Games snapshot metadata change (not the real library).
 */
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange {
	final String mDescription;

	private SnapshotMetadataChange(String description) {
		mDescription = description;
	}

	public static final class Builder {
		private String mDescription;

		public Builder setDescription(String description) {
			mDescription = description;
			return this;
		}

		public SnapshotMetadataChange build() {
			return new SnapshotMetadataChange(mDescription);
		}
	}
}
