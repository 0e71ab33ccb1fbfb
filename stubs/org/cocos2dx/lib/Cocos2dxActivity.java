// Stand-in for the Cocos engine's activity: the field and the method that GameHelper reaches by
// reflection. There is no GL thread here, so runOnGLThread runs the task at once.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No GL view is created here.
        sContext = this;
        super.onCreate(savedInstanceState);
    }

    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
