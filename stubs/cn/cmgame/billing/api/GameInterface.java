/* Stand-in for the billing SDK, which can't be had here: only what UnityCMSms calls. */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

public class GameInterface {

    static final String TAG = "GameInterface";

    public interface GameExitCallback {
        void onCancelExit();

        void onConfirmExit();
    }

    public interface IPayCallback {
        void onResult(int resultCode, String billingIndex, Object obj);
    }

    /**
     * Only logs, so nothing is set up here, unlike the real billing SDK, which initializes its
     * billing service in this call.
     */
    public static void initializeApp(Activity activity) {
        Log.i(TAG, "initializeApp: " + activity);
    }

    public static void initializeApp(Activity activity, String gameName, String provider,
                                     String serviceTel, String contact, String extra) {
        Log.i(TAG, "initializeApp: " + gameName + " " + provider + " " + serviceTel);
    }

    public static void exit(Activity activity, GameExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", (dialog, which) -> callback.onConfirmExit())
                .setNegativeButton("Cancel", (dialog, which) -> callback.onCancelExit())
                .show();
    }

    public static void viewMoreGames(Activity activity) {
        Log.i(TAG, "viewMoreGames");
    }

    public static boolean isMusicEnabled() {
        return true;
    }

    // Unpaid: every purchase fails.
    public static void doBilling(Activity activity, boolean isSync, boolean isRepeatedly,
                                 String billingIndex, String orderId, IPayCallback callback) {
        Log.i(TAG, "doBilling: " + billingIndex + " " + orderId + ": unpaid");
        callback.onResult(BillingResult.FAILED, billingIndex, null);
    }
}
