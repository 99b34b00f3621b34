/*
 * Stand-in for the Sphero SDK's device messenger: the async data listeners of each robot.
 */
package orbotix.robot.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceMessenger {
    public interface AsyncDataListener {
        void onDataReceived(DeviceAsyncData data);
    }

    private static final DeviceMessenger sInstance = new DeviceMessenger();

    private final Map<Robot, Set<AsyncDataListener>> mListeners = new HashMap<Robot, Set<AsyncDataListener>>();

    public static DeviceMessenger getInstance() {
        return sInstance;
    }

    public void addAsyncDataListener(Robot robot, AsyncDataListener listener) {
        if (robot != null) {
            if (!mListeners.containsKey(robot)) {
                mListeners.put(robot, new LinkedHashSet<AsyncDataListener>());
            }
            mListeners.get(robot).add(listener);
        }
    }

    public void removeAsyncDataListener(Robot robot, AsyncDataListener listener) {
        if (robot != null && mListeners.containsKey(robot)) {
            mListeners.get(robot).remove(listener);
        }
    }

    int post(Robot robot, DeviceAsyncData data) {
        List<AsyncDataListener> listeners = new ArrayList<AsyncDataListener>();
        if (mListeners.containsKey(robot)) {
            listeners.addAll(mListeners.get(robot));
        }
        for (AsyncDataListener listener : listeners) {
            listener.onDataReceived(data);
        }
        return listeners.size();
    }
}
