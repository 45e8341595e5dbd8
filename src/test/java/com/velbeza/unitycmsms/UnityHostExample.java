/*
 * Plays the host's part against the shared plugin, in the order a game would use it. It sets the
 * activity, calls init with debug logging on, then calls the SDK, buys, shows a toast and confirms
 * exit. ShadowLog.stream sends the Log lines to standard output, in among the println lines.
 */
package com.velbeza.unitycmsms;

import android.app.Activity;
import android.content.DialogInterface;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// The start: plays Unity's part. Run alone: mvn -q test -Dtest=UnityHostExample
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This has to come before init, which reads the activity from this field.
        UnityPlayer.currentActivity = activity;
        ShadowLog.stream = System.out;

        UnityCMSms plugin = UnityCMSms.instance();
        plugin.init("MsgManager", 1);
        System.out.println("version: " + UnityCMSms.getVersion());
        System.out.println("music: " + plugin.isBackgroundMusicEnable());
        plugin.initializeApp("Game", "Provider", "12345");
        // The unpaid stub makes this purchase end in OnPurchaseFail.
        plugin.doBilling(true, false, "001", "order-1", "coins");
        plugin.viewMoreGame();
        plugin.toastMsg("Hello");
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        plugin.exitGame();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click only posts its work, so the looper must run before finishing turns true.
        ShadowLooper.idleMainLooper();
        System.out.println("finishing: " + activity.isFinishing());
    }
}
