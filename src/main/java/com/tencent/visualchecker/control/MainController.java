/*
 * Handles clicks from the floating toolbar (ArcMenu) as a lazily created singleton. The
 * constructor builds the overlay tools once, registers itself as the toolbar's click listener and
 * shows the dot window. Each click first closes the intro screen by broadcast, then sets the
 * DisplayMode. Most buttons defer their real work into a callback registered with the toolbar
 * under a key, and that callback acts only if the mode is still the one set at click time. Flags
 * such as pickerEnabled, visibleOn, gridShown and pickerStarted carry state between clicks. The
 * picker first needs screen-capture permission, obtained through PermissionScreenCaptureActivity,
 * and shown tools stay hidden until it answers.
 */
package com.tencent.visualchecker.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.tencent.beacon.event.UserAction;
import com.tencent.vell.visualchecker.R;
import com.tencent.visualchecker.App;
import com.tencent.visualchecker.activity.ImagePickerActivity;
import com.tencent.visualchecker.activity.PermissionScreenCaptureActivity;
import com.tencent.visualchecker.storage.PreferenceStore;
import com.tencent.visualchecker.util.AppUtil;
import com.tencent.visualchecker.util.BitmapUtil;
import com.tencent.visualchecker.util.DeviceInfo;
import com.tencent.visualchecker.overlay.ArcMenu;
import com.tencent.visualchecker.overlay.DotWindow;
import com.tencent.visualchecker.overlay.FloatWindow;
import com.tencent.visualchecker.overlay.GridSettingWindow;
import com.tencent.visualchecker.overlay.GridWindow;
import com.tencent.visualchecker.overlay.ImagePage;
import com.tencent.visualchecker.overlay.MagnifierPage;
import com.tencent.visualchecker.overlay.MenuTipsPage;
import com.tencent.visualchecker.overlay.StatusBarPage;
import com.tencent.visualchecker.overlay.ViewClickListener;
import com.tencent.visualchecker.service.ResultListener;
import com.tencent.visualchecker.service.VService;
import com.tencent.visualchecker.widget.toast.CustomToast;
import com.tencent.visualchecker.widget.toast.ToastStyle;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Main controller of all. Handling events.
 *
 */
public class MainController implements ViewClickListener {
    // all created tools
    private ArrayList<FloatWindow> allTools = new ArrayList<>();
    // active tools shown to user
    private ArrayList<FloatWindow> activeTools = new ArrayList<>();
    /**
     * Whether the design image should be shown; flipped by the visible button and set by the add
     * flow.
     */
    private boolean visibleOn = false;
    private boolean pickerEnabled = false;
    /**
     * Starts true so the first grid toggle also opens grid settings; cleared after that first
     * time.
     */
    private boolean gridShown = true;
    /**
     * True until the first screen-capture grant; while true, a picker click asks for permission
     * first.
     */
    private boolean pickerStarted = true;
    private Context context;

    /**
     * Read once at construction; used to centre the magnifier and to size loaded design images.
     */
    private int screenWidth;
    // helper for showing dialog
    private DialogManager dialogHelper;
    //managing the display modes
    private DisplayMode toolMode;
    // show design picture
    private ImagePage designTool;
    // show & control grid
    private GridWindow gridTool;
    // get color
    private MagnifierPage pickerTool;
    private GridSettingWindow gridSettingTool;
    private ArcMenu toolbarManager;
    private DotWindow dotWindow;

    private static final class InstanceHolder {
        /**
         * Built once, when getInstance first touches this holder class.
         */
        static final MainController instance = new MainController();
    }

    private MainController() {
        // The App context must already exist when getInstance is first called.
        context = App.getAppContext();
        screenWidth = DeviceInfo.getScreenWidth(context);
        dialogHelper = new DialogManager(context);
        toolMode = DisplayMode.getInstance();
        // The results of StatusBarPage.getInstance and MenuTipsPage.getInstance are not kept.
        StatusBarPage.getInstance();
        designTool = ImagePage.getInstance();
        allTools.add(designTool);
        gridTool = GridWindow.getInstance();
        allTools.add(gridTool);
        // The magnifier is not in allTools, so allToolsHidden, hideAllTools and the active-tools
        // snapshot ignore it.
        pickerTool = MagnifierPage.getInstance();
        MenuTipsPage.getInstance();
        gridSettingTool = GridSettingWindow.getInstance();
        allTools.add(gridSettingTool);
        toolbarManager = ArcMenu.getInstance();
        toolbarManager.setClickListener(this);
        dotWindow = DotWindow.getInstance();
        dotWindow.show();
    }

