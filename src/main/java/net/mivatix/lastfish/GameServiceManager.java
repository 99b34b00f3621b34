/*
 * Static game-service entry points that do nothing: every availability and can-show check returns
 * false and every start, submit, reset and show call is empty, so callers always see the service
 * as unavailable and not started.
 */
package net.mivatix.lastfish;

public class GameServiceManager {
    public static boolean isAvailable() {
        return false;
    }
    
    public static boolean isStarted() {
        return false;
    }
    
    public static void start() {
        // NOOP
    }
    
    public static void submitAchievement(final String achievementName, final float progress) {
        // NOOP
    }
    
    public static void submitLeaderboard(final String leaderboardName, final int score) {
        // NOOP
    }
    
    public static void reset() {
        // NOOP
    }
    
    public static boolean canShowAchievements() {
        return false;
    }
    
    public static void showAchievements() {
        // NOOP
    }
    
    public static boolean canShowLeaderboard() {
        return false;
    }
    
    public static void showLeaderboard(final String leaderboardName) {
        // NOOP
    }
}
