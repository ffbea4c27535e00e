/*
 * A singleton floating arc menu anchored on the dot window. toggle reads the dot's centre, picks
 * arc angles for the screen half it is on, then either shows and expands the menu or collapses it.
 * ArcLayout callbacks drive the rest: when the last child collapses, the window is hidden and
 * every registered hide callback runs 50 ms later; when the last child expands, the menu tips page
 * is shown. Button clicks first dismiss the tips and collapse the menu, then go to the listener
 * given to setClickListener, which must be set before any button can be clicked.
 */
package com.tencent.visualchecker.overlay;

import android.graphics.Point;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.tencent.vell.visualchecker.R;
import com.tencent.visualchecker.util.DensityUtils;
import com.tencent.visualchecker.util.DeviceInfo;
import com.tencent.visualchecker.widget.toast.CustomToast;
import com.tencent.visualchecker.widget.toast.ToastStyle;
import com.tencent.visualchecker.widget.arclayout.ArcLayout;

import java.util.HashMap;

public class ArcMenu extends FloatWindow implements View.OnClickListener {
	
	private static class InstanceHolder {
		private static final ArcMenu INSTANCE = new ArcMenu();
	}

	enum ScreenSide {
		LEFT, RIGHT
	}

	public static final ArcMenu getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private ArcLayout arcLayout;
	private RelativeLayout gridSettingButton, gridButton, pickerButton, visibleButton, addButton, exitButton;
	private ViewClickListener clickListener;
	/**
	 * Callbacks run after the menu finishes collapsing; they are keyed by string, so registering
	 * an existing key replaces its earlier callback.
	 */
	private HashMap<String, HideCallback> hideActions = new HashMap<String, HideCallback>();
	/**
	 * Both values are read once at construction; arcRadius is 130 dp in pixels and offsets the
	 * window from the dot's centre in showMenu.
	 */
	private int screenWidth, arcRadius;
	private Handler handler = new Handler();

	private ArcMenu() {
		super();

		// This must come before inflateLayout, because attachLayout reads the focusable flag when
		// it builds the default params and adds FLAG_LAYOUT_NO_LIMITS.
		this.setFocusable(true);
		screenWidth = DeviceInfo.getScreenWidth(context); // 拉取屏幕宽度
		arcRadius = DensityUtils.dpToPx(context, 130f); // 弧的半径
		inflateLayout(R.layout.page_arc_menu); // 加载布局文件
		arcLayout = findView(R.id.arc_layout); // 弧形布局控件
		arcLayout.setChildPadding(DensityUtils.dpToPx(context, 10f)); // 这里实现view之间的间隙以及view与弧形之间的距离

		arcLayout.setOnTouchListener(new View.OnTouchListener() {	//这里放置一个toast，菜单触碰时告知用户请先收起菜单，否则无法操作。
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				CustomToast.dismiss();
				CustomToast.makeText(ArcMenu.this.context, "当前触碰菜单区域，请收起菜单再操作", 2750, ToastStyle.getDefault()).show();
				
				// Returning false leaves the touch unconsumed, so the layout's own touch handling
				// still runs after the toast.
				return false;
			}
		});

