/*
 * Stand-in for the Play Games saved-games service (see Games): each player's snapshots kept by
 * name inside this process. A commit made from a snapshot that was opened before another commit
 * of the same name is a conflict: both are kept, and the next open answers
 * STATUS_SNAPSHOT_CONFLICT with both until resolveConflict keeps one of them.
 */
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.Map;

/**
 * Snapshots is an interface in the Play Games library; this stub is a final class that keeps every
 * player's saves in an in-memory map, so they last only as long as this object.
 */
public final class Snapshots {

    public interface OpenSnapshotResult {
        Status getStatus();

        Snapshot getSnapshot();

        Snapshot getConflictingSnapshot();

        String getConflictId();
    }

    /** One saved game: its latest commit, and the commit that conflicts with it, if any. */
    private static final class Saved {
        SnapshotMetadata metadata;
        byte[] data = new byte[0];
        int version = 0;
        SnapshotMetadata conflictMetadata;
        byte[] conflictData;
        String conflictId;
    }

    private final Map<String, Saved> mSaved = new HashMap<String, Saved>();
    private int mLastConflict = 0;

    public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName, boolean createIfNotFound) {
        Saved saved = saved(client, fileName);
        if (saved == null && createIfNotFound) {
            saved = new Saved();
            saved.metadata = new SnapshotMetadata(fileName, "", System.currentTimeMillis());
            mSaved.put(key(client, fileName), saved);
        }
        if (saved == null) {
            return result(GamesStatusCodes.STATUS_INTERNAL_ERROR, null, null, null);
        }
        Snapshot snapshot = new Snapshot(saved.metadata, saved.data, saved.version);
        if (saved.conflictId != null) {
            return result(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT, snapshot,
                    new Snapshot(saved.conflictMetadata, saved.conflictData, saved.version), saved.conflictId);
        }
        return result(GamesStatusCodes.STATUS_OK, snapshot, null, null);
    }

    /**
     * This stub's commitAndClose returns nothing, whereas the library's returns a PendingResult
     * carrying a commit result.
     */
    public synchronized void commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
        Saved saved = saved(client, snapshot.mMetadata.mUniqueName);
        SnapshotMetadata metadata = new SnapshotMetadata(snapshot.mMetadata.mUniqueName,
                change.mDescription, System.currentTimeMillis());
        if (saved.conflictId == null && snapshot.mBaseVersion == saved.version) {
            saved.metadata = metadata;
            saved.data = snapshot.mContents.readFully();
            saved.version++;
        } else {
            saved.conflictMetadata = metadata;
            saved.conflictData = snapshot.mContents.readFully();
            saved.conflictId = "conflict-" + (++mLastConflict);
        }
    }

    /** An opened snapshot holds only a copy of the saved game here, so discarding it changes nothing. */
    public void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
        Games.checkConnected(client);
    }

    public synchronized PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
        String name = snapshot.mMetadata.mUniqueName;
        Saved saved = saved(client, name);
        if (saved == null || conflictId == null || !conflictId.equals(saved.conflictId)) {
            return result(GamesStatusCodes.STATUS_INTERNAL_ERROR, null, null, null);
        }
        saved.metadata = snapshot.mMetadata;
        saved.data = snapshot.mContents.readFully();
        saved.version++;
        saved.conflictId = null;
        saved.conflictMetadata = null;
        saved.conflictData = null;
        return open(client, name, false);
    }

    private static String key(GoogleApiClient client, String fileName) {
        return Games.checkConnected(client).getPlayerId() + "/" + fileName;
    }

    private Saved saved(GoogleApiClient client, String fileName) {
        return mSaved.get(key(client, fileName));
    }

    private static PendingResult<OpenSnapshotResult> result(final int statusCode, final Snapshot snapshot,
            final Snapshot conflictingSnapshot, final String conflictId) {
        // This stub builds the whole result before the call returns, whereas the library produces
        // it later through the PendingResult.
        return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult() {
            public Status getStatus() {
                return new Status(statusCode);
            }

            public Snapshot getSnapshot() {
                return snapshot;
            }

            public Snapshot getConflictingSnapshot() {
                return conflictingSnapshot;
            }

            public String getConflictId() {
                return conflictId;
            }
        });
    }
}
