/*
 * Shows a round floating magnifier with a sample of the screen capture taken around its centre.
 * show(x, y) loads the first sample and centres the window on the touch point. After that, onTouch
 * and moveBy (which PageDragListener also calls) shift the window, clamp its centre to the screen,
 * pick a LabelPosition from the zone under the centre, and reload the sample. Screen y becomes a
 * window offset by subtracting the visible top, read from StatusBarPage on each update.
 */
package com.tencent.visualchecker.overlay;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.tencent.vell.visualchecker.R;
import com.tencent.visualchecker.control.MainController;
import com.tencent.visualchecker.control.ScreenCapture;
import com.tencent.visualchecker.control.ScreenCapture.LabelPosition;
import com.tencent.visualchecker.util.DeviceInfo;
import com.tencent.visualchecker.util.DensityUtils;
import com.tencent.visualchecker.widget.CircleImageView;

public class MagnifierPage extends FloatWindow implements View.OnTouchListener
{
	private int statusBarHeight;
	private int screenWidth;
	private int screenHeight;
	private float rawX, rawY;
	private float downRawX, downRawY, deltaX, deltaY;

	private CircleImageView magnifierView;
	private int magnifierWidth = 0;
	private int magnifierHeight = 0;

	private Rect bottomZone;
	private Rect topZone;
	private Rect leftZone;
	private Rect rightZone;
	private Rect lowerRightZone, upperLeftZone;
	private Rect lowerLeftZone, upperRightZone;
	private final int sampleSize = 12;
	
	/**
	 * Half of the 140dp magnifier size; it sets the width of the edge strips and corner squares in
	 * initZones.
	 */
	private int halfSize;

	private static class InstanceHolder
	{
		private static final MagnifierPage instance = new MagnifierPage();
	}

	public static final MagnifierPage getInstance()
	{
		return InstanceHolder.instance;
	}

	private MagnifierPage()
	{	
		statusBarHeight = DeviceInfo.getStatusBarHeight(context);
		screenWidth = DeviceInfo.getScreenWidth(this.context);
		screenHeight = DeviceInfo.getRealScreenHeight(this.context);
		// This must be computed before initZones, whose rectangles use it together with the screen
		// size.
		halfSize = getMagnifierSize() / 2;
		initZones();
		
		this.setFocusable(true);
		
		this.inflateLayout(R.layout.page_magnifier);
		magnifierView = this.findView(R.id.magnifier);
		magnifierView.setBorderWidth(1);
		magnifierView.setOnTouchListener(this);
		WindowManager.LayoutParams params = this.getLayoutParams();
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		this.updateLayout();
	}
	
	private void updatePosition(float rawX, float rawY)
	{
		statusBarHeight = StatusBarPage.getInstance().getVisibleTop();
		
		magnifierWidth = this.getRootView().getWidth();
		magnifierHeight = this.getRootView().getHeight();
		
		WindowManager.LayoutParams params = this.getLayoutParams();
		params.gravity = Gravity.TOP | Gravity.LEFT;
		// Centres the window on the point: with a 400px magnifier at rawX 540, params.x is 340.
		// The visible top is subtracted because moveBy treats params.y as measured from there.
		params.x = (int)(rawX - magnifierWidth / 2);
		params.y = (int)(rawY - magnifierHeight / 2 - statusBarHeight);
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		this.updateLayout();
	}
	
	private void loadMagnifiedImage(int atX, int atY, LabelPosition labelPos)
	{
		Bitmap bitmap = ScreenCapture.getInstance().createSampleBitmap(atX, atY, sampleSize, labelPos);
		if (bitmap != null)
		{
			setMagnifiedImage(bitmap);
		}
	}

	private void setMagnifiedImage(Bitmap bitmap)
	{
		magnifierView.setImageBitmap(bitmap);
	}

	/**
	 * Points outside every zone, which is the whole central area, get BOTTOM. Rect.contains
	 * excludes the right and bottom edges.
	 */
	private LabelPosition zoneAt(int x, int y)
	{
		LabelPosition pos = LabelPosition.BOTTOM;
		
		if (bottomZone.contains(x, y))
		{
			pos = LabelPosition.BOTTOM;
		}
		else if (topZone.contains(x, y))
		{
			pos = LabelPosition.TOP;
		}
		else if (rightZone.contains(x, y))
		{
			pos = LabelPosition.RIGHT;
		}
		else if (leftZone.contains(x, y))
		{
			pos = LabelPosition.LEFT;
		}
		else if (lowerRightZone.contains(x, y))
		{
			pos = LabelPosition.LOWER_RIGHT;
		}
		else if (lowerLeftZone.contains(x, y))
		{
			pos = LabelPosition.LOWER_LEFT;
		}
		else if (upperRightZone.contains(x, y))
		{
			pos = LabelPosition.UPPER_RIGHT;
		}
		else if (upperLeftZone.contains(x, y))
		{
			pos = LabelPosition.UPPER_LEFT;
		}
		else
		{
			pos = LabelPosition.BOTTOM;
		}
		
		return pos;
	}
	
