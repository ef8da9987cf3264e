/*
 * Stand-in for the Play Games service (a game's server is not rebuilt here): an in-process
 * service that every GoogleApiClient of this process shares, with its players, real-time rooms
 * and saved snapshots. The leaderboards and achievements screens are the service's own: only
 * their Intents exist here, nothing is drawn.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

public final class Games {
    public static final PlayersApi Players = new PlayersApi();
    public static final RealTimeMultiplayer RealTimeMultiplayer = new RealTimeMultiplayer();
    public static final com.google.android.gms.games.snapshot.Snapshots Snapshots =
            new com.google.android.gms.games.snapshot.Snapshots();
    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
    public static final AchievementsApi Achievements = new AchievementsApi();

    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    private Games() {
    }

    /** Every call of the service needs a signed-in client. */
    public static GoogleApiClient checkConnected(GoogleApiClient client) {
        if (client == null || !client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
        return client;
    }

    public static final class PlayersApi {
        public String getCurrentPlayerId(GoogleApiClient client) {
            return checkConnected(client).getPlayerId();
        }
    }

    public static final class LeaderboardsApi {
        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            checkConnected(client);
            return new Intent(ACTION_SHOW_LEADERBOARDS);
        }
    }

    public static final class AchievementsApi {
        public Intent getAchievementsIntent(GoogleApiClient client) {
            checkConnected(client);
            return new Intent(ACTION_SHOW_ACHIEVEMENTS);
        }
    }
}
