/*
 * Stand-in for the cocos2d-x engine's activity with its Play Games helper (the engine is a
 * host, not part of this project). It lays out the engine's screen, a FrameLayout holding the
 * view that onCreateView() returns, and signs the local player in to the Play Games stand-in.
 *
 * Sign-in: at onStart the helper connects without asking when the player signed in before on
 * this device (remembered in preferences), reporting onSignInSucceeded, else onSignInFailed.
 * The local player's id and display name come from the system properties games.player.id and
 * games.player.name.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class Cocos2dxActivity extends Activity {
    private static final String HELPER_PREFS = "games_helper";
    private static final String SIGNED_IN = "signed_in";

    private final GoogleApiClient mApiClient = new GoogleApiClient(
            System.getProperty("games.player.id", "player1"),
            System.getProperty("games.player.name", "Player 1"));

    /** Which Play Games clients the helper connects; only the one stand-in client exists here. */
    protected void setRequestedClients(int requestedClients) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.addView(onCreateView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(frameLayout);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public GoogleApiClient getApiClient() {
        return mApiClient;
    }

    public abstract void onSignInSucceeded();

    public abstract void onSignInFailed();

    /**
     * Always succeeds in this stub, with no account picker; the Play Games helper can report
     * onSignInFailed instead.
     */
    public void beginUserInitiatedSignIn() {
        mApiClient.connect();
        helperPrefs().edit().putBoolean(SIGNED_IN, true).commit();
        onSignInSucceeded();
    }

    public void signOut() {
        mApiClient.disconnect();
        helperPrefs().edit().putBoolean(SIGNED_IN, false).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (helperPrefs().getBoolean(SIGNED_IN, false)) {
            mApiClient.connect();
            onSignInSucceeded();
        } else {
            onSignInFailed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mApiClient.disconnect();
    }

    private SharedPreferences helperPrefs() {
        return getSharedPreferences(HELPER_PREFS, MODE_PRIVATE);
    }
}
