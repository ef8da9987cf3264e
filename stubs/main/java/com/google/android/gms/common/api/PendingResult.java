/*
 * Stand-in for a pending Play Games call (see GoogleApiClient). The in-process service does
 * its work when the call is made, so await() hands the result back at once.
 */
package com.google.android.gms.common.api;

public final class PendingResult<R> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    /**
     * Returns at once on any thread; the real await throws on the main thread.
     */
    public R await() {
        return mResult;
    }
}
