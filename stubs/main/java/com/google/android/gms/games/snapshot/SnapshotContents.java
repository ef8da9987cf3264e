/* Stand-in for the contents of a Play Games snapshot (see Snapshots). */
package com.google.android.gms.games.snapshot;

public final class SnapshotContents {
    private byte[] mData;

    SnapshotContents(byte[] data) {
        mData = data.clone();
    }

    /**
     * Declares no IOException here, unlike the real readFully.
     */
    public byte[] readFully() {
        return mData.clone();
    }

    public boolean writeBytes(byte[] content) {
        mData = content.clone();
        return true;
    }
}
