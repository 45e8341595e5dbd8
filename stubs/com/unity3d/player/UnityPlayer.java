/* Stand-in for Unity's player class, which can't be had here: only what UnityCMSms uses. */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    // Set by the host: in a game, Unity's activity; here, the start or a test.
    public static Activity currentActivity;

    // No game runs here, so each message is logged under the tag "Unity".
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + ": " + message);
    }
}
