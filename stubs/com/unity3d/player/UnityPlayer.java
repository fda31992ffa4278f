// Stand-in for Unity's engine class (com.unity3d.player.UnityPlayer), which is not here: it keeps the current
// activity and, in place of the game's C# objects, prints and keeps every message sent to them.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    /** Each message as {object, method, message}, in the order sent. */
    public static final List<String[]> messages = new ArrayList<>();

    /**
     * Prints and records the message; Unity instead calls the named object's method.
     */
    public static void UnitySendMessage(String object, String method, String message) {
        System.out.println("UnitySendMessage " + object + " " + method + " " + message);
        messages.add(new String[] {object, method, message});
    }
}
