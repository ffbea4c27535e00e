/*
 * Shows a one-time floating layer of text tips beside the ArcMenu items. The constructor measures
 * one tip and uses that size to place the window. While the stored flag is false, show posts a
 * task that reads each menu item's location from ArcMenu and moves every tip next to its item. The
 * window then appears as a PointAnimator animation starts. The flag is saved at once, so later
 * calls do nothing.
 */
package com.tencent.visualchecker.overlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Point;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.vell.visualchecker.R;
import com.tencent.visualchecker.storage.PreferenceStore;
import com.tencent.visualchecker.util.DensityUtils;
import com.tencent.visualchecker.util.DeviceInfo;
import com.tencent.visualchecker.util.PointAnimator;

/**
 * 菜单第一次打开时显示一次，每个菜单项分别显示一个提示
 *
 */
public class MenuTipsPage extends FloatWindow
{
	/**
	 * 导入
	 */
	private TextView importTip;
	
	/**
	 * 显示/隐藏设计图
	 */
	private TextView showHideDesignTip;
	
	private TextView pickerTip, gridSettingTip, exitTip;
	private TextView showHideGridTip;
	
	private int tipWidth, tipHeight;
	private int tipMargin;
	
	private Handler handler = new Handler();
	
	private int screenWidth = DeviceInfo.getScreenWidth(context);
	private int screenHeight = DeviceInfo.getRealScreenHeight(context);
	
	private static class InstanceHolder
	{
		private static final MenuTipsPage instance = new MenuTipsPage();
	}

	public static final MenuTipsPage getInstance()
	{
		return InstanceHolder.instance;
	}
	
	private MenuTipsPage()
	{
		this.inflateLayout(R.layout.page_menu_tips);
		importTip = this.findView(R.id.tv_import);
		showHideDesignTip = this.findView(R.id.tv_show_hide_design);
		pickerTip = this.findView(R.id.tv_picker);
		gridSettingTip = this.findView(R.id.tv_grid_setting);
		exitTip = this.findView(R.id.tv_exit);
		showHideGridTip = findView(R.id.tv_show_hide_grid);
		// measure(0, 0) passes UNSPECIFIED specs, so the tip reports its natural size. That one
		// size stands in for every tip when placing the window and the tips.
		showHideGridTip.measure(0, 0);
		tipWidth = showHideGridTip.getMeasuredWidth();
		tipHeight = showHideGridTip.getMeasuredHeight();
		tipMargin = DensityUtils.dpToPx(context, 130.0f);
		
		WindowManager.LayoutParams params = this.getLayoutParams();
		params.gravity = Gravity.TOP | Gravity.LEFT;
		// The window's left edge sits tipWidth plus 160dp (the 130dp margin and 30dp) in from the
		// right edge of the screen. Its top sits tipMargin plus one tip height above the vertical
		// centre of the screen.
		params.x = screenWidth - tipWidth - tipMargin - 
				DensityUtils.dpToPx(context, 30.0f);
		params.y = screenHeight / 2 - tipMargin - tipHeight;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		this.updateLayout();
	}
	
	@Override
	public void show()
	{
		if (!PreferenceStore.getInstance().getBoolean("key_alreay_show_tips", false))
		{
			// The task runs as a later message on the Handler's thread and reads ArcMenu's
			// positions at that time, not during this call.
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					int menuHeight = ArcMenu.getInstance().getMenuHeight();
					
					Point point = ArcMenu.getInstance().getViewLocation(R.id.rl_add);
					RelativeLayout.LayoutParams importParams = (RelativeLayout.LayoutParams)
							importTip.getLayoutParams();
					// Each tip is right-aligned to tipWidth past its item's x. With tipWidth 200,
					// an item x of 50 and a tip width of 120, leftMargin is 130 and the tip's
					// right edge lands at 250. For the top, the import tip adds nothing, the
					// middle four add half the menu height, and exit adds the whole menu height.
					importParams.leftMargin = tipWidth + point.x - importTip.getWidth();
					importParams.topMargin = point.y;
					
					point = ArcMenu.getInstance().getViewLocation(R.id.rl_visble);
					RelativeLayout.LayoutParams designParams = (RelativeLayout.LayoutParams)
							showHideDesignTip.getLayoutParams();
					designParams.leftMargin = tipWidth + point.x - showHideDesignTip.getWidth();
					designParams.topMargin = point.y + menuHeight / 2;
					
					point = ArcMenu.getInstance().getViewLocation(R.id.rl_picker);
					RelativeLayout.LayoutParams pickerParams = (RelativeLayout.LayoutParams)
							pickerTip.getLayoutParams();
					pickerParams.leftMargin = tipWidth + point.x - pickerTip.getWidth();
					pickerParams.topMargin = point.y + menuHeight / 2;
					
					point = ArcMenu.getInstance().getViewLocation(R.id.rl_grid);
					RelativeLayout.LayoutParams gridParams = (RelativeLayout.LayoutParams)
							showHideGridTip.getLayoutParams();
					gridParams.leftMargin = tipWidth + point.x - showHideGridTip.getWidth();
					gridParams.topMargin = point.y + menuHeight / 2;
					
					point = ArcMenu.getInstance().getViewLocation(R.id.rl_grid_setting);
					RelativeLayout.LayoutParams gridSettingParams = (RelativeLayout.LayoutParams)
							gridSettingTip.getLayoutParams();
					gridSettingParams.leftMargin = tipWidth + point.x - gridSettingTip.getWidth();
					gridSettingParams.topMargin = point.y + menuHeight / 2;
					
					point = ArcMenu.getInstance().getViewLocation(R.id.rl_exit);
					RelativeLayout.LayoutParams exitParams = (RelativeLayout.LayoutParams)
							exitTip.getLayoutParams();
					exitParams.leftMargin = tipWidth + point.x - exitTip.getWidth();
					exitParams.topMargin = menuHeight + point.y;
					
					// The margins were changed in place, so a layout pass is requested to apply
					// them.
					getRootView().requestLayout();
					
					PointAnimator.animate(getRootView(),
							new AnimatorListenerAdapter()
					{
						@Override
						public void onAnimationStart(Animator animation)
						{
							// The window appears when the animation starts, after all the margins
							// are set.
							MenuTipsPage.super.show();
						}
					}).start();
				}
			});
			
			// The flag is written right after posting, before the task runs, so a second show call
			// in between posts nothing. The key must match the one read above.
			PreferenceStore.getInstance().putBoolean(
					"key_alreay_show_tips", true
			);
		}
	}
}
