/*
 * Keeps a small wrap-content window at the top-left, used only to read the top of the visible
 * display frame, which MagnifierPage takes as the status bar height.
 */
package com.tencent.visualchecker.overlay;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.WindowManager;

import com.tencent.vell.visualchecker.R;

/**
 * 用于获取窗口可见区域的顶部位置（状态栏高度）
 *
 */
public class StatusBarPage extends FloatWindow
{
	private Rect windowFrame = new Rect();
	
	private static class InstanceHolder
	{
		private static final StatusBarPage instance = new StatusBarPage();
	}
	
	public static final StatusBarPage getInstance()
	{
		return InstanceHolder.instance;
	}
	
	private StatusBarPage()
	{
		this.inflateLayout(R.layout.page_statusbar_helper);
		initWindow();
	}
	
	private void initWindow()
	{
		WindowManager.LayoutParams params = this.getLayoutParams();
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		this.updateLayout();
	}
	
	public int getVisibleTop()
	{
		// The shared Rect is overwritten on each call, and only its top is returned.
		this.getRootView().getWindowVisibleDisplayFrame(windowFrame);
		return windowFrame.top;
	}
}
