/*
 * Serves as the invocation handler behind a dynamic Window.Callback proxy. Every call passes to
 * the activity's original callback, except a back-key press. On back-key down it asks the game
 * center SDK to run its exit flow, whose exitGame callback ends the game process. If that call
 * throws, it shows a local two-button dialog instead, whose negative button finishes the activity.
 * The activity is held through a weak reference, so this handler does not keep it alive.
 */
package com.mellador.oppo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Window;

import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.util.AppUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class WindowCallbackProxy implements InvocationHandler {

    private Window.Callback callback;
    private WeakReference<Activity> activityRef;

    public WindowCallbackProxy(Activity activity, Window.Callback callback) {
        this.callback = callback;
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // the back key opens the exit flow instead of reaching the activity
        if (method.getName().equals("dispatchKeyEvent") && args != null && args.length > 0) {
            KeyEvent event = (KeyEvent) args[0];
            // Only the key-down of the back key is caught; its key-up still reaches the original
            // callback.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && activityRef != null) {
                try {
                    GameCenterSDK.getInstance().onExit(activityRef.get(), new GameExitCallback() {
                        @Override
                        public void exitGame() {
                            AppUtil.exitGameProcess(activityRef.get());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // This fallback dialog is shown only when the SDK exit call throws; its
                    // positive button just closes it.
                    new AlertDialog.Builder(activityRef.get(), android.R.style.Theme_Material_Light_Dialog_Alert)
                            .setMessage("即将退出游戏")
                            .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activityRef.get().finish();
                                }
                            })
                            .create()
                            .show();
                }
                // Returning true tells the window the key event was handled, whichever branch ran,
                // so the original callback never sees it.
                return true;
            }
        }
        // Every other call, including other keys, goes to the original callback with the same
        // arguments, and its return value is passed back.
        return method.invoke(callback, args);
    }
}
