/*
 * Runs the shared SpheroTest cases against LastFish, started by an explicit intent, with each
 * boolean setter mapped onto a pair of LastFish static calls. The tests here cover clamping with
 * no waits between sends. They also cover the two-argument brightness call, which sends only once
 * its second arguments add up to 0.14, and resetProgress, which empties the cocos2d-x preferences
 * file.
 */
package net.mivatix.lastfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import orbotix.robot.base.Robot;

public class LastFishTest extends SpheroTest {
    public LastFishTest() {
        super("Okay", 49152L);
    }

    /** Starts LastFish by an explicit intent. */
    @Override
    void start() {
        controller = Robolectric.buildActivity(LastFish.class,
                new Intent(RuntimeEnvironment.getApplication(), LastFish.class)).setup();
        picker = controller.get().findViewById(R.id.sphero_connection_view);
    }

    @Override
    void setActive(boolean active) {
        if (active) {
            LastFish.startSpheroConnection();
        } else {
            LastFish.stopSpheroConnection();
        }
    }

    @Override
    void setStreaming(boolean streaming) {
        if (streaming) {
            LastFish.enableSpheroStreaming();
        } else {
            LastFish.disableSpheroStreaming();
        }
    }

    @Override
    void setBrightness(float brightness) {
        LastFish.setSpheroBrightness(brightness);
    }

    @Test
    public void brightnessIsClampedAndSkipsSmallChanges() {
        Robot robot = connect();
        LastFish.setSpheroBrightness(2f);
        assertLed(robot, 255, 255, 255);
        LastFish.setSpheroBrightness(-1f);
        assertLed(robot, 0, 0, 0);
        LastFish.setSpheroBrightness(0.003f);
        assertLed(robot, 0, 0, 0);
    }

    @Test
    public void perFrameBrightnessSendsOnce014OfDeltaHasAddedUp() {
        Robot robot = connect();
        // Connecting left the LED at 189, and 0.1 is under 0.14, so nothing is sent and 189 stays.
        LastFish.setSpheroBrightness(0.5f, 0.1f);
        assertLed(robot, 189, 189, 189);
        // 0.1 + 0.05 = 0.15 reaches 0.14, so 0.5 is sent as 127 (127.5 truncated).
        LastFish.setSpheroBrightness(0.5f, 0.05f);
        assertLed(robot, 127, 127, 127);
        // The sum is expected to restart after a send: 0.1 alone is under 0.14, so 1.0 is not sent
        // and 127 stays.
        LastFish.setSpheroBrightness(1f, 0.1f);
        assertLed(robot, 127, 127, 127);
    }

    @Test
    public void resetProgressClearsCocos2dxPreferences() {
        SharedPreferences preferences = controller.get().getSharedPreferences("Cocos2dxPrefsFile", 0);
        // commit writes synchronously, so the level is stored before resetProgress runs.
        preferences.edit().putInt("level", 7).commit();
        LastFish.resetProgress();
        assertTrue(preferences.getAll().isEmpty());
    }
}
