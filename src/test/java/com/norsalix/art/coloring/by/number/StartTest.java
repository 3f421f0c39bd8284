package com.norsalix.art.coloring.by.number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lansavan.cd.sdk.SDKManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherIntentStartsTheActivityWithSDKManagerReady() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.norsalix.art.coloring.by.number");
        Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup();
        assertEquals("1.6.6", SDKManager.getInstance().GetAppVersion());
        assertTrue(SDKManager.getInstance().GetOSIntVersion() >= 21);
    }
}
