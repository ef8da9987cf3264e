/* Stand-in for a member of a Play Games real-time room (see Games). */
package com.google.android.gms.games.multiplayer;

/**
 * Its status, read-only in the real API, is set to STATUS_LEFT by leave().
 */
public final class Participant {
    public static final int STATUS_JOINED = 2;
    public static final int STATUS_LEFT = 4;

    private final String mParticipantId;
    private final String mDisplayName;
    private volatile int mStatus;

    public Participant(String participantId, String displayName, int status) {
        mParticipantId = participantId;
        mDisplayName = displayName;
        mStatus = status;
    }

    public String getParticipantId() {
        return mParticipantId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }
}
