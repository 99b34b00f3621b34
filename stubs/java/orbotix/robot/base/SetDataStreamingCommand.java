/*
 * Stand-in for the Sphero SDK's data streaming command: what the robot streams, and how often.
 * The robot keeps what it is told; a null robot gets nothing.
 */
package orbotix.robot.base;

public class SetDataStreamingCommand {
    public static void sendCommand(Robot robot, int divisor, int packetFrames, long mask, int packetCount) {
        if (robot != null) {
            robot.streamingDivisor = divisor;
            robot.streamingPacketFrames = packetFrames;
            robot.streamingMask = mask;
            robot.streamingPacketCount = packetCount;
        }
    }
}