    public static final MainController getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * it controls the button status and its actions
     */
    private void togglePicker(final View view, boolean isActive) {
        // The new state is the inverse of pickerEnabled; the button's selection and the flag
        // change immediately.
        boolean isShown = !isPickerEnabled();
        setPickerSelected(isShown);
        // isActive true (right after a permission grant) shows or hides at once; otherwise the
        // change waits in the toolbar's "picker" callback.
        if (isActive) {
            showPicker(isShown);
        } else {
            toolbarManager.addHideAction("picker", new ArcMenu.HideCallback() {
                @Override
                public void onHide() {
                    // Applies only for the picker button and only if the mode is still PICKER when
                    // the callback runs.
                    if (view.getId() == R.id.rl_picker) {
                        if (toolMode.isPickerMode()) {
                            showPicker(isShown);
                        }
                    }
                }
            });
        }
    }

    private void setPickerSelected(boolean select) {
        // Clearing the selection also hides the magnifier, which is why every non-picker button
        // calls this with false.
        View buttonPicker = toolbarManager.getRootView().findViewById(R.id.rl_picker);
        buttonPicker.setSelected(select);
        setPickerEnabled(select);
        if (!select) {
            pickerTool.hide();
        }
    }

    private void showPicker(boolean isShown) {
        // When no tool in allTools is shown, the magnifier is refreshed first.
        if (allToolsHidden()) {
            pickerTool.refresh();
        }
        if (isShown) {
            // Centred on the screen: a 1080×1920 screen places it at (540, 960).
            pickerTool.show(screenWidth / 2, DeviceInfo.getScreenHeight(context) / 2);
        } else {
            pickerTool.hide();
        }
    }

    // 刷新正在显示的工具列表
    private void refreshActiveTools() {
        // Rebuilt from scratch, so showActiveTools restores exactly what was visible at the last
        // hideActiveTools.
        activeTools.clear();
        for (FloatWindow tool: allTools) {
            if (tool.isShown()) {
                activeTools.add(tool);
            }
        }
    }

