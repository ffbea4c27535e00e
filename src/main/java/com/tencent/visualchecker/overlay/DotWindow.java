/*
 * A singleton floating dot that the user drags around the screen and taps to open the arc menu.
 * Each touch goes first to a gesture detector; a confirmed single tap switches the display mode to
 * DOT, hides the tips page and toggles ArcMenu. While the menu is collapsed, the same touches drag
 * the window by raw-coordinate deltas. On release, the dot animates to a corner position if its
 * centre lies in a top or bottom band of either screen half. getCenter exposes the dot's centre,
 * which ArcMenu uses to place and orient itself.
 */
package com.tencent.visualchecker.overlay;

import android.animation.ValueAnimator;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.tencent.beacon.event.UserAction;
import com.tencent.vell.visualchecker.R;
import com.tencent.visualchecker.control.DisplayMode;
import com.tencent.visualchecker.util.DensityUtils;
import com.tencent.visualchecker.util.DeviceInfo;
import com.tencent.visualchecker.util.PointAnimator;
import com.tencent.visualchecker.util.ViewBounds;

public class DotWindow extends FloatWindow {
	private Point screenSize;
	private ImageView dotView;
	private ValueAnimator snapAnimator;
	private Point targetPosition = new Point();
	/**
	 * Screen metrics are read once; edgeHeight (130 dp) is both the height of the snap bands and
	 * the vertical inset of the snap targets.
	 */
	private int screenWidth, screenHeight, navBarHeight, edgeHeight;
	/**
	 * Bands edgeHeight tall along the top and bottom of each screen half; a release with the
	 * centre in the middle region between them does not snap.
	 */
	private Rect leftTopArea, rightTopArea, leftBottomArea, rightBottomArea;

	private static class InstanceHolder {
		private static final DotWindow INSTANCE = new DotWindow();
	}

