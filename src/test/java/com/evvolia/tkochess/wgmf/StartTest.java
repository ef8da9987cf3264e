/*
 * Tests the first screen. Outside Korea the stored record is read and country code 0 and the
 * record's first two fields go to the native side. The Cocos2d-x surface fills the content view,
 * and no dialog is shown. In Korea the country code is 1 and both consent dialogs are shown at
 * once.
 */
package com.evvolia.tkochess.wgmf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.heavendevils.chess.R;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends ChessTestBase {

    @Test
    public void startOutsideKoreaReadsTheStoredRecordAndShowsTheEngine() {
        Context app = RuntimeEnvironment.getApplication();
        // The manifest's launcher entry must name TheKingOfChess, the class StartApp launches.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(TheKingOfChess.class.getName(), launch.getComponent().getClassName());
        prefs().edit().putString("", "5,2,7,0,1,2,3,4,5,6,7,8,9,10").commit();

        TheKingOfChess act = start("us");

        assertEquals(Arrays.asList(0), Arrays.asList(calls("doneCountryCode").get(0).args));
        assertEquals(Arrays.asList(5, 2), Arrays.asList(calls("doneGooPlayWinLose").get(0).args));
        // The record's last field, 10, is read as the CNT_DRAW count.
        assertEquals(10, act.m_aTotalCnt[act.CNT_DRAW]);
        assertEquals(Arrays.asList(0), Arrays.asList(calls("doneMiddleAdLoc").get(0).args));
        View content = act.findViewById(android.R.id.content);
        // The engine view is the first child of the content view's first child and has the content
        // view's size.
        View engine = ((ViewGroup) ((ViewGroup) content).getChildAt(0)).getChildAt(0);
        assertTrue(engine instanceof Cocos2dxGLSurfaceView);
        assertEquals(content.getWidth(), engine.getWidth());
        assertEquals(content.getHeight(), engine.getHeight());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void startInKoreaAsksForBothConsents() {
        start("kr");

        assertEquals(Arrays.asList(1), Arrays.asList(calls("doneCountryCode").get(0).args));
        List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The personal-information dialog comes first, then the terms-of-use dialog, and both are
        // showing together.
        assertEquals(2, dialogs.size());
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.agreeperon_title), shadowOf((AlertDialog) dialogs.get(0)).getTitle());
        assertEquals(app.getString(R.string.agree_title), shadowOf((AlertDialog) dialogs.get(1)).getTitle());
        assertTrue(dialogs.get(0).isShowing() && dialogs.get(1).isShowing());
    }
}
