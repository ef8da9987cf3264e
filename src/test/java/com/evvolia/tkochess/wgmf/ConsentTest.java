/*
 * Checks both consent dialogs, AgreedPersonInfo and AgreedUseInfo, on a plain activity. Closing a
 * dialog by back key or cancel reports false and leaves consent unset. Agreeing reports true and
 * creates the consent file, and once agreed the dialog is not opened again. Each test also checks
 * that agreeing to one does not mark the other as agreed. Both callbacks add to one list, so the
 * order of answers is checked too.
 */
package com.evvolia.tkochess.wgmf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    private final Activity mAct = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Boolean> mAnswers = new ArrayList<>();
    private final AgreedPersonInfo.AgreedCallback mPersonCallback = mAnswers::add;
    private final AgreedUseInfo.AgreedCallback mUseCallback = mAnswers::add;

    @Test
    public void personalInformationConsent() {
        refuseThenAgree(() -> AgreedPersonInfo.openAgreedDialog(mAct, mPersonCallback), AgreedPersonInfo::checkAgreed, "agreed_person.dat");
        assertFalse(AgreedUseInfo.checkAgreed(mAct));
    }

    @Test
    public void termsOfUseConsent() {
        refuseThenAgree(() -> AgreedUseInfo.openAgreedDialog(mAct, mUseCallback), AgreedUseInfo::checkAgreed, "agreed_use.dat");
        assertFalse(AgreedPersonInfo.checkAgreed(mAct));
    }

    interface Open {
        boolean open();
    }

    /**
     * The back key on the first dialog and cancel on the second each add a false answer; the first
     * dialog must be closed afterwards, which shows the back key dismissed it.
     */
    private void refuseThenAgree(Open open, Predicate<Activity> checkAgreed, String file) {
        assertTrue(open.open());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // dispatchKeyEvent returns true when the dialog consumed the back key.
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(open.open());
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(false, false), mAnswers);
        assertFalse(dialog.isShowing());
        assertFalse(checkAgreed.test(mAct));

        // A positive click creates the given file in the app's files directory, after which
        // checkAgreed reports true.
        assertTrue(open.open());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(mAct.getFileStreamPath(file).isFile());
        assertTrue(checkAgreed.test(mAct));

        // Clearing the shadow's dialog record lets the null check prove that, once agreed, open()
        // showed nothing and returned false.
        ShadowAlertDialog.reset();
        assertFalse(open.open());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList(false, false, true, true), mAnswers);
    }
}