		// 最后一个子view收起时隐藏整个窗口
		arcLayout.setOnLastHideListener(new ArcLayout.OnLastHideListener() {

			@Override
			public void onLastHide() {
				hide();
				// Alpha 0 keeps the layout transparent until showMenu restores it, after the
				// window has been moved to the dot's new position.
				arcLayout.setAlpha(0f);

				// 延迟50ms执行所有注册的隐藏回调
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						for (HideCallback hideCallback : hideActions.values()) {
							hideCallback.onHide();
						}
					}
				}, 50);
			}
		});

		// 最后展开时显示菜单tips
		arcLayout.setOnLastExpandListener(new ArcLayout.OnLastExpandListener() {
			@Override
			public void onLastExpand() {
				MenuTipsPage.getInstance().show();
			}
		});

		exitButton = findView(R.id.rl_exit);
		exitButton.setOnClickListener(this);

		gridSettingButton = findView(R.id.rl_grid_setting);
		gridSettingButton.setOnClickListener(this);

		gridButton = findView(R.id.rl_grid);
		gridButton.setOnClickListener(this);

		pickerButton = findView(R.id.rl_picker);
		pickerButton.setOnClickListener(this);

		visibleButton = findView(R.id.rl_visble);
		visibleButton.setOnClickListener(this);

		addButton = findView(R.id.rl_add);
		addButton.setOnClickListener(this);

		WindowManager.LayoutParams lps = getLayoutParams();
		// TOP|LEFT gravity makes x and y plain offsets from the top-left corner, which the
		// arithmetic in showMenu depends on.
		lps.gravity = Gravity.TOP | Gravity.LEFT;
		lps.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		lps.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		updateLayout();
	}

	/**
	 * Chooses the ArcLayout angle range from the side of the screen the dot is on; toggle calls
	 * this before every show or hide.
	 */
	private void applySide(ScreenSide side) {
		switch (side) {
		case RIGHT:
			arcLayout.setArcAngles(90, 270);
			break;
		case LEFT:
			arcLayout.setArcAngles(90, -90);
			break;
		}
	}

	public interface HideCallback {
		void onHide();
	}

	private ScreenSide sideOf(Point center) {
		// A centre exactly on the midline counts as LEFT: with screenWidth 1080, x 540 gives LEFT
		// and x 541 gives RIGHT.
		return center.x <= screenWidth / 2 ? ScreenSide.LEFT : ScreenSide.RIGHT;
	}

	private void showMenu() {
		show();
		WindowManager.LayoutParams lps = getLayoutParams();
		// Puts the window's top-left corner arcRadius left of and above the dot's centre; e.g.
		// centre (1000, 800) with arcRadius 390 px gives x 610 and y 410 minus the status bar's
		// visible top.
		lps.x = DotWindow.getInstance().getCenter().x - arcRadius;
		lps.y = DotWindow.getInstance().getCenter().y - arcRadius - StatusBarPage.getInstance().getVisibleTop();

		updateLayout();
		
		// 延迟100ms后展开菜单
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Runs 100 ms after show, so the window has already been repositioned when the
				// layout becomes opaque and starts expanding.
				arcLayout.setAlpha(1f);
				arcLayout.toggle(true);
			}
		}, 100);
	}

	private void hideMenu() {
		// Collapses only when the layout reports it can toggle; otherwise the call does nothing
		// and the menu stays as it is.
		if (arcLayout.canToggle())
			arcLayout.toggle(true);
	}

	public void setClickListener(ViewClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void addHideAction(String key, HideCallback hideCallback) {
		hideActions.put(key, hideCallback);
	}

	public Point getViewLocation(final int viewId) {
		final View v = findView(viewId);
		// Returns the view's x and y within its parent, translation included, truncated to int.
		return new Point((int) v.getX(), (int) v.getY());
	}

	public boolean isExpanded() {
		return arcLayout.isExpanded();
	}

	public void toggle() {
		ScreenSide side = sideOf(DotWindow.getInstance().getCenter());
		applySide(side);

		if (!isExpanded()) {
			showMenu();
		} else {
			hideMenu();
		}
	}

	public int getMenuHeight() {
		if (addButton != null) {
			// getHeight is 0 until the button has been laid out, so early callers also get 0.
			return addButton.getHeight();
		} else {
			return 0;
		}
	}

	@Override
	public void onClick(View v) {
		if (MenuTipsPage.getInstance().isShown()) {
			MenuTipsPage.getInstance().hide();
		}

		if (isExpanded()) {
			// The collapse starts before the listener is called; the window itself is hidden later
			// by the last-hide callback.
			hideMenu();
		}

		clickListener.onViewClicked(v);
	}

}
