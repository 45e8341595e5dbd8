/*
 * Connects a Unity game to the GameInterface billing SDK through one shared instance that Unity
 * code reaches via instance(). init must run first: it stores the current Unity activity, the
 * receiving GameObject name and the debug flag, then starts the SDK. Several methods do nothing or
 * return null until then. SDK calls are posted to the activity's UI thread, and purchase results
 * go back to Unity as UnitySendMessage calls to the stored GameObject.
 */
package com.velbeza.unitycmsms;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import cn.cmgame.billing.api.BillingResult;
import cn.cmgame.billing.api.GameInterface;

import com.unity3d.player.UnityPlayer;

public class UnityCMSms {

    static final String TAG = "UnityCMSms";
    static final String _version = "1.0";

    /**
     * Taken from UnityPlayer.currentActivity in init; it is the SDK context and the target for
     * runOnUiThread.
     */
    private Activity _unityPlayerActivity;

    /**
     * GameObject name that every UnitySendMessage call from this class targets.
     */
    private String _msgManager;

    private boolean _debugMode;
    /**
     * Set once by the first init and never cleared, so later init calls cannot change the
     * activity, GameObject or debug flag.
     */
    private boolean _isInited;

    public static String getVersion() {
        return _version;
    }

    private UnityCMSms() {

    }

    private static UnityCMSms _instance;

    /**
     * The lock is taken only while the instance is still null, so later calls return the stored
     * object without synchronizing.
     */
    public static UnityCMSms instance() {
        if (_instance == null) {
            synchronized (UnityCMSms.class) {
                if (_instance == null) {
                    _instance = new UnityCMSms();
                }
            }
        }
        return _instance;
    }

    public void logMsg(String msg) {
        if (_debugMode)
        {
            Log.i(TAG, msg);
        }
    }

    public void toastMsg(final String msg) {
        // Toasts must be created on a thread with a Looper, so the work is posted to the UI
        // thread; this needs init to have set the activity.
        _unityPlayerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(_unityPlayerActivity, msg, 1000).show();
            }
        });
    }

    /**
     * 初始化CMSms，游戏运行后调用一次
     *
     * @param msgManager - 用于发送消息的gameObject名字
     * @param debugMode  - 是否为调试模式
     */
    public void init(String msgManager, int debugMode) {
        // init once
        if (!_isInited) {
            // The flag is set before initializeApp runs because that method checks it; set
            // afterwards, the SDK would never be initialized.
            _isInited = true;
            _unityPlayerActivity = UnityPlayer.currentActivity;
            _msgManager = msgManager;
            // Only exactly 1 turns logging on; 0 or 2 both leave it off.
            _debugMode = debugMode == 1;
            initializeApp();
        }
        // Runs on every call, but prints only if the first init enabled debug mode.
        logMsg("init: " + msgManager + " " + debugMode);
    }

    /**
     * 初始化CMSms
     */
    public void initializeApp() {
        logMsg("initializeApp");
        if (_isInited) {

            _unityPlayerActivity.runOnUiThread(new Runnable() {
                public void run() {
                    GameInterface.initializeApp(_unityPlayerActivity);
                }
            });
        }
    }

    /**
     * 初始化CMSms
     */
    public void initializeApp(final String gameName, final String provider, final String serviceTel) {
        logMsg("initializeApp");
        if (_isInited) {

            _unityPlayerActivity.runOnUiThread(new Runnable() {
                public void run() {
                    GameInterface.initializeApp(_unityPlayerActivity, gameName, provider, serviceTel, null, null);
                }
            });
        }
    }

    /**
     * 退出游戏
     */
    public void exitGame() {
        logMsg("exitGame");
        // Confirming closes the Unity activity; cancelling leaves the game running.
        GameInterface.exit(_unityPlayerActivity, new GameInterface.GameExitCallback() {
            @Override
            public void onCancelExit() {
            }

            @Override
            public void onConfirmExit() {
                _unityPlayerActivity.finish();
            }
        });
    }

    public void viewMoreGame() {
        if (_isInited) {

            GameInterface.viewMoreGames(_unityPlayerActivity);
        }
    }

    /**
     * 发送消息给Unity
     */
    public void sendUnityMessage(String functionName, String sentMsg) {
        if (_isInited) {

            // Unity invokes the method named functionName on the stored GameObject with sentMsg as
            // its one string argument.
            UnityPlayer.UnitySendMessage(_msgManager, functionName, sentMsg);
        }
    }

    /**
     * 返回背景音乐开关状态
     */
    public boolean isBackgroundMusicEnable() {
        return GameInterface.isMusicEnabled();
    }

    public Activity getActivity() {
        // Returns null before init so callers can tell the bridge is not ready.
        return _isInited ? _unityPlayerActivity : null;
    }

    public String getMsgManager() {
        return _isInited ? _msgManager : null;
    }

    /**
     * 开始计费
     */
    public void doBilling(final boolean isSync,
                          final boolean isRepeatedly, final String billingIndex,
                          final String orderId,final String productIdentifier) {
        logMsg("doBilling: " + billingIndex + " " + orderId  + " " + productIdentifier);
        if (_isInited) {
            _unityPlayerActivity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        GameInterface.doBilling(_unityPlayerActivity, isSync, isRepeatedly, billingIndex,
                                orderId,
                                new GameInterface.IPayCallback() {
                                    @Override
                                    public void onResult(int resultCode, String billingIndex, Object obj) {
                                        // On success Unity gets the caller's productIdentifier,
                                        // not the SDK's billingIndex; any other result code sends
                                        // OnPurchaseFail with an empty string.
                                        if (resultCode == BillingResult.SUCCESS) {
                                            sendUnityMessage("OnPurchaseOK", productIdentifier);
                                        } else {
                                            sendUnityMessage("OnPurchaseFail", "");
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendUnityMessage("OnPurchaseFail", "");
                    }
                }
            });
        }
    }

}
