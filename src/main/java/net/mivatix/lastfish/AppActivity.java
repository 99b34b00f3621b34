/*
 * Hosts the Cocos2d-x game activity, keeps the screen on, makes the volume keys adjust music
 * audio, and forwards create, pause, resume and stop to the Sphero controller singleton.
 */
package net.mivatix.lastfish;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.WindowManager;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    private static AppActivity mActivity = null;
    
    /** The activity instance, for use by static methods. */
    public static AppActivity getInstance() {
        return mActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must be set before the Sphero adapter's onCreate, which looks up this instance to find
        // the content view and attach its connection view.
        mActivity = this;
        ControlAdapterSphero.getInstance().onCreate();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        ControlAdapterSphero.getInstance().onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        ControlAdapterSphero.getInstance().onResume();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        ControlAdapterSphero.getInstance().onStop();
    }
}
