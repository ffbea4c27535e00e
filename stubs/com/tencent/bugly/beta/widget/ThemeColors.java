package com.tencent.bugly.beta.widget;

/**
 * Stand-in for the upgrade module's colours, as "#RRGGBB" text.
 */
public class ThemeColors {

    public static final ThemeColors instance = new ThemeColors();

    public String titleTextColor = "#273238";
    public String cancelTextColor = "#757575";
}
