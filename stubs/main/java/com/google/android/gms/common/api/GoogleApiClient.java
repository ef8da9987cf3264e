/*
 * Stand-in for the Play Games service's client (a game's server is not rebuilt here). One
 * client is one signed-in player of the in-process service in com.google.android.gms.games.
 */
package com.google.android.gms.common.api;

public class GoogleApiClient {
    private final String mPlayerId;
    private final String mDisplayName;
    private volatile boolean mConnected = false;

    public GoogleApiClient(String playerId, String displayName) {
        mPlayerId = playerId;
        mDisplayName = displayName;
    }

    /**
     * Connects at once here; the real client connects asynchronously.
     */
    public void connect() {
        mConnected = true;
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
