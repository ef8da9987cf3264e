/* Stand-in for a change to a Play Games snapshot's metadata (see Snapshots). */
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange {
    final String mDescription;

    private SnapshotMetadataChange(String description) {
        mDescription = description;
    }

    /**
     * Only the description is kept; the Play Games builder also sets cover image and played time.
     */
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
