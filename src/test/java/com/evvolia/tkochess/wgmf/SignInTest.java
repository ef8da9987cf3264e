/*
 * Tests Play Games sign-in as the native side sees it through J_GOO messages: 0 while signed out
 * and 1 once signed in. A first start stays signed out until doGooPlayLogIn. A later start signs
 * in without that call and merges the snapshot into the stored record. Signing out reports 0
 * again, and the next start stays signed out.
 */
package com.evvolia.tkochess.wgmf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.Arrays;

import org.junit.Test;

public class SignInTest extends ChessTestBase {

    @Test
    public void newPlayerSignsInThenIsSignedInSilentlyWithTheSnapshotMerged() throws Exception {
        TheKingOfChess act = start("us");
        assertEquals(1, messages(act.J_GOO, 0));
        TheKingOfChess.doGooPlayLogIn();
        idle();
        assertEquals(1, messages(act.J_GOO, 1));
        last().pause().stop().destroy();

        // The local record 5,4,6,1,… and the snapshot 9,1,6,0,2,0,…,3 merge field by field to
        // 9,4,6,1,2,1,…,3, and the native side is told 9 and 4.
        prefs().edit().putString("", "5,4,6,1,1,1,1,1,1,1,1,1,1,1").commit();
        GoogleApiClient device = otherDevice();
        commit(device, Games.Snapshots.open(device, "snapshotChess", true).await().getSnapshot(),
                "9,1,6,0,2,0,0,0,0,0,0,0,0,3");
        ShadowTheKingOfChess.reset();

        start("us");
        // The second start reports J_GOO 1 without doGooPlayLogIn being called.
        assertEquals(1, messages(act.J_GOO, 1));
        // The second doneGooPlayWinLose call only comes after the snapshot merge, hence waitFor.
        waitFor(() -> calls("doneGooPlayWinLose").size() == 2);
        assertEquals(Arrays.asList(9, 4), Arrays.asList(calls("doneGooPlayWinLose").get(1).args));
        assertEquals("9,4,6,1,2,1,1,1,1,1,1,1,1,3", prefs().getString("", ""));
    }

    @Test
    public void signOutReportsSignedOutAndTheNextStartStaysSignedOut() {
        TheKingOfChess act = start("us");
        TheKingOfChess.doGooPlayLogIn();
        idle();
        TheKingOfChess.doGooPlayLogout();
        idle();
        // Two J_GOO 0 messages, one from start and one from logout.
        assertEquals(2, messages(act.J_GOO, 0));
        assertFalse(act.getApiClient().isConnected());
        last().pause().stop().destroy();
        ShadowTheKingOfChess.reset();

        start("us");
        assertEquals(1, messages(act.J_GOO, 0));
        assertEquals(0, messages(act.J_GOO, 1));
    }
}
