/* Stand-in for the result codes of the Play Games service's screens (see Games). */
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    /** The player left the room from the waiting-room screen. */
    public static final int RESULT_LEFT_ROOM = 10005;

    private GamesActivityResultCodes() {
    }
}