	private void initZones()
	{
		// Each zone picks the position opposite the nearby screen edge. Near the top the result is
		// BOTTOM, near the bottom TOP, near the left RIGHT and near the right LEFT, and each
		// corner picks its diagonal opposite. The strips stop halfSize short of the corners, so no
		// two zones overlap.
		bottomZone = new Rect(halfSize, 0, screenWidth - halfSize, halfSize);

		topZone = new Rect(halfSize, screenHeight - halfSize, 
				screenWidth - halfSize, screenHeight);

		rightZone = new Rect(0, halfSize, halfSize, screenHeight - halfSize);

		// The right edge is screenWidth + 1 so that a centre clamped to x == screenWidth still
		// counts as inside.
		leftZone = new Rect(screenWidth - halfSize, halfSize, screenWidth + 1, 
				screenHeight - halfSize);
		
		lowerRightZone = new Rect(0, 0, halfSize, halfSize);
		lowerLeftZone = new Rect(screenWidth - halfSize, 0, 
				screenWidth + 1, halfSize);
		upperRightZone = new Rect(0, screenHeight - halfSize, 
				halfSize, screenHeight);
		upperLeftZone = new Rect(screenWidth - halfSize, 
				screenHeight - halfSize, screenWidth + 1, screenHeight);
	}
	
	public void moveBy(int deltaX, int deltaY)
	{
		statusBarHeight = StatusBarPage.getInstance().getVisibleTop();
		WindowManager.LayoutParams params = this.getLayoutParams();
		
		// The delta is added to the current offset, then the centre is clamped. The centre x stays
		// within 0..screenWidth, and the screen y (params.y plus the visible top) within
		// 0..screenHeight - 1. Example: with a width of 400 and a screenWidth of 1080, a params.x
		// of 900 puts the centre at 1100, so params.x becomes 880.
		params.x += deltaX;
		params.y += deltaY;

		if (params.x + magnifierWidth / 2 < 0)
		{
			params.x = -magnifierWidth / 2;
		}
		else if (params.x + magnifierWidth / 2 > screenWidth)
		{
			params.x = screenWidth - magnifierWidth / 2;
		}
		
		if (params.y + magnifierHeight / 2 < -statusBarHeight)
		{
			params.y = -statusBarHeight - magnifierHeight / 2;
		}
		else if (params.y + statusBarHeight + magnifierHeight / 2 
				> screenHeight - 1)
		{
			params.y = screenHeight - 1 - statusBarHeight - magnifierHeight / 2;
		}
		
		// The clamped centre, in screen coordinates, both chooses the label zone and is the point
		// that gets sampled.
		LabelPosition pos = zoneAt(
				params.x + magnifierWidth / 2, 
				params.y + statusBarHeight + magnifierHeight / 2
		);
		loadMagnifiedImage(
				params.x + magnifierWidth / 2,
				params.y + magnifierHeight / 2 + statusBarHeight,
				pos
		);
				
		this.updateLayout();
	}
	
	public void refresh()
	{
		// The screenshot is retaken only on API 21 or later, and only while MainController reports
		// all tools hidden.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			if (MainController.getInstance().allToolsHidden())
			{
				ScreenCapture.getInstance().updateScreenshot();
			}
		}
	}
	
	public void show(int rawX, int rawY)
	{
		// The first sample always uses BOTTOM; a zone is chosen only once moveBy runs.
		loadMagnifiedImage(rawX, rawY, LabelPosition.BOTTOM);
		updatePosition(rawX, rawY);
		this.show();
	}
	
	public int getMagnifierSize()
	{
		return DensityUtils.dpToPx(context, 140.0f);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				downRawX = event.getRawX();
				downRawY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				rawX = event.getRawX();
				rawY = event.getRawY();
				// Each delta is measured from the previous event, because the reference point is
				// reset after every move. Returning true keeps the whole gesture on this view.
				deltaX = rawX - downRawX;
				deltaY = rawY - downRawY;

				moveBy((int)deltaX, (int)deltaY);
				
				downRawX = rawX;
				downRawY = rawY;
				break;
			default:
				break;
		}

		return true;
	}
}
