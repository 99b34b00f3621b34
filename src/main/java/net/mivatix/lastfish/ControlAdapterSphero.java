package net.mivatix.lastfish;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import orbotix.robot.base.BackLEDOutputCommand;
import orbotix.robot.base.DeviceAsyncData;
import orbotix.robot.base.DeviceMessenger;
import orbotix.robot.base.DeviceSensorsAsyncData;
import orbotix.robot.base.RGBLEDOutputCommand;
import orbotix.robot.base.Robot;
import orbotix.robot.base.RobotProvider;
import orbotix.robot.base.RobotProvider.OnRobotDisconnectedListener;
import orbotix.robot.base.SetDataStreamingCommand;
import orbotix.robot.base.StabilizationCommand;
import orbotix.robot.sensor.DeviceSensorsData;
import orbotix.view.connection.SpheroConnectionView;
import orbotix.view.connection.SpheroConnectionView.OnRobotConnectionEventListener;

/**
 * `ControlAdapterSphero` holds all of the types and methods necessary to
 * bootstrap the Sphero controller.
 */
public class ControlAdapterSphero {
    // MARK: Constants.
    /** Log tag, used for filtering messages in Logcat. */
    final static String TAG = "ControlAdapterSphero";
    
    /** Status value passed to native code: Not streaming data from Sphero. */
	private static final int kControlAdapterStatusOff = 0;
    
    /** Status value passed to native code: Connecting to Sphero. */
	private static final int kControlAdapterStatusConnecting = 1;
    
    /** Status value passed to native code: Streaming data from Sphero. */
	private static final int kControlAdapterStatusOn = 2;
    
	private static final float kControlSpheroBrightnessDelayMin = (float)(140.0 / 1000);
	/**
	 * About one step of the 0–255 LED scale (1/255 ≈ 0.0039). Smaller brightness changes are not
	 * sent.
	 */
	private static final float kControlSpheroBrightnessDeltaMin = 0.0039f;
	private static final float kControlSpheroBrightnessDefault = 0.741695f;
    
    /** Static reference the singleton instance of `ControlAdapterSphero`. */
	private static ControlAdapterSphero mControlAdapterSphero = null;
    
    // MARK: Instance Variables.
    
    /** View that displays a list of detected Sphero controllers. */
    private SpheroConnectionView mSpheroConnectionView;
    
    /**
     * Reference to current connected robot. If `null`, no connection is
     * active.
     */
	private Robot mRobot;
    
    /**
     * Set to true in `ControlAdapterSphero.onPause` if there was an active
     * `Robot` instance, which has been stopped. We do this so we can check this
     * state in `ControlAdapterSphero.onResume` and bootstrap the Bluetooth
     * connection again if necessary.
     */
	private boolean isPausingSphero = false;
    
    /** Timestamp of last setSpheroBrightness() call */
	private double m_fSpheroBrightnessTime;
    
    /** Last brightness value sent to Sphero */
	private float m_fSpheroBrightnessLast;
    
    /** Runs onSpheroConnected one second after a robot connects. */
	private final Handler mConnectedHandler = new Handler();
    
    /**
     * Get singleton instance, suitable for storing by the `AppActivity`
     * instance.
     * @return A static strong reference to an instance of `ControlAdapterSphero`
     */
    public static ControlAdapterSphero getInstance() {
		// Created lazily on first call. Every call in this file runs on the UI thread.
		if (mControlAdapterSphero == null) {
			mControlAdapterSphero = new ControlAdapterSphero();
		}
		
		return mControlAdapterSphero;
	}
     
    /** Perform GUI initialization tasks. */
    public void onCreate() {
        // Needs AppActivity.getInstance() already set. The picker starts hidden and is shown only
        // when robots are found.
        ViewGroup contentView = (ViewGroup)AppActivity.getInstance().findViewById(android.R.id.content);
        mSpheroConnectionView = new SpheroConnectionView(AppActivity.getInstance());
        mSpheroConnectionView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mSpheroConnectionView.setBackgroundColor(Color.WHITE);
        mSpheroConnectionView.setVisibility(View.GONE);
        
        contentView.addView(mSpheroConnectionView);
    }
    
    /** Handle a pause event by suspending the current controller session. */
    public void onPause() {
        // The pause is flagged only when a robot was connected, so onResume reconnects only
        // sessions that were active.
        if (mRobot != null) {
            this.isPausingSphero = true;
            stopSpheroConnection();
        }
    }
    
