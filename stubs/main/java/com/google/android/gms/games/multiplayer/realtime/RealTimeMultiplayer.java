/*
 * Stand-in for the Play Games real-time multiplayer service (see Games): rooms auto-matched
 * by variant and criteria inside this process, and reliable messages between their members.
 * Every callback reaches its listener on the main thread, after the call that caused it.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every client shares this one instance's room list, guarded by its lock, so rooms form only
 * between clients of this process. Auto-matching here reads only the maximum player count, not the
 * minimum the real service also weighs, and a room connects only once it holds one more member
 * than that maximum.
 */
public final class RealTimeMultiplayer {
    public static final String ACTION_SHOW_WAITING_ROOM = "com.google.android.gms.games.SHOW_WAITING_ROOM";
    public static final String EXTRA_ROOM_ID = "room_id";
    public static final String EXTRA_MIN_PARTICIPANTS = "min_participants";

    public interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }

    private final List<Room> mRooms = new ArrayList<Room>();
    private int mLastRoom = 0;
    private int mLastParticipant = 0;
    private int mLastToken = 0;

    public synchronized void create(GoogleApiClient client, RoomConfig config) {
        Games.checkConnected(client);
        int capacity = 1 + config.mAutoMatchCriteria.getInt(RoomConfig.MAX_AUTOMATCH_PLAYERS);
        long exclusiveBits = config.mAutoMatchCriteria.getLong(RoomConfig.EXCLUSIVE_BIT_MASK);
        Room joined = null;
        for (Room room : mRooms) {
            if (!room.mConnected && room.mVariant == config.mVariant && room.mCapacity == capacity
                    && (room.mExclusiveBits & exclusiveBits) == 0) {
                joined = room;
                break;
            }
        }
        if (joined == null) {
            joined = new Room("room-" + (++mLastRoom), config.mVariant, capacity);
            mRooms.add(joined);
        }
        final Room room = joined;
        final String participantId = "participant-" + (++mLastParticipant);
        room.mExclusiveBits |= exclusiveBits;
        room.add(new Participant(participantId, client.getDisplayName(), Participant.STATUS_JOINED),
                client.getPlayerId(), config);
        post(() -> config.mRoomUpdateListener.onRoomCreated(GamesStatusCodes.STATUS_OK, room));
        for (final RoomConfig other : othersIn(room, participantId)) {
            if (other.mRoomStatusUpdateListener != null) {
                post(() -> other.mRoomStatusUpdateListener.onPeerJoined(room, Collections.singletonList(participantId)));
            }
        }
        if (room.mConfigs.size() == capacity) {
            room.mConnected = true;
            for (final RoomConfig member : room.mConfigs.values()) {
                if (member.mRoomStatusUpdateListener != null) {
                    post(() -> member.mRoomStatusUpdateListener.onConnectedToRoom(room));
                }
                post(() -> member.mRoomUpdateListener.onRoomConnected(GamesStatusCodes.STATUS_OK, room));
            }
        }
    }

    public synchronized void leave(GoogleApiClient client, final RoomUpdateListener listener, final String roomId) {
        Games.checkConnected(client);
        final Room room = find(roomId);
        String participantId = room == null ? null : room.getParticipantId(client.getPlayerId());
        if (participantId == null || room.mConfigs.remove(participantId) == null) {
            post(() -> listener.onLeftRoom(GamesStatusCodes.STATUS_INTERNAL_ERROR, roomId));
            return;
        }
        for (Participant p : room.getParticipants()) {
            if (p.getParticipantId().equals(participantId)) p.setStatus(Participant.STATUS_LEFT);
        }
        if (room.mConfigs.isEmpty()) mRooms.remove(room);
        post(() -> listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId));
        final List<String> left = Collections.singletonList(participantId);
        for (final RoomConfig other : othersIn(room, participantId)) {
            if (other.mRoomStatusUpdateListener != null) {
                post(() -> other.mRoomStatusUpdateListener.onPeerLeft(room, left));
            }
        }
    }

    public synchronized int sendReliableMessage(GoogleApiClient client, final ReliableMessageSentCallback callback,
            byte[] messageData, String roomId, final String recipientParticipantId) {
        Games.checkConnected(client);
        // A new positive token is returned even when the send fails, and the failure shows only as
        // STATUS_INTERNAL_ERROR in the callback; the real service returns REAL_TIME_MESSAGE_FAILED
        // (-1) at once.
        final int token = ++mLastToken;
        Room room = find(roomId);
        String senderId = room == null ? null : room.getParticipantId(client.getPlayerId());
        final RoomConfig recipient = room == null ? null : room.mConfigs.get(recipientParticipantId);
        boolean sent = senderId != null && room.mConfigs.containsKey(senderId) && recipient != null;
        if (sent && recipient.mMessageReceivedListener != null) {
            final RealTimeMessage message = new RealTimeMessage(senderId, messageData.clone());
            post(() -> recipient.mMessageReceivedListener.onRealTimeMessageReceived(message));
        }
        if (callback != null) {
            final int status = sent ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_INTERNAL_ERROR;
            post(() -> callback.onRealTimeMessageSent(status, token, recipientParticipantId));
        }
        return token;
    }

    public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
        Games.checkConnected(client);
        // This is only an Intent carrying the room id and the minimum; the real one opens the
        // service's waiting-room screen, which nothing here draws.
        return new Intent(ACTION_SHOW_WAITING_ROOM)
                .putExtra(EXTRA_ROOM_ID, room.getRoomId())
                .putExtra(EXTRA_MIN_PARTICIPANTS, minParticipantsToStart);
    }

    private Room find(String roomId) {
        for (Room room : mRooms) {
            if (room.getRoomId().equals(roomId)) return room;
        }
        return null;
    }

    private static List<RoomConfig> othersIn(Room room, String participantId) {
        List<RoomConfig> others = new ArrayList<RoomConfig>();
        for (String id : room.mConfigs.keySet()) {
            if (!id.equals(participantId)) others.add(room.mConfigs.get(id));
        }
        return others;
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
