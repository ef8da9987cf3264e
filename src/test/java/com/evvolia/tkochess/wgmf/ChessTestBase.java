/*
 * Shared fixture for the TheKingOfChess tests. Before each test the native-call recorder is reset
 * and a new Play Games player id is published through system properties; each activity started
 * with start() is kept so it can be torn down after the test. Tests drive the app through its
 * static methods, then run the main looper with idle(), or poll with waitFor() when work runs on
 * other threads, and read the recorded native calls back through calls() and messages(). Opponent
 * acts as a second phone that joins the same real-time room and keeps the messages it receives.
 */
package com.evvolia.tkochess.wgmf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts TheKingOfChess as its launcher would and reads what the native side received. */
@RunWith(RobolectricTestRunner.class)
public abstract class ChessTestBase {
    /**
     * Static, so each test in a JVM run gets the next id, player-1, player-2 and so on, and no two
     * tests share a player.
     */
    private static int sLastPlayer = 0;
    /**
     * Every controller started in this test, in start order; last() reads the newest one.
     */
    private final List<ActivityController<TheKingOfChess>> mStarted = new ArrayList<>();
    protected String mPlayerId;

    @Before
    public void newPlayer() {
        ShadowTheKingOfChess.reset();
        mPlayerId = "player-" + (++sLastPlayer);
        // Set here so the values are in place before start() builds the activity.
        System.setProperty("games.player.id", mPlayerId);
        System.setProperty("games.player.name", "Me");
    }

    @After
    public void stopAll() throws InterruptedException {
        // Activities a test already destroyed are skipped so destroy is not driven twice.
        for (ActivityController<TheKingOfChess> c : mStarted) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        // Waits up to two seconds for each live workThread, so background work of one test does
        // not overlap the next.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof TheKingOfChess.workThread) t.join(2000);
        }
    }

    protected TheKingOfChess start(String country) {
        // The network country must be set on the activity before setup, because setup runs
        // onCreate.
        ActivityController<TheKingOfChess> c = Robolectric.buildActivity(TheKingOfChess.class);
        shadowOf(c.get().getSystemService(TelephonyManager.class)).setNetworkCountryIso(country);
        mStarted.add(c);
        c.setup();
        idle();
        return c.get();
    }

    /**
     * Throws IndexOutOfBoundsException if nothing was started in this test.
     */
    protected ActivityController<TheKingOfChess> last() {
        return mStarted.get(mStarted.size() - 1);
    }

    /** A second device of this test's player, signed in to the same Play Games service. */
    protected GoogleApiClient otherDevice() {
        // A separate client with the same player id and name, connected so it can open and commit
        // snapshots as another device would.
        GoogleApiClient client = new GoogleApiClient(mPlayerId, "Me");
        client.connect();
        return client;
    }

    /** The preferences under mPackageName ("") that hold the player's record. */
    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("", 0);
    }

    /**
     * Writes the record's bytes in the platform default charset and commits them with an empty
     * metadata change.
     */
    protected static void commit(GoogleApiClient client, Snapshot snapshot, String record) {
        snapshot.getSnapshotContents().writeBytes(record.getBytes());
        Games.Snapshots.commitAndClose(client, snapshot, new SnapshotMetadataChange.Builder().build());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds, for the worker thread and AsyncTasks. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times with 20 ms sleeps, about ten seconds, draining the main looper
        // each round so callbacks posted from other threads run; the final assert lists the
        // recorded native calls on failure.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
        assertTrue("condition not reached: " + ShadowTheKingOfChess.calls(), condition.getAsBoolean());
    }

    /**
     * Filters recorded native calls by exact name and keeps their order; an unknown name gives an
     * empty list.
     */
    protected static List<ShadowTheKingOfChess.NativeCall> calls(String name) {
        List<ShadowTheKingOfChess.NativeCall> found = new ArrayList<>();
        for (ShadowTheKingOfChess.NativeCall call : ShadowTheKingOfChess.calls()) {
            if (call.name.equals(name)) found.add(call);
        }
        return found;
    }

    /** How many doneGooPlayMessage calls began with these bytes. */
    protected static int messages(int... prefix) {
        int n = 0;
        for (ShadowTheKingOfChess.NativeCall call : calls("doneGooPlayMessage")) {
            boolean same = true;
            // Each prefix value is cast to byte before comparing, so ints above 127 wrap;
            // messages(J_GOO, 1) counts calls whose first two bytes are J_GOO and 1.
            for (int i = 0; i < prefix.length; i++) same &= call.data()[i] == (byte) prefix[i];
            if (same) n++;
        }
        return n;
    }

    /** The other phone of a match: a second client of the same Play Games service. */
    static class Opponent implements RoomUpdateListener, RealTimeMessageReceivedListener {
        final GoogleApiClient client;
        final List<byte[]> received = new ArrayList<>();
        Room room;

        Opponent(String playerId, String name) {
            client = new GoogleApiClient(playerId, name);
            client.connect();
        }

        /**
         * Auto-matches exactly one other player, with the room variant set to the app's channel so
         * it only meets a player on that channel.
         */
        void join(int channel) {
            Games.RealTimeMultiplayer.create(client, RoomConfig.builder(this).setMessageReceivedListener(this)
                    .setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(1, 1, 0)).setVariant(channel).build());
        }

        /**
         * Every message is 13 bytes: the given values fill the front and the rest stays zero. room
         * must already be set by onRoomConnected. The message goes reliably to each participant
         * but this client.
         */
        void send(int... bytes) {
            byte[] msg = new byte[13];
            for (int i = 0; i < bytes.length; i++) msg[i] = (byte) bytes[i];
            String me = room.getParticipantId(client.getPlayerId());
            for (Participant p : room.getParticipants()) {
                if (!p.getParticipantId().equals(me)) {
                    Games.RealTimeMultiplayer.sendReliableMessage(client, null, msg, room.getRoomId(), p.getParticipantId());
                }
            }
        }

        void leave() {
            Games.RealTimeMultiplayer.leave(client, this, room.getRoomId());
        }

        byte[] lastReceived() {
            // Before anything arrives a zeroed 13-byte array is returned, so reading index 0 gives
            // 0 and does not throw.
            return received.isEmpty() ? new byte[13] : received.get(received.size() - 1);
        }

        public void onRealTimeMessageReceived(RealTimeMessage message) {
            received.add(message.getMessageData());
        }

        /**
         * Only a connected room is stored, and send and leave rely on it.
         */
        public void onRoomConnected(int statusCode, Room room) {
            this.room = room;
        }

        public void onRoomCreated(int statusCode, Room room) {
        }

        public void onJoinedRoom(int statusCode, Room room) {
        }

        public void onLeftRoom(int statusCode, String roomId) {
        }
    }
}
