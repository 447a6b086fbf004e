package com.telnono.lib.mpl.core.util;

/** The payment session that the gateway opened for the current token. */
public final class SessionStore {
    private static String sessionData;

    public static void save(String data) {
        sessionData = data;
    }

    public static String get() {
        return sessionData;
    }
}
