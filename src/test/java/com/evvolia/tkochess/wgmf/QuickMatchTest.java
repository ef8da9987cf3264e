/*
 * Tests a real-time quick match between the app and an Opponent client. Entering the room starts
 * the waiting-room screen, and the opponent joins on the app's channel. The waiting-room result
 * drives the confirm exchange that decides colours, and a start message from each side begins
 * play. Messages to the native side are checked by their leading bytes with messages(), and
 * messages to the opponent with lastReceived(). enterRoom must run before a result is delivered,
 * because it stores the waiting-room intent and the opponent.
 */
package com.evvolia.tkochess.wgmf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class QuickMatchTest extends ChessTestBase {
    private TheKingOfChess mAct;
    private Opponent mOpponent;
    private Intent mWaitingRoom;

    /** Signs in, enters the quick match and lets an opponent on the same channel join. */
    private void enterRoom() {
        mAct = start("us");
        TheKingOfChess.doGooPlayLogIn();
        TheKingOfChess.doMultiPlayRoomEnter();
        idle();
        // Entering reports J_WAIT once, before any opponent joins.
        assertEquals(1, messages(mAct.J_WAIT));
        mWaitingRoom = shadowOf(mAct).getNextStartedActivityForResult().intent;
        assertEquals(RealTimeMultiplayer.ACTION_SHOW_WAITING_ROOM, mWaitingRoom.getAction());
        mOpponent = new Opponent("opponent-of-" + mPlayerId, "Rival");
        // The opponent uses the app's current channel as its room variant, so the two are matched.
        mOpponent.join(mAct.mCurrentChannel);
        idle();
    }

    /** The waiting room answers OK, both sides draw, the opponent's draw beats ours, both start. */
    private void playToStart() throws Exception {
        enterRoom();
        // Delivers OK from the waiting room as the activity result, after which the app sends
        // P_CONFIRM.
        shadowOf(mAct).receiveResult(mWaitingRoom, Activity.RESULT_OK, null);
        idle();
        assertEquals(mAct.P_CONFIRM, mOpponent.lastReceived()[0]);
        // Index 1 is 127, the largest signed byte, so the opponent's first draw byte is never
        // below the app's. Indices 5 to 8 hold 0,0,1,44, the same bytes con_tobyte(300) gives, and
        // index 12 holds 3.
        mOpponent.send(mAct.P_CONFIRM, 127, 0, 0, 0, 0, 0, 1, 44, 0, 0, 0, 3);
        waitFor(() -> calls("doneGooPlayOtherScore").size() == 1);
        ShadowTheKingOfChess.NativeCall score = calls("doneGooPlayOtherScore").get(0);
        // The native side gets J_CONFIRM followed by the app's colour, here B_PIECE, with 300 and
        // 3 as its second and third arguments.
        assertArrayEquals(new byte[] {mAct.J_CONFIRM, mAct.B_PIECE}, Arrays.copyOf(score.data(), 2));
        assertEquals(Arrays.asList(300, 3), Arrays.asList(score.args).subList(1, 3));

        // The app sends P_START, and J_START is reported once the opponent's P_START arrives.
        TheKingOfChess.doBroadCastStart();
        idle();
        assertEquals(mAct.P_START, mOpponent.lastReceived()[0]);
        mOpponent.send(mAct.P_START);
        waitFor(() -> messages(mAct.J_START) == 1);
    }

    @Test
    public void quickMatchFindsTheOpponentDecidesColoursAndStarts() throws Exception {
        playToStart();
        assertEquals("Rival", new String(calls("doneGooPlayOthername").get(0).data()));
    }

    @Test
    public void movesAndPromotionsCrossBothWays() throws Exception {
        playToStart();
        // A move goes out as P_MOVE plus four coordinate bytes and a promotion as P_PROMOTION plus
        // one byte; incoming ones reach the native side as the same bytes behind J_MOVE and
        // J_PROMOTION.
        TheKingOfChess.doPieceMove(1, 6, 1, 4);
        idle();
        assertArrayEquals(new byte[] {mAct.P_MOVE, 1, 6, 1, 4}, Arrays.copyOf(mOpponent.lastReceived(), 5));
        TheKingOfChess.doPromotion(4);
        idle();
        assertArrayEquals(new byte[] {mAct.P_PROMOTION, 4}, Arrays.copyOf(mOpponent.lastReceived(), 2));

        mOpponent.send(mAct.P_MOVE, 2, 1, 2, 3);
        mOpponent.send(mAct.P_PROMOTION, 5);
        idle();
        assertEquals(1, messages(mAct.J_MOVE, 2, 1, 2, 3));
        assertEquals(1, messages(mAct.J_PROMOTION, 5));
    }

    @Test
    public void leavingTheMatchOrTheWaitingRoom() throws Exception {
        playToStart();
        // The opponent leaving gives J_OTHER_L, ending the match gives J_LEAVE, stopping the
        // activity gives J_DISCONNECT, and a move after that gives J_ERROR.
        mOpponent.leave();
        idle();
        assertEquals(1, messages(mAct.J_OTHER_L));
        TheKingOfChess.doMutlPlayEnd();
        idle();
        assertEquals(1, messages(mAct.J_LEAVE));
        last().pause().stop();
        assertEquals(1, messages(mAct.J_DISCONNECT));
        TheKingOfChess.doPieceMove(0, 1, 0, 2);
        idle();
        assertEquals(1, messages(mAct.J_ERROR));

        // With the recorder cleared, a new room is entered, so the counts below cover only the
        // left-room result, which gives J_BACK and J_LEAVE.
        ShadowTheKingOfChess.reset();
        enterRoom();
        shadowOf(mAct).receiveResult(mWaitingRoom, GamesActivityResultCodes.RESULT_LEFT_ROOM, null);
        idle();
        assertEquals(1, messages(mAct.J_BACK));
        assertEquals(1, messages(mAct.J_LEAVE));
    }

    @Test
    public void cancelledWaitingRoomLeavesAndShowsTheInterstitial() {
        enterRoom();
        // A cancelled waiting room also gives J_BACK and J_LEAVE, and an interstitial dialog is
        // showing afterwards.
        shadowOf(mAct).receiveResult(mWaitingRoom, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(1, messages(mAct.J_BACK));
        assertEquals(1, messages(mAct.J_LEAVE));
        Dialog ad = ShadowDialog.getLatestDialog();
        assertEquals(true, ad != null && ad.isShowing());
    }

    @Test
    public void colourDrawAndScoreBytes() {
        mAct = start("us");
        // Each row is copied into both the sent and received buffers, giving a tie of 0. Then one
        // received byte is changed: index 1, 2 or 3 for rows 0, 1, 2. Lowering it below the sent
        // byte gives 1, and raising it one above gives -1.
        byte[][] draws = {{0, 5, 0, 0, 0}, {0, 1, 9, 0, 0}, {0, 1, 1, 1, 7}};
        for (byte[] draw : draws) {
            System.arraycopy(draw, 0, mAct.mSendMsg, 0, 5);
            System.arraycopy(draw, 0, mAct.mRecvMsg, 0, 5);
            assertEquals(0, mAct.checkBlackWhite());
            mAct.mRecvMsg[Arrays.asList(draws).indexOf(draw) + 1]--;
            assertEquals(1, mAct.checkBlackWhite());
            mAct.mRecvMsg[Arrays.asList(draws).indexOf(draw) + 1] += 2;
            assertEquals(-1, mAct.checkBlackWhite());
        }
        // con_tobyte and con_makeint round-trip each tested int, including Integer.MAX_VALUE and
        // -1; 300 becomes 0,0,1,44, high byte first, as 1*256+44 = 300.
        for (int value : new int[] {0, 300, 70000, Integer.MAX_VALUE, -1}) {
            byte[] b = TheKingOfChess.con_tobyte(value);
            assertEquals(value, TheKingOfChess.con_makeint(b[0], b[1], b[2], b[3]));
        }
        assertArrayEquals(new byte[] {0, 0, 1, 44}, TheKingOfChess.con_tobyte(300));
    }
}
