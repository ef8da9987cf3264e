/*
 * Stand-in for the engine's native library (the chess scenes, not in this repository): the
 * Robolectric shadow of TheKingOfChess that takes its six static native done* calls and records
 * each in order, byte arrays copied, so that the start, runs and tests can read what the native
 * side received. The worker thread calls it too, so the record is synchronized.
 */
package com.evvolia.tkochess.wgmf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(TheKingOfChess.class)
public class ShadowTheKingOfChess extends ShadowActivity {

    /** One call received by the native side: its method name and arguments. */
    public static final class NativeCall {
        public final String name;
        public final Object[] args;

        NativeCall(String name, Object... args) {
            this.name = name;
            this.args = args;
        }

        /** The byte array the call carried (the first argument of the byte[] calls). */
        public byte[] data() {
            return (byte[]) args[0];
        }

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder(name).append('(');
            for (int i = 0; i < args.length; i++) {
                if (i > 0) text.append(", ");
                text.append(args[i] instanceof byte[] ? Arrays.toString((byte[]) args[i]) : String.valueOf(args[i]));
            }
            return text.append(')').toString();
        }
    }

    private static final List<NativeCall> sCalls = new ArrayList<NativeCall>();

    private static void record(String name, Object... args) {
        synchronized (sCalls) {
            sCalls.add(new NativeCall(name, args));
        }
    }

    /** Every call received so far, oldest first. */
    public static List<NativeCall> calls() {
        synchronized (sCalls) {
            return new ArrayList<NativeCall>(sCalls);
        }
    }

    /** Forgets the calls received so far. */
    public static void reset() {
        synchronized (sCalls) {
            sCalls.clear();
        }
    }

    @Implementation
    protected static void doneCountryCode(int countryCode) {
        record("doneCountryCode", countryCode);
    }

    @Implementation
    protected static void doneGooPlayWinLose(int win, int lose) {
        record("doneGooPlayWinLose", win, lose);
    }

    @Implementation
    protected static void doneMiddleAdLoc(int distY) {
        record("doneMiddleAdLoc", distY);
    }

    @Implementation
    protected static void doneGooPlayMessage(byte[] data) {
        record("doneGooPlayMessage", (Object) data.clone());
    }

    @Implementation
    protected static void doneGooPlayOthername(byte[] data) {
        record("doneGooPlayOthername", (Object) data.clone());
    }

    @Implementation
    protected static void doneGooPlayOtherScore(byte[] data, int vWin, int vLose) {
        record("doneGooPlayOtherScore", data.clone(), vWin, vLose);
    }
}
