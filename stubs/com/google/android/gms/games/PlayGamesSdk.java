// Stand-in for the Play Games sign-in SDK (not served as a jar): initialize must run before PlayGames hands out clients.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
