/*
 * Stand-in for the Sphero SDK's connection view: one button per robot the provider knows, with
 * its name on it. A tap connects to that robot and tells the listener, on the UI thread.
 */
package orbotix.view.connection;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import orbotix.robot.base.Robot;
import orbotix.robot.base.RobotProvider;

public class SpheroConnectionView extends LinearLayout {
    public interface OnRobotConnectionEventListener {
        void onRobotConnected(Robot robot);

        void onNonePaired();

        void onRobotConnectionFailed(Robot robot);

        void onBluetoothNotEnabled();
    }

    private OnRobotConnectionEventListener mListener;

    public SpheroConnectionView(Context context) {
        this(context, null);
    }

    public SpheroConnectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnRobotConnectionEventListener(OnRobotConnectionEventListener listener) {
        mListener = listener;
    }

    public void showSpheros() {
        removeAllViews();
        for (final Robot robot : RobotProvider.getDefaultProvider().getRobots()) {
            Button button = new Button(getContext());
            button.setText(robot.getName());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    connect(robot);
                }
            });
            addView(button);
        }
    }

    private void connect(Robot robot) {
        RobotProvider provider = RobotProvider.getDefaultProvider();
        if (!provider.isAdapterEnabled()) {
            mListener.onBluetoothNotEnabled();
        } else if (provider.connect(getContext(), robot)) {
            mListener.onRobotConnected(robot);
        } else {
            mListener.onRobotConnectionFailed(robot);
        }
    }
}
