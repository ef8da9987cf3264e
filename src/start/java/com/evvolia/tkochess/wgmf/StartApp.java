/*
 * Launches the app's launcher activity under Robolectric, lets its main looper run, then prints
 * the view tree of the window, of every dialog still showing, and of each native call recorded by
 * ShadowTheKingOfChess. The activity class comes from the package manager's launch intent, so the
 * printout follows whatever the manifest names. The network country has to be set on the
 * controller's activity before setup, since setup is what runs onCreate. The tree printer recurses
 * depth-first and indents two spaces per level.
 */
package com.evvolia.tkochess.wgmf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: launches the activity of the manifest's launcher entry under Robolectric, the host
 * here, on a 1080x1920 phone screen, and prints what its screen holds and each call that the native side received.
 * -Dcountry=kr sets the network country; -Dgames.player.id and -Dgames.player.name set the
 * local Play Games player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry; with no launcher activity it
        // is null and the next line throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activityClass =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, launch);
        // The country is only overridden when -Dcountry is given; otherwise the shadow's default
        // network country stays.
        if (System.getProperty("country") != null) {
            shadowOf(controller.get().getSystemService(TelephonyManager.class))
                    .setNetworkCountryIso(System.getProperty("country"));
        }
        // setup drives create, start, resume and visible in order; the idle afterwards drains
        // messages posted during those steps so their views and dialogs show up in the printout.
        Activity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + launch.getComponent().flattenToShortString() + " started");
        printView(activity.getWindow().getDecorView(), "");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            // Any shown dialog that is not an AlertDialog gets the full-screen ad label.
            String title = dialog instanceof AlertDialog
                    ? String.valueOf(shadowOf((AlertDialog) dialog).getTitle()) : "(full-screen ad)";
            System.out.println("== dialog: " + title);
            printView(dialog.getWindow().getDecorView(), "  ");
        }
        System.out.println("== native side received:");
        for (ShadowTheKingOfChess.NativeCall call : ShadowTheKingOfChess.calls()) {
            System.out.println("  " + call);
        }
        // Takes the activity through the rest of its lifecycle so it ends destroyed after
        // printing.
        controller.pause().stop().destroy();
    }

    /**
     * Prints one line per view: simple class name, size as WIDTHxHEIGHT, a marker unless visible,
     * and the text of a non-empty TextView, e.g. `  TextView 300x48 "Start"`; children follow two
     * spaces deeper.
     */
    private static void printView(View view, String indent) {
        // A GONE view is skipped along with its whole subtree, except an AdView, which is still
        // printed and marked hidden so a hidden banner appears.
        if (view.getVisibility() == View.GONE && !(view instanceof com.google.android.gms.ads.AdView)) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        line.append(' ').append(view.getWidth()).append('x').append(view.getHeight());
        if (view.getVisibility() != View.VISIBLE) line.append(view.getVisibility() == View.GONE ? " (hidden)" : " (invisible)");
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printView(group.getChildAt(i), indent + "  ");
        }
    }
}