    /**
     * Handle an unpause event by check if the controller was suspended by
     * `ControlAdapterSphero.onPause`. If it was, attempt to restart the
     * session.
     */
    public void onResume() {
        // The flag is cleared first so the reconnect runs once. It is posted 100 ms later on this
        // thread's looper, not run inline.
        if (this.isPausingSphero == true) {
            this.isPausingSphero = false;
            
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startSpheroConnection();
                }
            }, 100);
        }
    }
    
    /**
     * Handle a stop event similar to how `ControlAdapterSphero.onPause` is
     * handled.
     */
    public void onStop() {
        // After onPause has stopped the session, mRobot is already null, so this usually does
        // nothing.
        if (mRobot != null) {
            this.isPausingSphero = true;
            stopSpheroConnection();
        }
    }
    
    /**
     * Look for robots and let the user connect to one.
     */
    @SuppressWarnings("deprecation")
	public void startSpheroConnection() {
        // Any exception during discovery is logged and dropped. The status sent to native code
        // stays as it was.
        try {
            if (RobotProvider.getDefaultProvider() != null) {
                if (RobotProvider.getDefaultProvider().isAdapterEnabled()) {
                    // Start looking for robots.
                    RobotProvider.getDefaultProvider().findRobots();
                }
                
                ArrayList<Robot> foundRobots = RobotProvider.getDefaultProvider().getRobots();
                
                // With no robots listed, no picker is shown, no listeners are set and no status is
                // sent.
                if (foundRobots.size() > 0) {
                    mSpheroConnectionView.setVisibility(View.VISIBLE);
                    mSpheroConnectionView.showSpheros();
                    mSpheroConnectionView.setOnRobotConnectionEventListener(new OnRobotConnectionEventListener() {
                        @Override
                        public void onRobotConnected(Robot robot) {
                            mRobot = robot;
                            mSpheroConnectionView.setVisibility(View.GONE);
                            // Native code sees Connecting at once, then On about 1000 ms later
                            // from onSpheroConnected, unless the session stops before that.
                            onSpheroStatusChanged(kControlAdapterStatusConnecting);
                            mConnectedHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onSpheroConnected();
                                }
                            }, 1000);
                        }
                        
                        @Override
                        public void onNonePaired() {}
                        
                        @Override
                        public void onRobotConnectionFailed(Robot robot) {
                            onSpheroStatusChanged(kControlAdapterStatusOff);
                        }
                        
                        @Override
                        public void onBluetoothNotEnabled() {}
                    });
                    RobotProvider.getDefaultProvider().setOnRobotDisconnectedListener(new OnRobotDisconnectedListener() {
                        @Override
                        public void onRobotDisconnected(Robot robot) {
                            onSpheroDisconnected();
                        }
                    });
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception: " + e.toString());
        }
    }
    
    /** On robot connected */
    public void onSpheroConnected() {
        // Stabilization goes off on connect and back on in stopSpheroConnection.
        StabilizationCommand.sendCommand(mRobot, false);
        RGBLEDOutputCommand.sendCommand(mRobot, 189, 189, 189);
        BackLEDOutputCommand.sendCommand(mRobot, 1);
        // Time 0 lets the next brightness call pass the delay check. Last -1 is at least 1.0 away
        // from any value in [0, 1], so that call is always sent.
        m_fSpheroBrightnessTime = 0;
        m_fSpheroBrightnessLast = -1;
        onSpheroStatusChanged(kControlAdapterStatusOn);
    }
    
    /** On robot disconnected */
    public void onSpheroDisconnected() {
        // A disconnect arriving after stopSpheroConnection finds mRobot null and shows nothing.
        if (mRobot != null) {
            AlertDialog alertDialog = new AlertDialog.Builder(AppActivity.getInstance()).create();
            alertDialog.setTitle("Sphero Offline");
            alertDialog.setMessage("Last Fish control will fallback to the device accelerometer.");
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
            
            // Stopping sends Off, since no pause is flagged, before native code is told to fall
            // back.
            stopSpheroConnection();
            fallbackToAccelerometer();
        }
    }
    
    /** Disconnect from the Sphero */
    public void stopSpheroConnection() {
        // cancel the robot set-up posted on connect, if it has not run yet
        mConnectedHandler.removeCallbacksAndMessages(null);
        
        // hide connection view
        mSpheroConnectionView.setVisibility(View.GONE);
        
        // disable streaming for the connected robot
        disableSpheroStreaming();

        // disconnect from the robot
        if (mRobot != null) {
            // LEDs and stabilization are reset while the robot reference is still valid. mRobot is
            // cleared before the provider disconnects.
            StabilizationCommand.sendCommand(mRobot, true);
            RGBLEDOutputCommand.sendCommand(mRobot, 0, 0, 255);
            BackLEDOutputCommand.sendCommand(mRobot, 0);
            mRobot = null;
            RobotProvider.getDefaultProvider().disconnectControlledRobots();
        }
        
        // update status if we're not pausing
        if (isPausingSphero == false) {
            // During pause or stop, native code is not told Off. onResume reconnects instead.
            onSpheroStatusChanged(kControlAdapterStatusOff);
        }
    }
    
    /** Enable streaming for the connected robot */
    public void enableSpheroStreaming() {
        if (mRobot != null) {
            SetDataStreamingCommand.sendCommand(mRobot,
                                                20,
                                                1,
                                                57344L,
                                                0);
            // The listener is added only after the streaming command is sent, and only while a
            // robot is connected.
            DeviceMessenger.getInstance().addAsyncDataListener(mRobot, mDataListener);
        }
    }
    
    /** Disabling streaming for the connected robot */
    public void disableSpheroStreaming() {
        if (mRobot != null)
        {
            DeviceMessenger.getInstance().removeAsyncDataListener(mRobot, mDataListener);
        }
    }
    
    /**
     * Set brightness of LED on connected robot
     * @param brightness A floating-point value ranging from `0.0` to `1.0`,
     *      where `0.0` is the darkest, and `1.0` is the brightest.
     */
    public void setSpheroBrightness(float brightness) {
        // check if sufficient delay has passed
        double currentMillisecond = System.currentTimeMillis();
        // Calls within 140 ms of the last sent value are dropped, not deferred, so a final value
        // inside that window is lost.
        double delay = currentMillisecond - m_fSpheroBrightnessTime;
        if (delay < 140.0) {
            return;
        }

        // check if brightness has changed enough
        brightness = Math.min(Math.max(0.0f, brightness), 1.0f);
        double delta = Math.abs(m_fSpheroBrightnessLast - brightness);
        if (delta < kControlSpheroBrightnessDeltaMin) {
            return;
        }
        // Time and last value change only when a command is actually sent.
        m_fSpheroBrightnessTime = currentMillisecond;
        m_fSpheroBrightnessLast = brightness;
        
        // Truncates: 0.5 gives 127 and 1.0 gives 255.
        int value = (int)(255 * brightness);
        RGBLEDOutputCommand.sendCommand(mRobot, value, value, value);
    }
    
    /**
     * Instruct the game to fall back to controlling the main character with
     * the device's accelerometer.
     */
    public void fallbackToAccelerometer() {
        // Native code is called only on the GL thread, never from the UI or data-listener thread.
        AppActivity.getInstance().runOnGLThread(new Runnable() {
            public void run() {
                nativeFallbackToAccelerometer();
            }
        });
    }
    
    /**
     * Propagate a "Sphero status updated" event to native code on the GL
     * thread.
     * @param status One of the following integers: `kControlAdapterStatusOff`,
     *      `kControlAdapterStatusConnecting`,
     *      `kControlAdapterStatusOn`.
     */
    public void onSpheroStatusChanged(final int status) {
        AppActivity.getInstance().runOnGLThread(new Runnable() {
            public void run() {
                nativeOnSpheroStatusChanged(status);
            }
        });
    }
    
    // MARK: - Data Listener.
	private final DeviceMessenger.AsyncDataListener mDataListener = new DeviceMessenger.AsyncDataListener() {
    	@Override
    	public void onDataReceived(DeviceAsyncData data) {
    		if (data instanceof DeviceSensorsAsyncData) {
    			DeviceSensorsAsyncData dataStreaming = (DeviceSensorsAsyncData)data;
    			// Only the first sample of each async packet is used.
    			DeviceSensorsData sensorData = dataStreaming.getAsyncData().get(0);
    			final float x = (float)sensorData.getAccelerometerData().getFilteredAcceleration().x;
    			final float y = (float)sensorData.getAccelerometerData().getFilteredAcceleration().y;
    			handleSpheroStreaming(x, y);
    		}
    	}
    };
    
    /**
     * Handle accelerometer data streaming from the connected robot
     * @param x `x` component of the robot's filtered acceleration.
     * @param y `y` component of the robot's filtered acceleration.
     */
    public void handleSpheroStreaming(final float x, final float y) {
        AppActivity.getInstance().runOnGLThread(new Runnable() {
            public void run() {
                nativeHandleSpheroStreaming(x, y);
            }
        });
    }
    
    /**
     * Static entry points hop to the UI thread because they touch views and create Handlers bound
     * to that thread's looper.
     */
    public static void setActive(final boolean active) {
        AppActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                if (active) {
                    ControlAdapterSphero.getInstance().startSpheroConnection();
                } else {
                    ControlAdapterSphero.getInstance().stopSpheroConnection();
                }
            }
        });
    }
    
    public static void setStreaming(final boolean streaming) {
        AppActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                if (streaming) {
                    ControlAdapterSphero.getInstance().enableSpheroStreaming();
                } else {
                    ControlAdapterSphero.getInstance().disableSpheroStreaming();
                }
            }
        });
    }
    
    /**
     * Change the brightness of the LED on the connected Sphero.
     * @param brightness A floating-point value ranging from `0.0` to `1.0`,
     *      where `0.0` is the darkest, and `1.0` is the brightest.
     */
    public static void setBrightness(final float brightness) {
        AppActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                ControlAdapterSphero.getInstance().setSpheroBrightness(brightness);
            }
        });
    }
    
    // MARK: - Native Functions Stubs.
	private static native void nativeFallbackToAccelerometer();
	private static native void nativeOnSpheroStatusChanged(int status);
	private static native void nativeHandleSpheroStreaming(float x, float y);
}
