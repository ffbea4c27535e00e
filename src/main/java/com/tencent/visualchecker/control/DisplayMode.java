/*
 * Process-wide singleton holding the current overlay mode, DOT at start; setMode replaces it and
 * each predicate compares it against one value.
 */
package com.tencent.visualchecker.control;

public class DisplayMode {

    public static enum Mode {
        ADD, VISBLE, PICKER, GRID, GRID_SETTING, CLOSE, DOT;
    }

    private Mode mode = Mode.DOT;

    public static final DisplayMode getInstance() {
        return DisplayModeHolder.instance;
    }

    /**
     * No check is made; null, GRID_SETTING, CLOSE or DOT make all four predicates return false.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public boolean isAddMode() {
        return this.mode == Mode.ADD;
    }

    public boolean isVisibleMode() {
        return this.mode == Mode.VISBLE;
    }

    public boolean isPickerMode() {
        return this.mode == Mode.PICKER;
    }

    public boolean isGridMode() {
        return this.mode == Mode.GRID;
    }

    private DisplayMode() {
    }

    // 内部类
    private static class DisplayModeHolder {
        private static final DisplayMode instance = new DisplayMode();
    }

}
