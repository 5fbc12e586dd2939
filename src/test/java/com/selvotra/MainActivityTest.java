/*
 * Checks that the launcher intent for the package opens MainActivity and that launching it sets up
 * billing: by the time setup returns, the progress dialog has been shown and closed again, and the
 * back key opens the exit question rather than finishing the activity.
 */
package com.selvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchStartsBillingAndBackAsksToExit() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.selvotra");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertNotNull(activity.iap);
        // get(0) takes the first dialog shown, which is the progress dialog, even when later
        // dialogs exist.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("请稍候.....", shadowOf(progress).getMessage().toString());
        assertFalse(progress.isShowing());

        // dispatchKeyEvent goes through onKeyDown, so this checks the back-key routing rather than
        // calling exit directly.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否退出游戏？", shadowOf(exit).getMessage().toString());
    }
}
