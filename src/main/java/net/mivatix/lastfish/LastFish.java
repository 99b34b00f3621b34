/*
 * Cocos2d-x activity that links a Sphero robot to the native game. Static fields hold the
 * activity, robot and connection view, shared with the listener classes. Connecting, connect
 * callbacks, streaming and stopSpheroConnection move the status through Offline, Connecting,
 * Connected and Streaming, and each change is passed to native code on the GL thread. Streaming
 * forwards filtered accelerometer X and Y to native code. Brightness calls map 0–1 to grey LED
 * levels, limited by elapsed time and by size of change. Pause and stop drop the link without
 * reporting Offline, and resume reconnects.
 */
package net.mivatix.lastfish;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import orbotix.robot.base.BackLEDOutputCommand;
import orbotix.robot.base.DeviceAsyncData;
import orbotix.robot.base.DeviceMessenger;
import orbotix.robot.base.DeviceSensorsAsyncData;
import orbotix.robot.base.RGBLEDOutputCommand;
import orbotix.robot.base.Robot;
import orbotix.robot.base.RobotProvider;
import orbotix.robot.base.SetDataStreamingCommand;
import orbotix.robot.base.StabilizationCommand;
import orbotix.robot.sensor.DeviceSensorsData;
import orbotix.view.connection.SpheroConnectionView;

import org.cocos2dx.lib.Cocos2dxActivity;

public class LastFish extends Cocos2dxActivity {
	
	// Native C++ functions
	private static native void nativeOnSpheroStatusChanged(int _nStatus);
	/**
	 * Implemented in the cocos2dcpp library loaded below, and called only from runnables posted
	 * with runOnGLThread.
	 */
	private static native void nativeHandleSpheroStreaming(float _fX, float _fY);
	
	// Native C++ status container
	static final int kControlSpheroStatusOffline = 0;
	static final int kControlSpheroStatusConnecting = 1;
	private static final int kControlSpheroStatusConnected = 2;
	private static final int kControlSpheroStatusStreaming = 3;
	
	// Activity
	public static LastFish mActivity = null;
	
	// Cocos2d loader
	static {
		// Runs when the class is first initialised, so the native methods above are bound before
		// any call reaches them.
		System.loadLibrary("cocos2dcpp");
	}
	
	// Sphero
	static Robot mRobot;
	static SpheroConnectionView mSpheroConnectionView;
	/** Runs ConnectedRunnable one second after a robot connects. */
	static final Handler mConnectedHandler = new Handler(Looper.getMainLooper());

	/**
	 * Set when pause or stop drops a live link. It suppresses the Connected and Offline reports
	 * during that teardown and makes onResume reconnect once.
	 */
	private static boolean isPausingSphero = false;
	
	// Handle startup
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Volume keys control the music stream.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Keep the screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Set up activity reference
		mActivity = this;
		
