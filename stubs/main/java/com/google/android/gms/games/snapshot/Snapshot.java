/*
 * Stand-in for an opened Play Games snapshot (see Snapshots): its contents, its metadata and
 * the version of the saved game it was opened from.
 */
package com.google.android.gms.games.snapshot;

public final class Snapshot {
    final SnapshotMetadata mMetadata;
    final SnapshotContents mContents;
    final int mBaseVersion;

    Snapshot(SnapshotMetadata metadata, byte[] data, int baseVersion) {
        mMetadata = metadata;
        mContents = new SnapshotContents(data);
        mBaseVersion = baseVersion;
    }

    public SnapshotContents getSnapshotContents() {
        return mContents;
    }

    public SnapshotMetadata getMetadata() {
        return mMetadata;
    }
}
