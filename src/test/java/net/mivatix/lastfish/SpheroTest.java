/*
 * Before each test, bondSpheroAndStart bonds one device named "Sphero-RGB" and the subclass starts
 * its activity; after each test, stop() turns the connection off. Tests drive the app through
 * setActive, setStreaming and setBrightness. They act as the player by tapping the picker's first
 * button and advance time on the main looper's clock. Results are read from the Robot's public
 * fields. Only the offline button text and the streaming mask differ between the two versions.
 */
package net.mivatix.lastfish;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import orbotix.robot.base.Robot;
import orbotix.robot.base.RobotProvider;
import orbotix.view.connection.SpheroConnectionView;

/**
 * The jobs both activity versions share, played as the game, the player and the robot would: each
 * subclass starts its version and makes the game's calls.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SpheroTest {
    /**
     * Text that the offline dialog's positive button must show in this version.
     */
    private final String offlineButton;
    /**
     * Sensor mask that the streaming test expects this version to send.
     */
    private final long streamingMask;
    /**
     * The bonded robot's device, reused to unbond it or to report its dropped link.
     */
    BluetoothDevice device;
    /**
     * Both are set by start(); tests pause and resume the activity through controller and tap
     * buttons on picker.
     */
    ActivityController<? extends Activity> controller;
    SpheroConnectionView picker;

    SpheroTest(String offlineButton, long streamingMask) {
        this.offlineButton = offlineButton;
        this.streamingMask = streamingMask;
    }

    /** Starts the activity and finds its picker. */
    abstract void start();

    /** The game starts or stops the Sphero connection. */
    abstract void setActive(boolean active);

    /** The game turns streaming on or off. */
    abstract void setStreaming(boolean streaming);

    /** The game sets the robot's brightness. */
    abstract void setBrightness(float brightness);

    /** Bluetooth on, with one bonded robot named "Sphero-RGB"; then the activity starts. */
    @Before
    public void bondSpheroAndStart() {
        device = ShadowBluetoothDevice.newInstance("00:06:66:4A:1B:2C");
        // The name must begin with "Sphero" for RobotProvider.findRobots to list the device.
        shadowOf(device).setName("Sphero-RGB");
        setBluetooth(true, device);
        start();
    }

    @After
    public void stop() {
        // Releases any robot the test connected; the provider is a static singleton, so a robot
        // left connected would still be its controlled robot.
        setActive(false);
    }

    static void setBluetooth(boolean enabled, BluetoothDevice... bonded) {
        // With no devices passed, nothing is bonded: findRobots then lists no robots, and
        // RobotProvider.connect fails for any robot already listed.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(enabled);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(bonded)));
    }

    /** Taps the first robot's button on the picker and returns that robot. */
    Robot tap() {
        // Taps the first button, so this assumes the bonded robot is listed first; idling then
        // runs whatever the app posted to the main thread in reply.
        picker.getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
        // This is the same Robot object the button held, because findRobots keeps the robots it
        // already knows.
        return RobotProvider.getDefaultProvider().getRobots().get(0);
    }

    /** Lets the main looper's clock pass. */
    static void pass(long milliseconds) {
        // idleFor runs every main-looper task that falls due within the span, so timed work in the
        // app fires once its delay is reached.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    /** The game connects, the player picks the robot, and a second passes. */
    Robot connect() {
        setActive(true);
        Robot robot = tap();
        // The app's setup lands one second after the tap, as
        // connectShowsPickerAndSetsUpRobotOneSecondAfterTap shows, so the returned robot is ready.
        pass(1000);
        return robot;
    }

    static void assertLed(Robot robot, int red, int green, int blue) {
        // Compares lists so that a failure shows all three channels at once.
        assertEquals(Arrays.asList(red, green, blue), Arrays.asList(robot.red, robot.green, robot.blue));
    }

    @Test
    public void startsWithMusicVolumeScreenOnAndPickerHidden() {
        assertEquals(AudioManager.STREAM_MUSIC, controller.get().getVolumeControlStream());
        assertTrue((controller.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(View.GONE, picker.getVisibility());
    }

    @Test
    public void connectShowsPickerAndSetsUpRobotOneSecondAfterTap() {
        setActive(true);
        assertEquals(View.VISIBLE, picker.getVisibility());
        assertEquals("Sphero-RGB", ((Button) picker.getChildAt(0)).getText().toString());
        Robot robot = tap();
        assertTrue(robot.connected);
        assertEquals(View.GONE, picker.getVisibility());
        pass(999);
        assertTrue(robot.stabilization);
        pass(1);
        // 999 ms leaves stabilization on and one more millisecond turns it off, so the setup falls
        // due exactly 1000 ms after the tap; it sets an LED grey of 189 and a full back LED.
        assertFalse(robot.stabilization);
        assertLed(robot, 189, 189, 189);
        assertEquals(1f, robot.backLED, 0f);
    }

    @Test
    public void stopWithinOneSecondOfTapDropsThatTapsSetup() {
        setActive(true);
        Robot robot = tap();
        pass(500);
        setActive(false);
        setActive(true);
        tap();
        // Trace: tap at 0 ms, stop and restart at 500 ms, tap again at once. At 1000 ms, when the
        // first tap's setup would have run, stabilization is still on; at 1500 ms the second tap's
        // setup runs on the same Robot.
        pass(500);
        assertTrue(robot.stabilization);
        pass(500);
        assertFalse(robot.stabilization);
    }

    @Test
    public void noDiscoveryWithBluetoothOffAndNoPickerWithoutRobots() {
        // First Bluetooth is on with nothing bonded, then the robot is bonded with Bluetooth off;
        // the picker must stay hidden in both cases.
        setBluetooth(true);
        setActive(true);
        assertEquals(View.GONE, picker.getVisibility());
        setBluetooth(false, device);
        setActive(true);
        assertEquals(View.GONE, picker.getVisibility());
    }

    @Test
    public void failedConnectionSetsNothingUp() {
        setActive(true);
        // Unbonding after the picker is filled makes RobotProvider.connect return false. A full
        // second later the robot is still unconnected with stabilization on, and the picker is
        // still shown.
        setBluetooth(true);
        Robot robot = tap();
        pass(1000);
        assertFalse(robot.connected);
        assertTrue(robot.stabilization);
        assertEquals(View.VISIBLE, picker.getVisibility());
    }

    @Test
    public void streamingHandsSamplesToListenerUntilTurnedOff() {
        Robot robot = connect();
        setStreaming(true);
        // Expected settings: divisor 20, one frame per packet, this version's mask, and packet
        // count 0.
        assertEquals(20, robot.streamingDivisor);
        assertEquals(1, robot.streamingPacketFrames);
        assertEquals(streamingMask, robot.streamingMask);
        assertEquals(0, robot.streamingPacketCount);
        // sample returns how many listeners received the sample, so 1 means the app registered
        // exactly one listener; after streaming is turned off, the sample must reach none.
        assertEquals(1, robot.sample(0.25, -0.5));
        setStreaming(false);
        assertEquals(0, robot.sample(0.25, -0.5));
    }

    @Test
    public void brightnessSetsTruncatedGrey() {
        Robot robot = connect();
        setBrightness(0.5f);
        // 0.5 × 255 = 127.5, which truncates to 127.
        assertLed(robot, 127, 127, 127);
    }

    @Test
    public void stopHidesPickerAndResetsAndReleasesRobotWithoutDialog() {
        setActive(true);
        setActive(false);
        assertEquals(View.GONE, picker.getVisibility());
        Robot robot = connect();
        setStreaming(true);
        setActive(false);
        // After a stop, the robot is back in its reset state: stabilization on, LED blue, back LED
        // off, disconnected and not streaming, with no offline dialog shown.
        assertTrue(robot.stabilization);
        assertLed(robot, 0, 0, 255);
        assertEquals(0f, robot.backLED, 0f);
        assertFalse(robot.connected);
        assertEquals(0, robot.sample(0.25, -0.5));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void droppedLinkShowsOfflineDialogAndStops() {
        Robot robot = connect();
        // RobotProvider's receiver matches this device against its controlled robot and reports
        // the disconnect; idling delivers the broadcast first.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Sphero Offline", shadowOf(dialog).getTitle().toString());
        assertEquals(offlineButton, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertFalse(robot.connected);
        assertLed(robot, 0, 0, 255);
    }

    @Test
    public void pauseStopsRobotAndResumeReconnectsAfter100Milliseconds() {
        Robot robot = connect();
        controller.pause();
        // Pausing disconnects the robot and turns its LED blue. Resuming reopens the picker
        // exactly 100 ms later, since 99 ms is not enough.
        assertFalse(robot.connected);
        assertLed(robot, 0, 0, 255);
        controller.resume();
        pass(99);
        assertEquals(View.GONE, picker.getVisibility());
        pass(1);
        assertEquals(View.VISIBLE, picker.getVisibility());
    }

    @Test
    public void pauseWithoutRobotDoesNothing() {
        // With no robot connected, resuming must not reopen the picker, even after 100 ms.
        controller.pause().resume();
        pass(100);
        assertEquals(View.GONE, picker.getVisibility());
    }
}
