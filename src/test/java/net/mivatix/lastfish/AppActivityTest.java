/*
 * Runs the shared SpheroTest cases against AppActivity, started the way the launcher starts it,
 * with the game's calls going to ControlAdapterSphero's static methods. The super constructor
 * passes "OK" as the offline dialog's button text and the streaming mask this version must send.
 * The tests here check the launch intent, and that brightness is clamped, spaced out in time and
 * skips small changes.
 */
package net.mivatix.lastfish;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import orbotix.robot.base.Robot;
import orbotix.view.connection.SpheroConnectionView;

public class AppActivityTest extends SpheroTest {
    public AppActivityTest() {
        super("OK", 57344L);
    }

    /** Starts the activity that the launcher starts. */
    @Override
    void start() {
        Context context = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(AppActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // The picker is taken as the last child of the content frame, so this relies on
        // AppActivity adding the connection view after its other content.
        picker = (SpheroConnectionView) content.getChildAt(content.getChildCount() - 1);
    }

    @Override
    void setActive(boolean active) {
        ControlAdapterSphero.setActive(active);
    }

    @Override
    void setStreaming(boolean streaming) {
        ControlAdapterSphero.setStreaming(streaming);
    }

    @Override
    void setBrightness(float brightness) {
        ControlAdapterSphero.setBrightness(brightness);
    }

    @Test
    public void startsFromLauncher() {
        // The launch intent resolved in start() must name AppActivity, which makes it the
        // launcher's activity.
        assertEquals(AppActivity.class.getName(), controller.getIntent().getComponent().getClassName());
    }

    @Test
    public void brightnessIsClampedSpacedAndSkipsSmallChanges() throws InterruptedException {
        Robot robot = connect();
        ControlAdapterSphero.setBrightness(2f);
        assertLed(robot, 255, 255, 255);
        // Thread.sleep waits on the wall clock; it does not advance the main looper's clock the
        // way pass() does.
        Thread.sleep(70);
        ControlAdapterSphero.setBrightness(0.2f);
        // Expected: the 0.2 request, 70 ms after the first, leaves 255 on the robot, while the -1
        // request, 150 ms after the first, arrives as 0.
        assertLed(robot, 255, 255, 255);
        Thread.sleep(80);
        ControlAdapterSphero.setBrightness(-1f);
        assertLed(robot, 0, 0, 0);
        Thread.sleep(150);
        ControlAdapterSphero.setBrightness(0.003f);
        assertLed(robot, 0, 0, 0);
        ControlAdapterSphero.setBrightness(0.004f);
        // 0.004 × 255 ≈ 1.02 truncates to 1, while 0.003 gives 0.765, which truncates to 0.
        assertLed(robot, 1, 1, 1);
    }
}
