/*
 * Stand-in for the cocos2d-x engine's activity (the engine and its GL renderer are not rebuilt):
 * an Activity that loads the game's native library and runs GL-thread work in order on one
 * thread of its own.
 */
package org.cocos2dx.lib;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {
    static {
        System.loadLibrary("cocos2dcpp");
    }

    private static final ExecutorService sGLThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "GLThread");
        thread.setDaemon(true);
        return thread;
    });

    public void runOnGLThread(Runnable runnable) {
        // cocos2d-x queues this on its GLSurfaceView render thread; this stub uses sGLThread.
        sGLThread.execute(runnable);
    }
}
