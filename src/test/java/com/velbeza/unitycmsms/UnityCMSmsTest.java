/*
 * Robolectric tests of the UnityCMSms plugin, run against stub SDK classes that log under the tags
 * "Unity" and "GameInterface". Each test gets a new plugin built through its no-arg constructor,
 * which is a different object from the one instance() shares. Results are read back from ShadowLog
 * and from Robolectric's toast and dialog shadows. TestBilling swaps in a billing call that pays
 * or throws, for one test only.
 */
package com.velbeza.unitycmsms;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;

import cn.cmgame.billing.api.BillingResult;
import cn.cmgame.billing.api.GameInterface;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Constructor;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityCMSmsTest {

    private Activity activity;
    private UnityCMSms plugin;

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through create, start and resume, so it can show toasts and
        // dialogs and be finished.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The plugin's init takes the activity from this static field, so it has to be set before
        // any test calls init.
        UnityPlayer.currentActivity = activity;
        Constructor<UnityCMSms> fresh = UnityCMSms.class.getDeclaredConstructor();
        // This lets reflection call the constructor even when it is not public.
        fresh.setAccessible(true);
        plugin = fresh.newInstance();
    }

    private static String logs(String tag) {
        // Joins every message logged under the tag, each followed by a newline, so a tag that
        // logged nothing gives "".
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg + "\n").collect(Collectors.joining());
    }

    @Test
    public void instanceIsShared() {
        assertSame(UnityCMSms.instance(), UnityCMSms.instance());
    }

    @Test
    public void initRunsOnceAndKeepsFirstCall() {
        // The first init uses debug flag 1, which turns on logging under the plugin's tag.
        plugin.init("MsgManager", 1);
        UnityPlayer.currentActivity = null;
        // The second call brings a null activity and other arguments, and the test expects all of
        // them to be ignored.
        plugin.init("Other", 0);
        assertSame(activity, plugin.getActivity());
        assertEquals("MsgManager", plugin.getMsgManager());
        // initializeApp(Activity) shows up exactly once, so only the first init reached the SDK.
        assertEquals("initializeApp: " + activity + "\n", logs("GameInterface"));
        // Logging turned on by the first call's flag of 1 stays on, so the ignored call is still
        // logged with its own arguments.
        assertTrue(logs(UnityCMSms.TAG).contains("init: Other 0"));
    }

    @Test
    public void debugLoggingOnlyForOne() {
        // Flag 2 is neither 0 nor 1, and the test expects it to log nothing at all, not even the
        // init line.
        plugin.init("MsgManager", 2);
        plugin.logMsg("hidden");
        assertEquals("", logs(UnityCMSms.TAG));
    }

    @Test
    public void nothingHappensBeforeInit() {
        assertNull(plugin.getActivity());
        assertNull(plugin.getMsgManager());
        plugin.sendUnityMessage("OnReady", "hi");
        plugin.viewMoreGame();
        plugin.initializeApp("Game", "Provider", "12345");
        plugin.doBilling(true, false, "001", "order", "coins");
        // Before init there is no activity and no game object, so none of these calls may reach
        // Unity or the SDK.
        assertEquals("", logs("Unity") + logs("GameInterface"));
    }

    @Test
    public void sdkCallsAfterInit() {
        plugin.init("MsgManager", 0);
        plugin.initializeApp("Game", "Provider", "12345");
        plugin.viewMoreGame();
        // endsWith skips the initializeApp(Activity) line that init itself logs first.
        assertTrue(logs("GameInterface").endsWith("initializeApp: Game Provider 12345\nviewMoreGames\n"));
        // The stub's isMusicEnabled always answers true.
        assertTrue(plugin.isBackgroundMusicEnable());
    }

    @Test
    public void sendUnityMessageGoesToGameObject() {
        plugin.init("MsgManager", 0);
        plugin.sendUnityMessage("OnReady", "hi");
        // The game object is the name given to init, in the stub's "object.method: message" form.
        assertEquals("MsgManager.OnReady: hi\n", logs("Unity"));
    }

    @Test
    public void toastShowsMessage() {
        plugin.init("MsgManager", 0);
        plugin.toastMsg("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitGameAsksFirst() {
        plugin.init("MsgManager", 0);
        // Cancel runs first, so the check at the top of the second pass proves that cancelling
        // left the activity running. Only Exit on the next dialog finishes it.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            assertFalse(activity.isFinishing());
            plugin.exitGame();
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            // This runs the work that the button click posted to the main looper.
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.isFinishing());
    }

    private String buyCoins() {
        plugin.init("MsgManager", 0);
        plugin.doBilling(true, false, "001", "order", "coins");
        return logs("Unity");
    }

    @Test
    public void unpaidBillingAnswersFail() {
        // The unpaid stub answers FAILED, and the plugin passes OnPurchaseFail an empty message.
        assertEquals("MsgManager.OnPurchaseFail: \n", buyCoins());
    }

    @Test
    @Config(shadows = TestBilling.class)
    public void paidBillingAnswersProductIdentifier() {
        // On success the message carries the product identifier "coins", not the billing index
        // "001".
        assertEquals("MsgManager.OnPurchaseOK: coins\n", buyCoins());
        TestBilling.broken = true;
        // Clearing the log keeps the first purchase's line out of the second result.
        ShadowLog.clear();
        // A throwing SDK must still end in OnPurchaseFail, not in an exception reaching the
        // caller.
        assertEquals("MsgManager.OnPurchaseFail: \n", buyCoins());
    }

    // Test-only SDK: pays, or throws.
    @Implements(GameInterface.class)
    public static class TestBilling {
        /**
         * When this is set, doBilling throws instead of paying.
         */
        static boolean broken;

        @Implementation
        protected static void doBilling(Activity activity, boolean isSync, boolean isRepeatedly, String billingIndex,
                                        String orderId, GameInterface.IPayCallback callback) {
            if (broken) {
                throw new IllegalStateException();
            }
            // Answers at once, inside the call, with SUCCESS and the caller's billing index.
            callback.onResult(BillingResult.SUCCESS, billingIndex, null);
        }
    }
}
