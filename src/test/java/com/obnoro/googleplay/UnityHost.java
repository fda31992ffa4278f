/*
 * Runs as one Robolectric test so that a script of calls plays against the app's launcher
 * activity. Each call is echoed after "> " on the same output as the activity's log, so every
 * call's log follows it.
 */
package com.obnoro.googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * The start (see README): does Unity's part and no more. Android (Robolectric) launches the manifest's launcher
 * activity, logcat goes to standard output, and each line "method arg arg ..." of the file named by -Dcalls calls
 * that public method on UnityPlayer.currentActivity with the words as strings, as Unity's AndroidJavaObject.Call
 * does; a String[] parameter takes all of them.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    @Test
    public void run() throws Exception {
        // Robolectric's logcat lines go to standard output, interleaved with the echoed calls.
        ShadowLog.stream = System.out;
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is loaded by name, so whichever activity the manifest names is the
        // one driven.
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            String[] words = line.trim().split("\\s+");
            // A blank line splits to one empty word, so it is skipped along with the # lines.
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            Object[] args = Arrays.copyOfRange(words, 1, words.length);
            // Every public method of that name is invoked, so the words must suit each overload.
            for (Method method : UnityPlayer.currentActivity.getClass().getMethods()) {
                if (method.getName().equals(words[0])) {
                    // A lone String[] parameter gets the words wrapped as one argument, so
                    // "getPayItemInfos a b" passes {a, b}; otherwise each word is its own String
                    // argument.
                    boolean takesAll = Arrays.equals(method.getParameterTypes(), new Class<?>[] {String[].class});
                    method.invoke(UnityPlayer.currentActivity, takesAll ? new Object[] {args} : args);
                }
            }
        }
    }
}
