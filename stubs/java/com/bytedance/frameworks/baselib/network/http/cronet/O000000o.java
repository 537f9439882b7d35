package com.bytedance.frameworks.baselib.network.http.cronet;

/**
 * Stand-in for the native Cronet (ttnet) library's app start-state holder, which has no public
 * artifact: the state the app last reported (cold, hot, warm, normal start or weak network).
 */
public final class O000000o {
    /** The app start states. */
    public enum O000000o_2 {
        Default, ColdStart, HotStart, WarmStart, NormalStart, WeakNet
    }

    private static volatile O000000o_2 state = O000000o_2.Default;

    /** Sets the current start state. */
    public static void O000000o(O000000o_2 startState) {
        state = startState;
    }

    /** The current start state. */
    public static O000000o_2 O00000Oo() {
        return state;
    }
}
