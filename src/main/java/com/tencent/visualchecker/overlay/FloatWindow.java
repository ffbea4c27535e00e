/*
 * A base for the app's overlay windows: it inflates a layout, adds it to the window manager
 * invisible, and then shows, hides, moves or removes it. One int state tracks the lifecycle: −2 no
 * view, −1 inflated but not added, 0 added and invisible, 1 hidden, 2 shown. Subclasses must call
 * inflateLayout in their constructor before using getLayoutParams, findView or updateLayout,
 * because rootView and layoutParams are null until then.
 */
package com.tencent.visualchecker.overlay;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.visualchecker.App;

public class FloatWindow {
	protected WindowManager windowManager;
	protected int state = -2;
	protected WindowManager.LayoutParams layoutParams;
	protected Context context;
	protected ViewGroup rootView;

	private boolean focusable = false;

	public FloatWindow() {
		context = App.getAppContext();
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	protected void attachLayout(int resId, WindowManager.LayoutParams layoutParams) {
		// The old view is removed first, so each window keeps one root view in the manager.
		if (rootView != null)
			removeLayout();

		rootView = (ViewGroup) View.inflate(context, resId, null);
		if (layoutParams != null) {
			this.layoutParams = layoutParams;
		} else {

			this.layoutParams = new WindowManager.LayoutParams();
			// Default params make a TYPE_PHONE overlay that takes no focus, lets touches outside
			// its bounds reach the windows behind it, and stays portrait.
			this.layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			if (focusable)
			this.layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			this.layoutParams.format = PixelFormat.TRANSPARENT;
			this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		}
		setState(-1);

		// Adding leaves the view invisible at state 0; it only becomes visible when show is
		// called.
		if ((!isAttached()) && (windowManager != null) && (rootView != null)) {
			windowManager.addView(rootView, this.layoutParams);
			rootView.setVisibility(View.INVISIBLE);
			setState(0);
		}
	}

	public void setFocusable(boolean focusable) {
		this.focusable = focusable;
	}

	protected void inflateLayout(int resId) {
		attachLayout(resId, null);
	}

	public void setState(int state) {
		// From a negative state only moves upward are accepted; once attached (0 or above), any
		// value is. E.g. from −1, setState(−2) is ignored, so removeLayout on an unattached window
		// leaves the state at −1.
		if ((this.state >= 0) || (this.state <= state)) {
			this.state = state;
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T findView(int id) {
		return (this.rootView == null) ? null : (T) this.rootView.findViewById(id);
	}

	public Display getDisplay() {
		return this.windowManager.getDefaultDisplay();
	}

	public boolean isShown() {
		return this.state == 2;
	}

	public boolean isAttached() {
		return this.state >= 0;
	}

	public WindowManager.LayoutParams getLayoutParams() {
		return this.layoutParams;
	}

	public void hide() {
		if (!isAttached()) {
			return;
		}

		if (this.rootView != null) {
			this.rootView.setVisibility(View.INVISIBLE);
		}
		setState(1);
	}

	public void show() {
		// On a first show the view is added here and passes through state 0 before reaching 2.
		if ((!isAttached()) && (this.windowManager != null) && (this.rootView != null)) {
			this.windowManager.addView(this.rootView, this.layoutParams);
			this.rootView.setVisibility(View.INVISIBLE);
			setState(0);
		}
		if (this.rootView != null) {
			this.rootView.setVisibility(View.VISIBLE);
		}
		setState(2);
		rootView.setFocusable(true);
	}

	public void removeLayout() {
		if ((this.windowManager != null) && (this.rootView != null) && (isAttached())) {
			// removeViewImmediate detaches the view synchronously, before rootView is cleared
			// below.
			this.windowManager.removeViewImmediate(this.rootView);
		}
		this.rootView = null;
		setState(-2);
	}

	public void updateLayout() {
		if ((!isAttached()) || (this.windowManager == null) || (this.rootView == null)) {
			return;
		}
		this.windowManager.updateViewLayout(this.rootView, this.layoutParams);
	}

	public void reattach() {
		if ((!isAttached()) || (this.windowManager == null) || (this.rootView == null)) {
			return;
		}
		// The same view is removed and added again with the current layoutParams; the state does
		// not change.
		this.windowManager.removeView(this.rootView);
		this.windowManager.addView(this.rootView, this.layoutParams);
	}

	public ViewGroup getRootView() {
		return this.rootView;
	}
}
