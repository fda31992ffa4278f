package com.obnoro.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GoogleActivityTest {
    private Intent launch;
    private GoogleActivity activity;

    @Before
    public void launch() {
        UnityPlayer.messages.clear();
        Context app = RuntimeEnvironment.getApplication();
        launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = Robolectric.buildActivity(GoogleActivity.class, launch).setup().get();
    }

    private boolean logged(String message) {
        return ShadowLog.getLogsForTag("obnoro").stream().anyMatch(log -> log.msg.equals(message));
    }

    /** What reached Unity, one "object method message" string a message. */
    private List<String> sent() {
        return UnityPlayer.messages.stream().map(m -> String.join(" ", m)).collect(Collectors.toList());
    }

    @Test
    public void launcherActivityBecomesUnitysAndConnectsBilling() {
        assertEquals(GoogleActivity.class.getName(), launch.getComponent().getClassName());
        assertSame(activity, UnityPlayer.currentActivity);
        activity.connection();
        assertTrue(logged("链接成功"));
    }

    @Test
    public void checkloginReportsTheSignedInPlayerElseMinusOne() {
        activity.initlogin();
        System.setProperty("player", "p-7");
        activity.checklogin();
        System.clearProperty("player");
        activity.checklogin();
        assertEquals(List.of("SDKGoogle callBackLogin p-7", "SDKGoogle callBackLoginFail -1"), sent());
    }

    @Test
    public void loginReportsThePlayerAloneElseMinusTwo() {
        activity.initlogin();
        System.setProperty("player", "p-7");
        activity.login();
        assertEquals(List.of("SDKGoogle callBackLogin p-7"), sent());
        UnityPlayer.messages.clear();
        System.clearProperty("player");
        activity.login();
        assertFalse(sent().isEmpty());
        assertTrue(sent().stream().allMatch("SDKGoogle callBackLoginFail -2"::equals));
    }
}
