/* Stand-in for a Play Games real-time room (see Games and RealTimeMultiplayer). */
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The real Room also reports its status and creator; here a room carries only its id, its members
 * and the fields used for matching.
 */
public final class Room {
    private final String mRoomId;
    private final ArrayList<Participant> mParticipants = new ArrayList<Participant>();
    private final Map<String, String> mParticipantIdsByPlayer = new HashMap<String, String>();
    // What the service keeps of each member: its room settings, with the listeners to call.
    final Map<String, RoomConfig> mConfigs = new HashMap<String, RoomConfig>();
    final int mVariant;
    final int mCapacity;
    long mExclusiveBits;
    boolean mConnected = false;

    Room(String roomId, int variant, int capacity) {
        mRoomId = roomId;
        mVariant = variant;
        mCapacity = capacity;
    }

    public String getRoomId() {
        return mRoomId;
    }

    public ArrayList<Participant> getParticipants() {
        return mParticipants;
    }

    public String getParticipantId(String playerId) {
        return mParticipantIdsByPlayer.get(playerId);
    }

    void add(Participant participant, String playerId, RoomConfig config) {
        mParticipants.add(participant);
        mParticipantIdsByPlayer.put(playerId, participant.getParticipantId());
        mConfigs.put(participant.getParticipantId(), config);
    }
}
