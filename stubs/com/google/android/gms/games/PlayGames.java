// Stand-in for the Play Games sign-in SDK (not served as a jar). The device's Play Games account is the system
// property "player"; unset or empty means there is none.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        checkInitialized();
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        checkInitialized();
        return new PlayersClient();
    }

    static String account() {
        String player = System.getProperty("player");
        return player == null || player.isEmpty() ? null : player;
    }

    private static void checkInitialized() {
        if (!PlayGamesSdk.initialized) {
            throw new IllegalStateException("PlayGamesSdk.initialize was not called");
        }
    }
}
