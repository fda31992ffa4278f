// Stand-in for the Play Games sign-in client: signed in exactly when the device has a Play Games account.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class GamesSignInClient {
    public Task<AuthenticationResult> isAuthenticated() {
        return new Task<>(new AuthenticationResult(PlayGames.account() != null), null, false);
    }

    public Task<AuthenticationResult> signIn() {
        if (PlayGames.account() == null) {
            return new Task<>(null, new Exception("no Play Games account on this device"), false);
        }
        return new Task<>(new AuthenticationResult(true), null, false);
    }
}
