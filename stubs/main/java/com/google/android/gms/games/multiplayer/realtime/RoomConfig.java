/* Stand-in for the settings of a Play Games real-time room (see Games). */
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

/**
 * Holds only listeners, a variant and auto-match criteria, so rooms here form by auto-matching
 * alone; the real builder also takes players to invite and an invitation to accept.
 */
public final class RoomConfig {
    static final String MIN_AUTOMATCH_PLAYERS = "min_automatch_players";
    static final String MAX_AUTOMATCH_PLAYERS = "max_automatch_players";
    static final String EXCLUSIVE_BIT_MASK = "exclusive_bit_mask";

    final RoomUpdateListener mRoomUpdateListener;
    final RoomStatusUpdateListener mRoomStatusUpdateListener;
    final RealTimeMessageReceivedListener mMessageReceivedListener;
    final Bundle mAutoMatchCriteria;
    final int mVariant;

    private RoomConfig(Builder builder) {
        mRoomUpdateListener = builder.mRoomUpdateListener;
        mRoomStatusUpdateListener = builder.mRoomStatusUpdateListener;
        mMessageReceivedListener = builder.mMessageReceivedListener;
        mAutoMatchCriteria = builder.mAutoMatchCriteria;
        mVariant = builder.mVariant;
    }

    public static Builder builder(RoomUpdateListener listener) {
        return new Builder(listener);
    }

    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt(MIN_AUTOMATCH_PLAYERS, minAutoMatchPlayers);
        criteria.putInt(MAX_AUTOMATCH_PLAYERS, maxAutoMatchPlayers);
        criteria.putLong(EXCLUSIVE_BIT_MASK, exclusiveBitMask);
        return criteria;
    }

    public static final class Builder {
        private final RoomUpdateListener mRoomUpdateListener;
        private RoomStatusUpdateListener mRoomStatusUpdateListener;
        private RealTimeMessageReceivedListener mMessageReceivedListener;
        private Bundle mAutoMatchCriteria;
        private int mVariant = -1;

        private Builder(RoomUpdateListener listener) {
            mRoomUpdateListener = listener;
        }

        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
            mMessageReceivedListener = listener;
            return this;
        }

        public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
            mRoomStatusUpdateListener = listener;
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
            mAutoMatchCriteria = autoMatchCriteria;
            return this;
        }

        public Builder setVariant(int variant) {
            mVariant = variant;
            return this;
        }

        public RoomConfig build() {
            return new RoomConfig(this);
        }
    }
}
