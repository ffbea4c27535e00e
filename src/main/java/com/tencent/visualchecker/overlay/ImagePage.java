/*
 * Shows a bitmap in a floating page over the screen. The drag listener on the image moves the
 * image, and a second finger sliding vertically changes its opacity through applyAlpha. setBitmap
 * stores the image and resets the opacity to 0.5. show does nothing until a bitmap has been set.
 * showTips adds a tip bar at the bottom of the root layout, and tapping the tip removes it.
 */
package com.tencent.visualchecker.overlay;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.vell.visualchecker.R;
import com.tencent.visualchecker.util.DeviceInfo;
import com.tencent.visualchecker.widget.CustomImageView;

public class ImagePage extends FloatWindow
{
	private Bitmap bitmap = null;
	private CustomImageView imageView;
	private boolean tipsShown = false;
	private View tipsView;

	private ImagePage()
	{
		this.inflateLayout(R.layout.page_image);

		imageView = this.findView(R.id.iv_img);
		int screenWidth = DeviceInfo.getScreenWidth(context);
		// The screen width is the opacity scale: a second finger rising one full screen width
		// raises opacity by 1.0, clamped to 0..1.
		imageView.setOnTouchListener(new PageDragListener(context, 1.0f, screenWidth, new PageDragListener.AlphaListener()
		{
			@Override
			public void onAlphaChanged(float newAlpha)
			{
				applyAlpha(newAlpha);
			}
				
		}));
	}

	private static class InstanceHolder
	{
		private static final ImagePage instance = new ImagePage();
	}

	public static final ImagePage getInstance()
	{
		return InstanceHolder.instance;
	}

	public void applyAlpha(float newAlpha)
	{
		imageView.setAlpha(newAlpha);
		imageView.refreshDrawableState();
		this.getRootView().refreshDrawableState();
	}
	
	public void setBitmap(Bitmap bitmap)
	{
		this.bitmap = bitmap;
		imageView.setImageBitmap(bitmap);
		// A new bitmap always starts half transparent, whatever opacity the previous one had.
		resetAlpha();
	}
	public void resetAlpha(){
		applyAlpha(0.5F);
	}
	
	public void setTipsShown(boolean shown)
	{
		tipsShown = shown;
	}
	
	public boolean isTipsShown()
	{
		return tipsShown;
	}
	
	public void showTips()
	{
		tipsView = View.inflate(context, R.layout.layout_img_page_tips, null);
		TextView iKnow = tipsView.findViewById(R.id.tv_i_know);
		iKnow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getRootView().removeView(tipsView);
			}
		});
		
		// The root view must be a RelativeLayout for this cast to work; the tip spans the full
		// width and is pinned to the bottom.
		RelativeLayout layout = (RelativeLayout)getRootView();
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		layout.addView(tipsView, params);
	}
	
	@Override
	public void show()
	{
		// Without a bitmap the call is ignored, so setBitmap has to come before show.
		if(this.bitmap != null){
			super.show();
		}
	}
}
