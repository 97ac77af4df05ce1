/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity (the engine is not rebuilt here).
 * It keeps only what the game's Java side uses: an Activity with a "GL" thread of its own on which
 * runOnGLThread runs its work, as the engine's renderer thread does, and the game's native library
 * libcocos2dlua.so, loaded in onCreate as the engine loads it. No GL view, no Lua VM.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

public class Cocos2dxActivity extends Activity {

    private static HandlerThread glThread;
    private static Handler glHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            System.loadLibrary("cocos2dlua");
        } catch (UnsatisfiedLinkError e) {
            Log.e("Cocos2dxActivity", "loadLibrary cocos2dlua", e);
        }
        synchronized (Cocos2dxActivity.class) {
            if (glThread == null) {
                glThread = new HandlerThread("GLThread");
                glThread.start();
                glHandler = new Handler(glThread.getLooper());
            }
        }
    }

    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }
}
