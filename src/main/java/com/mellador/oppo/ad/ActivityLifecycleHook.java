/*
 * Watches activity lifecycle events and acts only on the game's entry activity, whose class name
 * and process name are read once when the hook is built. When that activity is created, it makes
 * sure GameHelper holds a current activity. It then swaps the window's callback for a dynamic
 * proxy backed by WindowCallbackProxy, so key events pass through that handler first. When the
 * same activity is destroyed, it tears down OppoSdk and tells the ad manager to exit. The other
 * lifecycle events do nothing, and any exception in the two handlers is swallowed.
 */
package com.mellador.oppo.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.heytap.msp.mobad.api.MobAdManager;
import com.mellador.oppo.OppoSdk;
import com.mellador.oppo.util.GameHelper;
import com.mellador.oppo.util.WindowCallbackProxy;

import java.lang.reflect.Proxy;

public class ActivityLifecycleHook implements Application.ActivityLifecycleCallbacks {

    private String activityClassName;
    private String packageName;

    public ActivityLifecycleHook(Context context) {
        // An empty result here makes both handlers return at once, so the hook then does nothing.
        activityClassName = GameHelper.getEntryActivity(context);
        packageName = GameHelper.getProcessName(context);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        try {
            // All three must hold: an entry name was found, the class name matches it exactly, and
            // the activity's package name equals this process's name. A subclass, or an activity
            // in a process not named after the package, is skipped.
            if (TextUtils.isEmpty(activityClassName) || !activity.getClass().getName().equals(activityClassName) || !activity.getPackageName().equals(packageName)) {
                return;
            }
            // resolveActivity may already have filled the shared activity from a Unity or Cocos
            // static field; only when that finds nothing does this activity become the current
            // one.
            GameHelper.resolveActivity();
            if (GameHelper.getCurrentActivity() == null) {
                GameHelper.setActivity(activity);
            }
            // wrap the window callback so the back key can be intercepted
            Window.Callback originalCallback = activity.getWindow().getCallback();
            WindowCallbackProxy handler = new WindowCallbackProxy(activity, originalCallback);
            // The proxy implements only Window.Callback, so every callback method is routed
            // through WindowCallbackProxy.invoke, which forwards to the original callback except
            // for back-key presses.
            Window.Callback currentCallback = (Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(), new Class[]{Window.Callback.class}, handler);
            activity.getWindow().setCallback(currentCallback);

        } catch (Exception ignored) {
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        try {
            // Uses the same filter as creation, so teardown runs only for the entry activity.
            if (TextUtils.isEmpty(activityClassName) || !activity.getClass().getName().equals(activityClassName) || !activity.getPackageName().equals(packageName)) {
                return;
            }
            OppoSdk.destroy();
            MobAdManager.getInstance().exit(activity);
        } catch (Exception ignored) {
        }
    }
}