	public static final DotWindow getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * Field initialisers run after FloatWindow's constructor, so context is already set when the
	 * detector is built.
	 */
	private GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			UserAction.onUserAction("key_dot_click", true, -1, -1, null, true, true);
			DisplayMode.getInstance().setMode(DisplayMode.Mode.DOT);
			if (MenuTipsPage.getInstance().isShown())
				MenuTipsPage.getInstance().hide();
			ArcMenu.getInstance().toggle();
			return super.onSingleTapConfirmed(e);
		}
	});

	private DotWindow() {
		super();

		screenWidth = DeviceInfo.getScreenWidth(context);
		screenHeight = DeviceInfo.getScreenHeight(context);
		navBarHeight = DeviceInfo.getNavBarHeight(context);
		edgeHeight = DensityUtils.dpToPx(context, 130f);
		leftTopArea = new Rect(0, 0, screenWidth / 2, edgeHeight);
		rightTopArea = new Rect(screenWidth / 2, 0, screenWidth, edgeHeight);
		leftBottomArea = new Rect(0, screenHeight - edgeHeight, screenWidth / 2, screenHeight);
		rightBottomArea = new Rect(screenWidth / 2, screenHeight - edgeHeight, screenWidth, screenHeight);

		inflateLayout(R.layout.page_dot);
		initPosition();
		setupTouch();
	}

	private void initPosition() {
		screenSize = new Point();
		getDisplay().getSize(screenSize);
		dotView = findView(R.id.iv_dot);
		WindowManager.LayoutParams params = getLayoutParams();
		params.gravity = Gravity.LEFT | Gravity.TOP;
		// The dot starts 50 dp in from the right edge and near mid-height; e.g. height 1920, 25 dp
		// = 75 px and a 144 px nav bar give y = 960 − 75 − 144 = 741.
		params.x = screenWidth - DensityUtils.dpToPx(context, 50f);
		params.y = (screenHeight / 2) - DensityUtils.dpToPx(context, 25f) - navBarHeight;
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		updateLayout();
	}

	private void setupTouch() {
		dotView.setOnTouchListener(new View.OnTouchListener() {

			private float lastX, lastY, rawX, rawY, deltaX, deltaY;
			// This is the same params object the window uses, so changing x and y here and calling
			// updateLayout moves the window.
			WindowManager.LayoutParams params = getLayoutParams();

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The detector sees every event, drags included, so taps are still recognised
				// while the menu is expanded and dragging is off.
				gestureDetector.onTouchEvent(event);
				if (!ArcMenu.getInstance().isExpanded())
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:
							// Raw coordinates are screen-based, so they stay stable while the
							// window moves under the finger.
							lastX = event.getRawX();
							lastY = event.getRawY();
							break;
						case MotionEvent.ACTION_MOVE:
							rawX = event.getRawX();
							rawY = event.getRawY();
							deltaX = rawX - lastX;
							deltaY = rawY - lastY;

							// The compound assignment truncates: x 300 plus delta 12.7 gives 312,
							// but lastX keeps the exact raw value, so the next delta is measured
							// from the finger rather than the window.
							params.x += deltaX;
							params.y += deltaY;
							updateLayout();

							lastX = rawX;
							lastY = rawY;
							break;
						case MotionEvent.ACTION_UP:
							snapToEdge();
						default:
							break;
					}
				return true;
			}
		});
	}

	private void snapToEdge() {
		Rect dotBounds = ViewBounds.getBounds(dotView);
		int dotCenterX = dotBounds.centerX();
		int dotCenterY = dotBounds.centerY();

		if (leftTopArea.contains(dotCenterX, dotCenterY)) {
			// Left edge, with the dot centred vertically on the band's inner edge: edgeHeight 390
			// and a 150 px dot give y = 315.
			targetPosition.set(0, edgeHeight - (dotView.getHeight() / 2));

			if (snapAnimator == null)
				snapAnimator = PointAnimator.create(this, new Point(getLayoutParams().x, getLayoutParams().y),
						targetPosition);

			// The animator is created once and reused; each snap resets its start to the window's
			// current position and its end to targetPosition, which is the same Point object every
			// time.
			snapAnimator.setObjectValues(new Point(getLayoutParams().x, getLayoutParams().y), targetPosition);
			snapAnimator.start();
		} else if (rightTopArea.contains(dotCenterX, dotCenterY)) {
			targetPosition.set(screenWidth - dotView.getWidth(), edgeHeight - (dotView.getHeight() / 2));

			if (snapAnimator == null)
				snapAnimator = PointAnimator.create(this, new Point(getLayoutParams().x, getLayoutParams().y),
						targetPosition);

			snapAnimator.setObjectValues(new Point(getLayoutParams().x, getLayoutParams().y), targetPosition);
			snapAnimator.start();
		} else if (leftBottomArea.contains(dotCenterX, dotCenterY)) {
			// Bottom targets also subtract the status bar's visible top, e.g. 1920 − 390 − 60 − 75
			// = 1395 for a 60 px visible top and a 150 px dot.
			targetPosition.set(0, screenHeight - edgeHeight - StatusBarPage.getInstance().getVisibleTop() - (dotView.getHeight() / 2));

			if (snapAnimator == null)
				snapAnimator = PointAnimator.create(this, new Point(getLayoutParams().x, getLayoutParams().y),
						targetPosition);

			snapAnimator.setObjectValues(new Point(getLayoutParams().x, getLayoutParams().y), targetPosition);
			snapAnimator.start();
		} else if (rightBottomArea.contains(dotCenterX, dotCenterY)) {
			targetPosition.set(screenWidth - dotView.getWidth(), screenHeight - edgeHeight - StatusBarPage.getInstance().getVisibleTop() -
					(dotView.getHeight() / 2));

			if (snapAnimator == null)
				snapAnimator = PointAnimator.create(this, new Point(getLayoutParams().x, getLayoutParams().y),
						targetPosition);

			snapAnimator.setObjectValues(new Point(getLayoutParams().x, getLayoutParams().y), targetPosition);
			snapAnimator.start();
		}
	}

	/**
	 * The centre of the dot's bounds as computed by ViewBounds; ArcMenu compares its x with half
	 * the screen width and offsets its own window from it.
	 */
	public Point getCenter() {
		Rect dotBounds = ViewBounds.getBounds(dotView);
		int dotCenterX = dotBounds.centerX();
		int dotCenterY = dotBounds.centerY();
		return new Point(dotCenterX, dotCenterY);
	}

}
