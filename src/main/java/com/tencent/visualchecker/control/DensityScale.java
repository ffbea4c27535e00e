/*
 * Singleton that scales a size by the ratio of the device's density to a reference density, which
 * it looks up by the current screen width in pixels; widths not in the table leave values
 * unchanged.
 */
package com.tencent.visualchecker.control;

import com.tencent.visualchecker.App;
import com.tencent.visualchecker.util.DeviceInfo;

import java.util.HashMap;

public class DensityScale {

    /**
     * Maps a screen width in pixels to the density used as reference for that width; 360 and 320
     * both map to 1.0.
     */
    private HashMap<Integer, Double> scaleTable = new HashMap<>();

    private DensityScale() {
        // 基准尺寸分辨率
        scaleTable.put(2160, 6.0);
        scaleTable.put(1440, 4.0);
        scaleTable.put(1080, 3.0);
        scaleTable.put(720, 2.0);
        scaleTable.put(480, 1.5);
        scaleTable.put(360, 1.0);
        scaleTable.put(320, 1.0);
    }

    public final static DensityScale getInstance() {
        return DensityScaleHolder.instance;
    }

    /**
     * Example: width 1080 at density 2.75 gives 2.75 / 3.0 ≈ 0.917, while width 1000, not a key,
     * gives 1.
     */
    public double getScaleFactor(int width) {
        if(!scaleTable.containsKey(width))
            return 1;
        double currD = DeviceInfo.getDensity(App.getAppContext());
        return currD / scaleTable.get(width);
    }

    /**
     * Values of zero or less give 0; the product is truncated toward zero by the cast.
     */
    public int scaleValue(int value) {
        if(value <= 0)
            return 0;
        double factor = getScaleFactor(DeviceInfo.getScreenWidth(App.getAppContext()));
        // The screen width is the table key, so on a 720 px screen at density 1.5 scaleValue(1000)
        // gives 750.
        return (int)(value * factor);
    }

    // 内部类
    private static class DensityScaleHolder {
        private static final DensityScale instance = new DensityScale();
    }
}