		// Sphero code
		ViewGroup contentView = ( ViewGroup)findViewById( android.R.id.content );
		LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Adds the Sphero connection layout to the Cocos2d-x content, so ConnectionStarter and
		// stopSpheroConnection can find it by id.
		layoutInflater.inflate(R.layout.sphero_connection_view, contentView);
	}
	
	// Handle pause
	@Override
	protected void onPause() {
		super.onPause();
		// Only a connected robot is torn down, and the flag marks the teardown as a pause.
		if (mRobot != null) {
			isPausingSphero = true;
			stopSpheroConnection();
		}
	}
	
	// Handle resume
	@Override
	protected void onResume() {
		super.onResume();
		if (isPausingSphero) {
			isPausingSphero = false;
			// A Handler created here is bound to the UI thread, and the 100 ms delay makes the
			// reconnect run after onResume returns.
			Handler h = new Handler();
	        h.postDelayed(new Runnable(){
	            public void run(){
	                startSpheroConnection();
	            }
	        }, 100);
		}
	}
	
	// Handle stop
	@Override
	public void onStop() {
		super.onStop();
		// Called on the UI thread, runOnUiThread runs teardown at once and clears mRobot, so after
		// onPause this check is normally false.
		if (mRobot != null) {
			isPausingSphero = true;
			stopSpheroConnection();
		}
	}
	
	// Reset save data
	public static void resetProgress() {
		SharedPreferences _prefs = mActivity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor _editor = _prefs.edit();
		_editor.clear();
		_editor.commit();
	}
	
	// -----------------------------
	// SPHERO CODE
	// -----------------------------
	
	public static void startSpheroConnection() {
		 // ConnectionStarter touches views, so it is posted to the UI thread whichever thread
		 // calls this.
		 mActivity.runOnUiThread(new ConnectionStarter());
	}
	
	public static void onSpheroConnected() {
		// Runs one second after connect, through ConnectedRunnable. The main LED is set to grey
		// 189, which is 255 × 0.741695 truncated, matching kControlSpheroBrightnessDefault.
		// Brightness state is reset: a last value of -1 is at least 1 away from any clamped value,
		// so the next setSpheroBrightness call always sends.
		StabilizationCommand.sendCommand(mRobot, false);
        RGBLEDOutputCommand.sendCommand(mRobot, 189, 189, 189);
        BackLEDOutputCommand.sendCommand(mRobot, 1.0f);
        m_fSpheroBrightnessDelay = 0.0f;
        m_fSpheroBrightnessLast = -1;
        mActivity.onSpheroStatusChanged(kControlSpheroStatusConnected);
	}
	
	public static void onSpheroDisconnected() {
		// stopSpheroConnection clears mRobot before it disconnects, so a disconnect it causes
		// finds null here and shows no dialog.
		if (mRobot != null) {
			AlertDialog _alert = new AlertDialog.Builder(mActivity).create();
			_alert.setTitle("Sphero Offline");
			_alert.setMessage("Last Fish control will fallback to the device accelerometer.");
			_alert.setButton("Okay", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    }
			});
			_alert.show();
			
			stopSpheroConnection();
		}
	}
	
	public static void stopSpheroConnection() {
		mActivity.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	// Cancel the robot set-up posted on connect, if it has not run yet
	        	mConnectedHandler.removeCallbacksAndMessages(null);
	        	
	        	// Hide the connection view
	        	mSpheroConnectionView = (SpheroConnectionView) mActivity.findViewById(R.id.sphero_connection_view);
	    		// Looked up again because the static field is unset if the view was never shown.
	    		mSpheroConnectionView.setVisibility(View.GONE);
	    		
	    		// Disable streaming
	    		disableSpheroStreaming();
	    		
	    		// Disconnect the robot
	    		if (mRobot != null) {
	    			StabilizationCommand.sendCommand(mRobot, true);
	    			RGBLEDOutputCommand.sendCommand(mRobot, 0, 0, 255);
	    	        BackLEDOutputCommand.sendCommand(mRobot, 0.0f);
	    	        // Cleared before the disconnect call, which keeps onSpheroDisconnected from
	    	        // alerting for this disconnect.
	    	        mRobot = null;
		    		RobotProvider.getDefaultProvider().disconnectControlledRobots();
	    		}
	    		
	    		// Notify the native game that the Sphero has disconnected
	    		if (!isPausingSphero) {
					mActivity.onSpheroStatusChanged(kControlSpheroStatusOffline);
				}
	        }
	    });
	}
	
	public static void enableSpheroStreaming() {
		// Filtered accelerometer X and Y
		SetDataStreamingCommand.sendCommand(mRobot, 20, 1, 49152L, 0);
		// Samples reach mDataListener, which forwards X and Y to native code.
		DeviceMessenger.getInstance().addAsyncDataListener( mRobot, mDataListener );
		mActivity.onSpheroStatusChanged(kControlSpheroStatusStreaming);
	}
	
	public static void disableSpheroStreaming() {
		// Runs in every teardown, even when streaming never started. It reports Connected unless
		// pausing, and stopSpheroConnection then reports Offline.
		DeviceMessenger.getInstance().removeAsyncDataListener(mRobot, mDataListener);
		if (!isPausingSphero) {
			mActivity.onSpheroStatusChanged(kControlSpheroStatusConnected);
		}
	}
	
	// Sphero brightness control
	private static final float kControlSpheroBrightnessDefault	= 0.741695f;
	private static final float kControlSpheroBrightnessDelayMin = 0.14f;
	/**
	 * A change of about one LED step out of 255.
	 */
	private static final float kControlSpheroBrightnessDeltaMin = 0.0039f;
	private static float m_fSpheroBrightnessDelay;
	private static float m_fSpheroBrightnessLast;
	public static void setSpheroBrightness(float _fBrightness) {
		// Clamp brightness and make sure it is different enough to apply
		_fBrightness = Math.min(Math.max(0, _fBrightness), 1);
		// Example: last 0.5 and new 0.502 differ by 0.002, below 0.0039, so nothing is sent.
		if (Math.abs(m_fSpheroBrightnessLast - _fBrightness) < kControlSpheroBrightnessDeltaMin) { return; }
		
		// Update
		m_fSpheroBrightnessDelay = 0;
		m_fSpheroBrightnessLast = _fBrightness;
		// Truncates, so 0.5 gives 127.
		int _nBrightness = (int)(255 * _fBrightness);
		RGBLEDOutputCommand.sendCommand(mRobot, _nBrightness, _nBrightness, _nBrightness);
	}
	public static void setSpheroBrightness(float _fBrightness, float _fDelta) {
		// Delta accumulates until it reaches 0.14. It is reset only when a value is actually sent,
		// so after a skipped small change every later call retries. Example: three deltas of 0.05
		// reach 0.15.
		m_fSpheroBrightnessDelay += _fDelta;
		if (m_fSpheroBrightnessDelay >= kControlSpheroBrightnessDelayMin) {
			setSpheroBrightness(_fBrightness);
		}
	}
	
	// Sphero streaming
	private static final DeviceMessenger.AsyncDataListener mDataListener = new DeviceMessenger.AsyncDataListener()
    {
        @Override
        public void onDataReceived(DeviceAsyncData _asyncData)
        {
            // Make sure we're accessing the right data format
            if (_asyncData instanceof DeviceSensorsAsyncData) {
                // Grab the accelerometer data
                DeviceSensorsData _dataSensors = ((DeviceSensorsAsyncData) _asyncData).getAsyncData().get(0);
                float _fX = (float)_dataSensors.getAccelerometerData().getFilteredAcceleration().x;
                float _fY = (float)_dataSensors.getAccelerometerData().getFilteredAcceleration().y;
                
                // Send the data to the native game
                mActivity.handleSpheroStreaming(_fX, _fY);
            }
        }
    };
	
	// Handle sphero status changes
	public void onSpheroStatusChanged(final int _nStatus) {
		// Native code is always called on the GL thread, whichever thread reports the status.
		runOnGLThread(new Runnable() {
			public void run() {
				nativeOnSpheroStatusChanged(_nStatus);
			}
		});
	}
	
	// Handle sphero streaming data
	public void handleSpheroStreaming(final float _fX, final float _fY) {
		// Streaming samples take the same route to the GL thread as status changes.
		runOnGLThread(new Runnable() {
			public void run() {
				nativeHandleSpheroStreaming(_fX, _fY);
			}
		});
	}
}
