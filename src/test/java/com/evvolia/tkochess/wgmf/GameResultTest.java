/*
 * Tests the player's record, 14 comma-separated numbers kept in preferences and in the Play Games
 * snapshot "snapshotChess". A match result is added to it and saved in both places. A snapshot
 * conflict resolves to the newer copy, which is then merged. Merging keeps the larger value of
 * each field and ignores malformed records. savedRecord() reads the snapshot through a second
 * client, as another device would.
 */
package com.evvolia.tkochess.wgmf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class GameResultTest extends ChessTestBase {
    private static final String RECORD = "2,1,4,1,1,1,1,1,1,1,1,1,1,1";

    private String savedRecord() {
        // Opens the snapshot on a second client and reads its bytes as text; await blocks until
        // the open finishes.
        return new String(Games.Snapshots.open(otherDevice(), "snapshotChess", true).await()
                .getSnapshot().getSnapshotContents().readFully());
    }

    @Test
    public void gameResultIsAddedStoredAndSaved() throws Exception {
        prefs().edit().putString("", RECORD).commit();
        start("us");
        TheKingOfChess.doGooPlayLogIn();
        idle();
        TheKingOfChess.doMutiPlayResult(3, 1, 2, 3, 4, 5, 6, 7, 2, 1, 0, 3, 1, false, false, true);
        String expected = "3,1,4,3,4,5,6,7,8,2,2,1,2,2";
        // The save is polled for with waitFor, which is meant for worker-thread work, and
        // preferences must then hold the same string.
        waitFor(() -> expected.equals(savedRecord()));
        assertEquals(expected, prefs().getString("", ""));
        last().pause().stop().destroy();
        ShadowTheKingOfChess.reset();

        // A fresh start after reset reports the first two stored fields, 3 and 1.
        start("us");
        assertEquals(Arrays.asList(3, 1), Arrays.asList(calls("doneGooPlayWinLose").get(0).args));
    }

    @Test
    public void snapshotConflictKeepsTheNewerAndMergesIt() throws Exception {
        GoogleApiClient device = otherDevice();
        // Both handles are opened before either commits, and the 5 ms sleep gives the newer commit
        // a later time.
        Snapshot older = Games.Snapshots.open(device, "snapshotChess", true).await().getSnapshot();
        Snapshot newer = Games.Snapshots.open(device, "snapshotChess", true).await().getSnapshot();
        commit(device, older, "1,9,9,9,9,9,9,9,9,9,9,9,9,9");
        Thread.sleep(5);
        commit(device, newer, "8,0,5,0,0,0,0,0,0,0,0,0,0,7");
        prefs().edit().putString("", RECORD).commit();

        start("us");
        TheKingOfChess.doGooPlayLogIn();
        // The local record 8,1,5,1,…,7 is the field-wise maximum of the newer snapshot 8,0,5,0,…,7
        // and RECORD 2,1,4,1,…,1; the older copy's 9s are dropped, and the snapshot itself keeps
        // the newer copy unchanged.
        waitFor(() -> "8,1,5,1,1,1,1,1,1,1,1,1,1,7".equals(prefs().getString("", "")));
        assertEquals("8,0,5,0,0,0,0,0,0,0,0,0,0,7", savedRecord());
    }

    @Test
    public void leaderboardsAndAchievementsScreensStart() {
        TheKingOfChess act = start("us");
        TheKingOfChess.doGooPlayLogIn();
        TheKingOfChess.doLeaderboards();
        idle();
        ShadowActivity.IntentForResult leaderboards = shadowOf(act).getNextStartedActivityForResult();
        TheKingOfChess.doAchievement();
        idle();
        ShadowActivity.IntentForResult achievements = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Games.ACTION_SHOW_LEADERBOARDS, leaderboards.intent.getAction());
        assertEquals(Games.ACTION_SHOW_ACHIEVEMENTS, achievements.intent.getAction());
        // Both screens are started with the same RC_UNUSED request code.
        assertEquals(TheKingOfChess.RC_UNUSED, leaderboards.requestCode);
        assertEquals(TheKingOfChess.RC_UNUSED, achievements.requestCode);
    }

    @Test
    public void mergingARecordKeepsTheLargerOfEachFieldAndIgnoresBadOnes() {
        prefs().edit().putString("", RECORD).commit();
        TheKingOfChess act = start("us");
        for (String bad : new String[] {"", "9,9,9", "9,9,9,9,9,9,9,9,9,9,9,9,9,x"}) {
            // An empty string, a three-field record and a record with a non-numeric field are all
            // ignored: preferences keep RECORD and there is no doneGooPlayWinLose call beyond the
            // one from start.
            act.setUserWinLose(bad);
        }
        assertEquals(RECORD, prefs().getString("", ""));
        assertEquals(1, calls("doneGooPlayWinLose").size());

        act.setUserWinLose("1,5,3,0,2,0,2,0,2,0,2,0,2,0");
        // Field-wise maximum: RECORD 2,1,4,1,… with 1,5,3,0,2,0,… gives 2,5,4,1,2,1,…, and the
        // native side is told 2 and 5.
        assertEquals("2,5,4,1,2,1,2,1,2,1,2,1,2,1", prefs().getString("", ""));
        assertEquals(Arrays.asList(2, 5), Arrays.asList(calls("doneGooPlayWinLose").get(1).args));
    }
}
