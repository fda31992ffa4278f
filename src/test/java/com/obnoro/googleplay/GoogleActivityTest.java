package com.obnoro.googleplay;

import static org.junit.Assert.assertEquals;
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

    @Test
    public void launcherActivityBecomesUnitysAndConnectsBilling() {
        assertEquals(GoogleActivity.class.getName(), launch.getComponent().getClassName());
        assertSame(activity, UnityPlayer.currentActivity);
        activity.connection();
        assertTrue(logged("链接成功"));
    }
}
