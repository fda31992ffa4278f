// Stand-in for the Play Games players client: the current player is the device's Play Games account.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class PlayersClient {
    public Task<Player> getCurrentPlayer() {
        String account = PlayGames.account();
        if (account == null) {
            return new Task<>(null, new Exception("no Play Games account on this device"), false);
        }
        return new Task<>(new Player(account), null, false);
    }
}