    /**
     * exits the program
     */
    private void exitApp() {
        // Overlays are removed and the service is stopped before the process is killed, since
        // nothing runs after killProcess.
        destroyTools();
        context.stopService(new Intent(context, VService.class));
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void closeTutorialPage() {
        // Matched with contains, so any top activity name that includes MainActivity's full class
        // name counts.
        String topName = AppUtil.getTopActivityName(context);
        if (topName != null) {
            final String tutorialPage = "com.tencent.visualchecker.activity.MainActivity";
            if (topName.contains(tutorialPage)) {
                CustomToast.makeText(context, "关闭教程页面", 500, ToastStyle.getDefault()).show();
                Intent finishIntent = new Intent();
                finishIntent.setAction("com.tencent.visualchecker.finishactivity");
                // Received by MainActivity's FinishReceiver, which finishes that screen.
                context.sendBroadcast(finishIntent);
            }
        }
    }
    @Override
    public void onViewClicked(final View view) {
        // Runs on every click, including ids the switch ignores.
        closeTutorialPage();
        switch (view.getId()) {
            case R.id.rl_grid_setting:
                UserAction.onUserAction("key_grid_setting_click",true,-1,-1,null,true,true);
                toolMode.setMode(DisplayMode.Mode.GRID_SETTING);
                setPickerSelected(false);

                // Toggles the settings panel; opening it also shows the grid and selects the grid
                // button.
                if (gridSettingTool.isShown()) {
                    gridSettingTool.hide();
                } else {
                    View buttonGrid = toolbarManager.getRootView().findViewById(R.id.rl_grid);
                    buttonGrid.setSelected(true);
                    gridTool.show();
                    gridSettingTool.show();
                    gridSettingTool.loadValues();
                }
                break;

            case R.id.rl_grid:
                UserAction.onUserAction("key_grid_click",true,-1,-1,null,true,true);
                toolMode.setMode(DisplayMode.Mode.GRID);
                setPickerSelected(false);
                // Grid toggle deferred to the "grid" callback; on the first run gridShown is still
                // true, so a hidden grid is shown together with its settings and gridShown becomes
                // false.
                toolbarManager.addHideAction("grid", new ArcMenu.HideCallback() {
                    @Override
                    public void onHide() {
                        if (toolMode.isGridMode()) {
                            if (gridTool.isShown()) {
                                view.setSelected(false);
                                gridTool.hide();
                                gridSettingTool.hide();
                            } else {
                                if (allToolsHidden()) {
                                    pickerTool.refresh();
                                }
                                view.setSelected(true);
                                gridTool.show();
                            }

                            if (isGridShown()) {
                                gridSettingTool.show();
                                gridSettingTool.loadValues();
                                setGridShown(false);
                            }
                        }
                    }
                });
                break;

            case R.id.rl_picker:
                UserAction.onUserAction("key_picker_click",true,-1,-1,null,true,true);
                toolMode.setMode(DisplayMode.Mode.PICKER);
                // MediaProjection needs API 21, so older devices get only a toast.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CustomToast.makeText(context, "取色需Android 5.0及以上版本", 2750, ToastStyle.getDefault()).show();
                } else {
                    // Replaced on each picker click; a grant toggles the picker immediately and
                    // clears pickerStarted, so later clicks skip the permission step.
                    PermissionScreenCaptureActivity.setCallback(new PermissionScreenCaptureActivity.PermissionCallback() {
                        @Override
                        public void onPermissionGranted() {
                            togglePicker(view, true);
                            setPickerStarted(false);
                            showActiveTools();
                        }

                        @Override
                        public void onPermissionDenied() {
                            showActiveTools();
                        }
                    });
                    if (isPickerStarted()) {
                        CustomToast.makeText(context, "开启取色服务", 1000,
                                ToastStyle.getDefault()).show();
                        // Shown tools are snapshotted and hidden here. Either answer shows the
                        // same set again.
                        hideActiveTools();
                        ScreenCaptureLauncher.getInstance().startScreenCapture();
                    } else {
                        // After the first grant, clicks toggle the picker through the deferred
                        // path without asking again.
                        togglePicker(view, false);
                    }
                }
                break;

            case R.id.rl_visble:
                UserAction.onUserAction("key_visible_click",true,-1,-1,null,true,true);
                toolMode.setMode(DisplayMode.Mode.VISBLE);
                setPickerSelected(false);
                // isTipsShown becomes true once the add flow has loaded an image, so it gates this
                // button.
                if (!designTool.isTipsShown()) {
                    CustomToast.makeText(context, "暂未添加设计图", 2750, ToastStyle.getDefault()).show();
                } else {
                    // visibleOn flips first; hiding happens now, while showing waits for the
                    // callback and happens only if visibleOn is still true then.
                    toggleVisibleOn();
                    if (designTool.isShown()) {
                        view.setSelected(false);
                        designTool.hide();
                    } else {
                        toolbarManager.addHideAction("visble", new ArcMenu.HideCallback() {
                            @Override
                            public void onHide() {
                                if (toolMode.isVisibleMode()) {
                                    if (allToolsHidden()) {
                                        pickerTool.refresh();
                                    }
                                    if (isVisibleOn()) {
                                        view.setSelected(true);
                                        designTool.show();
                                        designTool.resetAlpha();
                                    }
                                }
                            }
                        });
                    }
                }
                break;

            case R.id.rl_add:
                UserAction.onUserAction("key_add_click",true,-1,-1,null,true,true);
                toolMode.setMode(DisplayMode.Mode.ADD);
                setPickerSelected(false);
                // Everything is hidden and the grid and visible buttons cleared before the image
                // picker opens.
                hideAllTools();
                View buttonGrid = toolbarManager.getRootView().findViewById(R.id.rl_grid);
                buttonGrid.setSelected(false);
                setVisibleOn(false);
                toolbarManager.getRootView().findViewById(R.id.rl_visble).setSelected(false);
                toolbarManager.addHideAction("add", new ArcMenu.HideCallback() {
                    @Override
                    public void onHide() {
                        if (toolMode.isAddMode()) {
                            pickerTool.refresh();
                            // The listener runs when the user picks an image, after the toolbar
                            // callback for ADD mode.
                            ImagePickerActivity.launch(context, new ResultListener<Uri>() {
                                @Override
                                public void onResult(Uri uri) {
                                    Bitmap bmp = null;
                                    try {
                                        int reqW = DensityScale.getInstance()
                                            .scaleValue(screenWidth);
                                        bmp = BitmapUtil.loadBitmap(context, uri, reqW);
                                        // Both dimensions are multiplied by sf, which keeps the
                                        // aspect ratio: sf 0.5 turns 2000×1000 into 1000×500.
                                        double sf = DensityScale.getInstance().getScaleFactor(bmp.getWidth());
                                        bmp = Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth()*sf),
                                                (int)(bmp.getHeight()*sf), false);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // On IOException bmp stays null and nothing is shown, leaving
                                    // all tools hidden.
                                    if (bmp != null) {
                                        designTool.setBitmap(bmp);
                                        designTool.setTipsShown(true);
                                        setVisibleOn(true);
                                        toolbarManager.getRootView().findViewById(R.id.rl_visble)
                                                .setSelected(true);
                                        designTool.show();

                                        // Tips appear only the first time an image is loaded,
                                        // tracked by a stored boolean.
                                        final String key = "key_img_page_already_show";
                                        boolean alreadyShow = PreferenceStore.getInstance()
                                                .getBoolean(key, false);
                                        if (!alreadyShow) {
                                            designTool.showTips();
                                            PreferenceStore.getInstance()
                                                    .putBoolean(key, true);
                                        }
                                        dotWindow.reattach();
                                    }
                                }
                            });
                        }
                    }
                });
                break;

            case R.id.rl_exit:
                toolMode.setMode(DisplayMode.Mode.CLOSE);
                setPickerSelected(false);
                // Exit happens only on confirm; cancel changes nothing, though the mode stays
                // CLOSE.
                dialogHelper.showOkCancelDialog("确认退出他山石？",
                        "退出", Color.RED,
                        "取消", Color.GRAY,
                        true, new DialogManager.Callback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        UserAction.onUserAction("key_exit_click",true,-1,-1,null,true,true);
                        exitApp();
                    }
                });
                break;

            default:
                break;
        }
    }

    public void setPickerEnabled(boolean enabled) {
        pickerEnabled = enabled;
    }

    /**
     * Removes every overlay, including the toolbar, magnifier and dot window, not only the windows
     * in allTools.
     */
    public void destroyTools() {
        dotWindow.removeLayout();
        toolbarManager.removeLayout();
        pickerTool.removeLayout();
        designTool.removeLayout();
        gridTool.removeLayout();
        gridSettingTool.removeLayout();
    }

    public void setGridShown(boolean shown) {
        gridShown = shown;
    }

    public void setPickerStarted(boolean started) {
        pickerStarted = started;
    }

    /**
     * 判断是否都隐藏了
     * @return
     */
    public boolean allToolsHidden() {
        // Only the three windows in allTools are checked.
        for (FloatWindow tool: allTools) {
            if (tool.isShown()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 隐藏所有工具
     */
    public void hideAllTools() {
        for (FloatWindow tool: allTools) {
            if (tool.isShown()) {
                tool.hide();
            }
        }
    }

    public void setVisibleOn(boolean visible) {
        visibleOn = visible;
    }

    public void hideActiveTools() {
        // The snapshot is taken first so a later showActiveTools restores the same set.
        refreshActiveTools();
        for (FloatWindow tool: activeTools) {
            tool.hide();
        }
    }

    public void showActiveTools() {
        // Shows the windows from the latest hideActiveTools snapshot; before any snapshot the list
        // is empty.
        for (FloatWindow tool: activeTools) {
            tool.show();
        }
    }

    public boolean isPickerEnabled() {
        return pickerEnabled;
    }

    public boolean isGridShown() {
        return gridShown;
    }

    public boolean isPickerStarted() {
        return pickerStarted;
    }

    public boolean isVisibleOn() {
        return visibleOn;
    }

    public void toggleVisibleOn() {
        visibleOn = !visibleOn;
    }
}
