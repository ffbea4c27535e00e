/*
 * A singleton full-screen grid overlay that the user drags and, on Android 5.0 or later,
 * long-presses to pick colours with a magnifier. A gesture detector and a touch listener share the
 * pickingColor flag: a long press sets it and records the finger's raw position, later moves drive
 * the magnifier instead of the grid, and release clears it. Grid size and line count start at 10,
 * 10 and 5, are replaced by positive saved values from GridSettingWindow, and are passed to the
 * grid layout once when the view is set up.
 */
package com.tencent.visualchecker.overlay;

import android.os.Build;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.tencent.vell.visualchecker.R;
import com.tencent.visualchecker.control.MainController;
import com.tencent.visualchecker.widget.GridRelativeLayout;
import com.tencent.visualchecker.widget.toast.CustomToast;
import com.tencent.visualchecker.widget.toast.ToastStyle;

public class GridWindow extends FloatWindow {
	private RelativeLayout mainView;
	private GridRelativeLayout gridLayout;
	/**
	 * Set by a long press and cleared by the next ACTION_UP.
	 */
	private boolean pickingColor = false;
	private float lastRawX, lastRawY;
	public int lineCount = 5;
	public int gridWidth = 10, gridHeight = 10;

	private static class InstanceHolder {
		private static final GridWindow INSTANCE = new GridWindow();
	}

	public static final GridWindow getInstance() {
		return GridWindow.InstanceHolder.INSTANCE;
	}

	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The detector sees each event first, so a long press can switch modes before the
			// moves that follow it.
			gestureDetector.onTouchEvent(event);

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_MOVE:
					if (pickingColor) {
						// The magnifier moves by the finger's movement since the last move.
						int dx = (int) (event.getRawX() - lastRawX), dy = (int) (event.getRawY() - lastRawY);
						MagnifierPage.getInstance().moveBy(dx, dy);
						// Adding the truncated dx instead of the raw x carries the fraction
						// forward: lastRawX 100 with raw 103.6 gives dx 3 and lastRawX 103, then
						// raw 104.2 gives dx 1.
						lastRawX += dx;
						lastRawY += dy;
					} else {
						// Outside picking, the grid offset follows the finger's absolute screen
						// position.
						gridLayout.setOffset((int) event.getRawX(), (int) event.getRawY());
						gridLayout.invalidate();
					}
					break;
				case MotionEvent.ACTION_UP:
					// The magnifier is hidden on every release; when not picking, it is shown
					// again if the picker is enabled.
					MagnifierPage.getInstance().hide();

					// 取色结束时不移动网格
					if (pickingColor) {
						pickingColor = false;
					} else {
						gridLayout.setOffset((int) event.getRawX(), (int) event.getRawY());
						gridLayout.invalidate();

						if (MainController.getInstance().isPickerEnabled()) {
							MagnifierPage.getInstance().show();
						}
					}

					break;
				default:
					break;
			}

			return true;
		}
	};

	private GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

		@Override
		public void onLongPress(MotionEvent e) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				CustomToast.makeText(context, "取色需Android 5.0及以上版本", 2750, ToastStyle.getDefault()).show();
			} else {
				// The flag is set even when the picker is disabled, so the moves of this press go
				// to the magnifier path, not the grid.
				pickingColor = true;
				lastRawX = e.getRawX();
				lastRawY = e.getRawY();

				if (MainController.getInstance().isPickerEnabled()) {
					MagnifierPage.getInstance().show((int) e.getRawX(), (int) e.getRawY());
				} else {
					CustomToast.makeText(context, "取色已关闭", 2750, ToastStyle.getDefault()).show();
				}
				super.onLongPress(e);
			}
		}
	});

	private GridWindow() {
		super();
		inflateLayout(R.layout.page_grid);
		// The default flags include FLAG_NOT_FOCUSABLE, so XOR clears it and Back can reach the
		// grid's key handler.
		getLayoutParams().flags ^= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		updateLayout();
		// loadSettings runs before setupLayout so that setGridParams receives the saved values; it
		// also creates the GridSettingWindow singleton.
		loadSettings();
		setupLayout();
	}

	private void loadSettings() {
		int dp = GridSettingWindow.getInstance().getSavedDp();
		// Only positive saved values override the field defaults.
		if (dp > 0) {
			this.setGridWidth(dp);
			this.setGridHeight(dp);
		}

		int lines = GridSettingWindow.getInstance().getSavedLine();
		if (lines > 0) {
			this.setLineCount(lines);
		}
	}

	private void setupLayout() {
		gridLayout = findView(R.id.rl);
		mainView = findView(R.id.main_view);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The display metrics' pixel width and height are used as the grid area.
		gridLayout.setGridParams(gridHeight, gridWidth, dm.widthPixels, dm.heightPixels, lineCount);
		gridLayout.setOnTouchListener(touchListener);
		gridLayout.bringToFront();
	}

	public void setLineCount(int lineCount) {
		this.lineCount = lineCount;
	}

	/**
	 * Stores the values, refreshes the window's layout params and redraws the grid.
	 */
	public void applySettings(int gridWidth, int gridHeight, int lineCount) {
		this.setGridWidth(gridWidth);
		this.setGridHeight(gridHeight);
		this.setLineCount(lineCount);
		this.updateLayout();	
		gridLayout.invalidate();
	}

	public int getLineCount() {
		return lineCount;
	}

	public int getGridWidth() {
		return gridWidth;
	}

	public int getGridHeight() {
		return gridHeight;
	}

	public void setGridWidth(int gridWidth) {
		this.gridWidth = gridWidth;
	}

	public void setGridHeight(int gridHeight) {
		this.gridHeight = gridHeight;
	}
}
