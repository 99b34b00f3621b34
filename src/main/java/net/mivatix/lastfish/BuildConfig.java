package net.mivatix.lastfish;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
