/*
 * Touch handler for a floating page. One finger drags the view within screen limits. A second
 * finger sliding vertically changes opacity and reports it through AlphaListener. A long press
 * with the picker enabled opens MagnifierPage and sends later moves to it. Each event first goes
 * to the GestureDetector, which catches the long press, and then to the switch. The multiTouch
 * flag is cleared by the next ACTION_DOWN, and the magnifying flag by ACTION_UP.
 */
package com.tencent.visualchecker.overlay;

import android.content.Context;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.visualchecker.App;
import com.tencent.visualchecker.control.MainController;
import com.tencent.visualchecker.util.DeviceInfo;
import com.tencent.visualchecker.widget.toast.CustomToast;
import com.tencent.visualchecker.widget.toast.ToastStyle;

public class PageDragListener implements View.OnTouchListener
{
	private Context 		context; 
	private float	        downX = -1f, lastX = -1f;
	private float	        downY = -1f, lastY = -1f;
	private GestureDetector gestureDetector;
	
	// 透明度功能相关变量
	private float	        alpha = 0.5f;
	private AlphaListener   alphaListener = null;
	private int             scaleRange = -1;
	
	// 取色器功能相关变量
	private boolean         magnifying = false;
	private float           lastRawX, lastRawY;
	
	// 其他功能相关变量
	private boolean			multiTouch = false;
	
	public static interface AlphaListener
	{
		public void onAlphaChanged(float newAlpha);
	}

	/**
	 * scaleRange is the distance in pixels a second finger must travel for opacity to change by
	 * 1.0.
	 */
	public PageDragListener(Context context, float alpha, int scaleRange,  
			AlphaListener alphaListener)
	{
		gestureDetector = new GestureDetector(this.context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public void onLongPress(MotionEvent event)
			{
				// Below API 21 only a toast appears and the magnifier never starts.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
				{
					CustomToast.makeText(PageDragListener.this.context, 
							"取色需Android 5.0及以上版本", 2750, 
							ToastStyle.getDefault()).show();
				}
				else
				{
					if (MainController.getInstance().isPickerEnabled())
					{
						magnifying = true;
						// The long-press point is the reference for the first magnifier move.
						lastRawX = event.getRawX();
						lastRawY = event.getRawY();
						
						CustomToast.makeText(PageDragListener.this.context, 
								"放大镜不显示设计图", 1000, 
								ToastStyle.getDefault()).show();
						
						MagnifierPage.getInstance().show((int)event.getRawX(), (int)event.getRawY());
					}
					else
					{
						CustomToast.makeText(PageDragListener.this.context, 
								"取色已关闭", 1000, 
								ToastStyle.getDefault()).show();
					}
					super.onLongPress(event);
				}
			}
			
			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				return super.onDoubleTap(e);
			}
			
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				return super.onSingleTapConfirmed(e);
			}
			
		});
		this.context = App.getAppContext();
		this.alpha = alpha;
		this.scaleRange = scaleRange;
		this.alphaListener = alphaListener;
	}

	/**
	 * 移动不超出屏幕边界
	 */
	private void moveView(View v, int toLeft, int toTop, int toWidth)
	{
		// A zero move changes nothing. Otherwise the vertical part is undone when the new top
		// would pass 90% of the screen height or the new bottom would rise above 10%.
		if (toLeft != 0 || toTop != 0)
		{
			int L = v.getLeft() + toLeft;
			int R = v.getRight() + toLeft;
			int T = v.getTop() + toTop;
			int B = v.getBottom() + toTop;
			int Hs = DeviceInfo.getScreenHeight(context);
			int Ws = DeviceInfo.getScreenWidth(context);

			if (T > Hs * 0.9 || B < Hs * 0.1)
			{
				T -= toTop;
				B -= toTop;
			}
			// A view narrower than the screen is kept fully inside it. One exactly as wide has its
			// horizontal move undone. A wider one is clamped so it still covers the screen, with
			// its left edge at most 0 and its right edge at least the screen width.
			if (toWidth < Ws)
			{
				if (L < 0)
				{
					L = 0;
					R = toWidth;
				}
				else if (R > Ws)
				{
					R = Ws;
					L = Ws - toWidth;
				}
			}
			else
			{
				if (toWidth <= Ws)
				{
					R = R - toLeft;
					L = L - toLeft;
				}
				else if (R > toWidth)
				{
					R = toWidth;
					L = 0;
				}
				else if (R < Ws)
				{
					R = Ws;
					L = Ws - toWidth;
				}
			}

			v.layout(L, T, R, B);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// An unmeasured view gets no handling, and the event is not consumed.
		if (v.getHeight() <= 0)
		{
			return false;
		}
		gestureDetector.onTouchEvent(event);

		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN: // 第一个手指按下事件
				multiTouch = false;
				downX = event.getX();
				downY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_DOWN: // 第二个手指按下事件
				multiTouch = true;
				// Opacity changes start from what the view shows and from this finger's y.
				alpha = v.getAlpha();
				downY = event.getY(1);
				break;
			case MotionEvent.ACTION_MOVE: // 移动事件
			{
				if (magnifying)
				{
					// The magnifier moves by the finger's movement since the last move.
					int dx = (int)(event.getRawX() - lastRawX), dy = (int)(event.getRawY() - lastRawY);
					MagnifierPage.getInstance().moveBy(dx, dy);
					lastRawX += dx;
					lastRawY += dy;
					return true;
				}
				else
				{
					if (event.getPointerCount() == 2)
					{
						lastY = event.getY(1);
						
						// downY is reset after each step, so the changes add up. With a scaleRange
						// of 1080, a second finger rising 108px raises opacity by 0.1.
						alpha = alpha + (downY - lastY) / scaleRange;
						alpha = alpha < 0.0f ? 0.0f : alpha;
						alpha = alpha > 1.0f ? 1.0f : alpha;
						
						if (alphaListener != null)
						{
							alphaListener.onAlphaChanged(alpha);
						}

						downX = lastX;
						downY = lastY;

						return true;
					}
					else if (event.getPointerCount() == 1)
					{
						// Once a second finger has touched down, single-finger moves are ignored
						// until the next ACTION_DOWN.
						if (multiTouch)
						{
							return true;
						}
						
						lastX = event.getX();
						lastY = event.getY();
						
						// downX and downY stay fixed: getX and getY are relative to the view, and
						// the view moves under the finger.
						moveView(v, (int) (lastX - downX), (int) (lastY - downY),
								v.getWidth());
		
						return true;
					}
				}
				break;
			}
			case MotionEvent.ACTION_UP:
				// With the picker enabled, every gesture end calls MagnifierPage's plain show.
				if (MainController.getInstance().isPickerEnabled())
				{
					MagnifierPage.getInstance().show();
				}
				if (magnifying)
				{
					magnifying = false;
				}
				break;
		}

		return true;
	}
}
