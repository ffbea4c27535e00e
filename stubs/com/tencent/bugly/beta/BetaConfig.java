package com.tencent.bugly.beta;

/**
 * Stand-in for the upgrade module's settings that the upgrade UI reads.
 */
public class BetaConfig {

    /**
     * Whether the upgrade page covers the status bar.
     */
    public static boolean fullScreen = false;
}
