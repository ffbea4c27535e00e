package com.tencent.visualchecker.util;

import android.os.Build;

import java.util.Arrays;
import java.util.List;

/**
 * Overlay permission facts that the system's own checks do not give.
 */
public class PermissionUtil {

    /**
     * ROMs that keep a floating-window switch of their own, off by default.
     */
    private static final List<String> RESTRICTING_ROMS =
            Arrays.asList("xiaomi", "meizu", "huawei", "oppo", "vivo");

    /**
     * True where the ROM enforces the overlay app op; elsewhere the op is not enforced and any
     * answer to it counts as allowed.
     */
    public static boolean isAppOpsRestricted() {
        return RESTRICTING_ROMS.contains(String.valueOf(Build.MANUFACTURER).toLowerCase());
    }

    /**
     * True where the ROM restricts overlays but the system has no way to ask (no app ops before
     * 4.4), so the overlay has to be taken as denied.
     */
    public static boolean isOverlayDenied() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && isAppOpsRestricted();
    }
}
