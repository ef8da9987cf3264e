/* Stand-in for the metadata of a Play Games snapshot (see Snapshots). */
package com.google.android.gms.games.snapshot;

/**
 * Only the timestamp getter exists; Play Games metadata also exposes name and description.
 */
public final class SnapshotMetadata {
    final String mUniqueName;
    final String mDescription;
    final long mLastModifiedTimestamp;

    SnapshotMetadata(String uniqueName, String description, long lastModifiedTimestamp) {
        mUniqueName = uniqueName;
        mDescription = description;
        mLastModifiedTimestamp = lastModifiedTimestamp;
    }

    public long getLastModifiedTimestamp() {
        return mLastModifiedTimestamp;
    }
}
