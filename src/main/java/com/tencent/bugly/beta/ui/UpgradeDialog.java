/*
 * Builds the upgrade prompt's view: either a default tree built in code and faded in over 300 ms,
 * or a layout inflated from layoutId whose parts are found by tag. Subclasses fill contentLayout
 * and call setButtons, which posts work through ThreadUtils that labels and shows the buttons a()
 * left hidden. dismiss fades rootView out over 200 ms before the base dismissal finishes the host.
 * k() drops the view references, and the posted work checks them for null. style 2 selects a
 * rounded panel with a drawn round close icon, and any other value places a text cancel button
 * beside confirm.
 */
package com.tencent.bugly.beta.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.bugly.beta.utils.ThreadUtils;
import com.tencent.bugly.beta.widget.DisplayUtils;
import com.tencent.bugly.beta.widget.DrawableTouchListener;
import com.tencent.bugly.beta.widget.ThemeColors;

/**
 * [Internal] 升级窗
 */
public abstract class UpgradeDialog extends BaseDialog {

    /**
     * White vertical panel holding title, divider and scroll view; only built for the default
     * layout.
     */
    protected LinearLayout panelLayout;

    protected FrameLayout contentFrame;

    /**
     * Subclasses add their message views here inside the ScrollView; a() assigns it only for the
     * default layout.
     */
    protected LinearLayout contentLayout;

    protected TextView confirmButton;

    protected TextView cancelButton;

    protected TextView titleView;

    /**
     * Assigned only from a custom layout's "beta_upgrade_banner" tag; the default layout has no
     * banner.
     */
    protected ImageView bannerView;

    protected Context context;

    /**
     * 2 means rounded corners and a round close icon pinned top-right; any other value uses a text
     * cancel button in the button row.
     */
    protected int style;

    /**
     * Null before a() runs and after k(); dismiss uses this to decide whether there is anything to
     * fade.
     */
    protected View rootView;

    /**
     * layoutId 为0时表示使用默认view
     */
    protected int layoutId;

    protected ThemeColors colors;

    /**
     * 关闭弹窗（渐变消失）
     */
    @Override
    public void dismiss() {
        // 还未初始化
        if (rootView == null) {
            // Nothing was built, so the host is finished straight away with no animation.
            super.dismiss();
            return;
        }

        AlphaAnimation anim = new AlphaAnimation(1, 0);
        anim.setDuration(200);
        // The fade is started from posted work, so the null check there covers k() having cleared
        // rootView before it runs.
        ThreadUtils.post(new Runnable() {

            @Override
            public void run() {
                if (rootView != null)
                    rootView.startAnimation(anim);
            }
        });
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 先隐藏rootView
                if (rootView != null)
                    rootView.setVisibility(View.GONE);
                // Calls BaseDialog.dismiss, not this override, which would start the fade again.
                // Hiding rootView first stops it snapping back to full opacity when the animation
                // ends.
                UpgradeDialog.super.dismiss();
            }
        });
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Taken from b(), the same call BaseDialog.dismiss uses to reach the host.
        context = b();
        colors = ThemeColors.instance;

        // 使用默认view
        if (layoutId == 0) {

            // 外层背景
            rootView = new RelativeLayout(context);
            ((RelativeLayout) rootView).setGravity(Gravity.CENTER);
            // Translucent black backdrop, alpha 100 of 255, behind the centred panel.
            rootView.setBackgroundColor(Color.argb(100, 0, 0, 0));

            // 内容层
            contentFrame = new FrameLayout(context);
            ViewGroup.LayoutParams contentLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            contentFrame.setLayoutParams(contentLp);

            // 内容背景
            panelLayout = new LinearLayout(context);
            panelLayout.setBackgroundColor(Color.WHITE);
            // One params object, MATCH_PARENT wide and WRAP_CONTENT tall, is shared by panel,
            // title and button row until the row's params are replaced with btLps below.
            ViewGroup.LayoutParams contentBgLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            panelLayout.setGravity(Gravity.CENTER);
            panelLayout.setLayoutParams(contentBgLp);
            // Keeps the panel at least 280 dp wide however short its text is.
            panelLayout.setMinimumWidth(DisplayUtils.dip2px(context, 280));
            panelLayout.setOrientation(LinearLayout.VERTICAL);
            // Radius 6 dp on all four corners, each given as an x and y pair, hence eight values;
            // this drawable replaces the plain white background set above.
            if (style == 2) {
                int rad = DisplayUtils.dip2px(context, 6);
                float[] outerR = new float[] { rad, rad, rad, rad, rad, rad, rad, rad };
                RoundRectShape rr = new RoundRectShape(outerR, null, null);
                ShapeDrawable bgDrawable = new ShapeDrawable(rr);
                bgDrawable.getPaint().setColor(Color.WHITE);
                bgDrawable.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
                panelLayout.setBackgroundDrawable(bgDrawable);
            }

            // 标题
            titleView = new TextView(context);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setSingleLine();
            titleView.setTextColor(Color.parseColor(colors.titleTextColor));
            titleView.setTextSize(18);
            titleView.setLayoutParams(contentBgLp);
            // Setting even a null click listener makes the title clickable, so taps on it are
            // consumed there.
            titleView.setOnClickListener(null);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            int padding = DisplayUtils.dip2px(context, 16);
            titleView.setPadding(padding, 0, padding, 0);
            titleView.setTypeface(null, Typeface.BOLD);
            titleView.setHeight(DisplayUtils.dip2px(context, 42));
            // These tags are the ones looked up in custom layouts, so both paths expose the same
            // views by tag.
            titleView.setTag("beta_title");

            // 分割线
            TextView divider = new TextView(context);
            divider.setBackgroundColor(Color.LTGRAY);
            // A 1 px line, not scaled by density.
            divider.setHeight(1);

            // 内容view（显示信息）
            ScrollView sv = new ScrollView(context);
            LinearLayout.LayoutParams svLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 52 dp bottom margin leaves room for the button row, which lies over the bottom
            // of contentFrame rather than following the scroll view inside the panel.
            svLp.setMargins(0, 0, 0, DisplayUtils.dip2px(context, 52));
            sv.setLayoutParams(svLp);
            // Stretches contentLayout to the viewport when its content is shorter.
            sv.setFillViewport(true);
            sv.setVerticalScrollBarEnabled(false);
            sv.setHorizontalScrollBarEnabled(false);

            // 内容父布局（仅用于在ScrollView中显示）
            contentLayout = new LinearLayout(context);
            LinearLayout.LayoutParams lpSV = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            contentLayout.setLayoutParams(lpSV);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setPadding(padding, DisplayUtils.dip2px(context, 10), padding, 0);

            // 按钮父布局
            LinearLayout buttonLayout = new LinearLayout(context);
            buttonLayout.setLayoutParams(contentBgLp);
            buttonLayout.setGravity(Gravity.CENTER);
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Half padding on the row plus half-padding margins on each button gives 16 dp at both
            // outer edges and 8 + 8 = 16 dp between two buttons.
            buttonLayout.setPadding(padding / 2, padding, padding / 2, padding);
            FrameLayout.LayoutParams btLps = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            btLps.gravity = Gravity.BOTTOM;
            buttonLayout.setLayoutParams(btLps);
            // Zero width with weight 1 shares the row equally between the buttons in it.
            LinearLayout.LayoutParams btLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            btLp.setMargins(padding / 2, 0, padding / 2, 0);

            // 取消按钮
            cancelButton = new TextView(context);
            cancelButton.setSingleLine();
            cancelButton.setGravity(Gravity.CENTER);
            cancelButton.setTag("beta_cancel_button");
            int iconWidth = DisplayUtils.dip2px(context, 30);
            if (style == 2) {
                FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(iconWidth, iconWidth);
                // Pins the close icon to the top-right corner.
                p.gravity = Gravity.TOP | Gravity.RIGHT;
                cancelButton.setLayoutParams(p);
                // Text size is given in sp from a pixel width: a 30 dp icon at density 2 is 60 px,
                // giving 18 sp.
                cancelButton.setTextSize((float) (iconWidth * 0.3));
            } else {
                cancelButton.setLayoutParams(btLp);
                cancelButton.setTextSize(16);
                cancelButton.setTextColor(Color.parseColor(colors.cancelTextColor));
                cancelButton.setPadding(DisplayUtils.dip2px(context, 10), DisplayUtils.dip2px(context, 5), DisplayUtils.dip2px(context,
                        10), DisplayUtils.dip2px(context, 5));
            }

            // 确定按钮
            confirmButton = new TextView(context);
            confirmButton.setLayoutParams(btLp);
            confirmButton.setGravity(Gravity.CENTER);
            confirmButton.setTextSize(16);
            confirmButton.setTextColor(Color.parseColor(colors.titleTextColor));
            confirmButton.setSingleLine();
            confirmButton.setPadding(DisplayUtils.dip2px(context, 10), DisplayUtils.dip2px(context, 5), DisplayUtils.dip2px(context,
                    10), DisplayUtils.dip2px(context, 5));
            confirmButton.setTypeface(null, Typeface.BOLD);
            confirmButton.setTag("beta_confirm_button");

            // 布局
            int margin = DisplayUtils.dip2px(context, 40);

            sv.addView(contentLayout);

            // 圆形按钮布局
            if (style == 2) {
                FrameLayout closeFrame = new FrameLayout(context);
                closeFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));

                // Insets contentFrame by half the icon so the icon at closeFrame's top-right
                // overlaps the panel's corner. A 60 px icon gives padding 30 left, 25 top, 25
                // right and 30 bottom.
                contentFrame.setPadding(iconWidth / 2, iconWidth / 2 - 5, iconWidth / 2 - 5, iconWidth / 2);
                closeFrame.addView(contentFrame);
                // Added after contentFrame so the icon is drawn on top of the panel.
                closeFrame.addView(cancelButton);
                ((RelativeLayout) rootView).addView(closeFrame);
            } else {
                // The 40 dp margin keeps the panel away from the screen edges when there is no
                // close icon.
                rootView.setPadding(margin, margin, margin, margin);
                ((RelativeLayout) rootView).addView(contentFrame);
                // 长按钮布局则取消按钮和升级按钮在同一布局
                buttonLayout.addView(cancelButton);
            }

            panelLayout.addView(titleView);
            panelLayout.addView(divider);
            panelLayout.addView(sv);

            contentFrame.addView(panelLayout);

            buttonLayout.addView(confirmButton);
            // Added after panelLayout, so the row sits above the panel's bottom edge; confirm is
            // always the row's last child, right of cancel when cancel is in the row.
            contentFrame.addView(buttonLayout);

            // 圆形按钮
            if (style == 2) {

                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setAntiAlias(true);

                // Two icon bitmaps with swapped colours: off is a light gray disc with a gray
                // cross, on is a gray disc with a light gray cross.
                Bitmap offBM = Bitmap.createBitmap(iconWidth, iconWidth, Bitmap.Config.ARGB_8888);
                int posX = iconWidth / 2;
                int radius = iconWidth / 2;
                Canvas canvasOff = new Canvas(offBM);
                paint.setColor(Color.LTGRAY);
                canvasOff.drawCircle(posX, posX, radius, paint);

                canvasOff.rotate(45, posX, posX);
                paint.setColor(Color.GRAY);
                int width = DisplayUtils.dip2px(context, 0.8f);
                // Each bar runs from 0.4 to 1.6 of the half width, about the centre. On the canvas
                // turned 45 degrees this forms an X; for a 60 px icon the bars span 12 to 48 px.
                canvasOff.drawRect(posX * 0.4f, posX - width, posX * 1.6f, posX + width, paint);
                canvasOff.drawRect(posX - width, posX * 0.4f, posX + width, posX * 1.6f, paint);
                canvasOff.rotate(-45);
                Bitmap onBM = Bitmap.createBitmap(iconWidth, iconWidth, Bitmap.Config.ARGB_8888);
                Canvas canvasOn = new Canvas(onBM);

                paint.setColor(Color.GRAY);
                canvasOn.drawCircle(posX, posX, radius, paint);
                canvasOn.rotate(45, posX, posX);
                paint.setColor(Color.LTGRAY);
                canvasOn.drawRect(posX * 0.4f, posX - width, posX * 1.6f, posX + width, paint);
                canvasOn.drawRect(posX - width, posX * 0.4f, posX + width, posX * 1.6f, paint);
                canvasOn.rotate(-45);

                BitmapDrawable offDrawable = new BitmapDrawable(offBM);
                BitmapDrawable onDrawable = new BitmapDrawable(onBM);
                cancelButton.setBackgroundDrawable(offDrawable);
                // offDrawable is the resting background, and both drawables are handed to
                // DrawableTouchListener.
                cancelButton.setOnTouchListener(new DrawableTouchListener(1, onDrawable, offDrawable));
            }

            // A null click listener still marks the backdrop clickable, so touches on it stop here
            // and do not reach views beneath.
            rootView.setOnClickListener(null);

            Animation anim = new AlphaAnimation(0, 1);
            anim.setDuration(300);
            rootView.startAnimation(anim);

        } else {
            // 使用自定义view
            rootView = inflater.inflate(layoutId, null);
            // The inflate with a null parent drops the layout root's own params. Views are then
            // found by tag, and a custom layout must tag both buttons, since they are used
            // unchecked below.
            bannerView = rootView.findViewWithTag("beta_upgrade_banner");
            titleView = rootView.findViewWithTag("beta_title");
            cancelButton = rootView.findViewWithTag("beta_cancel_button");
            confirmButton = rootView.findViewWithTag("beta_confirm_button");
        }

        // 将按钮设置为Gone
        cancelButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);

        cancelButton.setFocusable(true);
        confirmButton.setFocusable(true);
        // Confirm holds the initial focus so key navigation starts on it.
        confirmButton.requestFocus();

        return rootView;
    }

    /**
     * A null label leaves that button hidden and its listener unset, so passing null for
     * leftButton gives a single-button prompt.
     */
    protected void setButtons(final String leftButton, final View.OnClickListener leftListener,
            final String rightButton, final View.OnClickListener rightListener) {

        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                // Returns early when a() has not built the buttons or k() has already cleared
                // them.
                if (cancelButton == null || confirmButton == null)
                    return;
                if (leftButton != null) {
                    cancelButton.setVisibility(View.VISIBLE);
                    // In style 2 the cancel control is the drawn icon, so no label is set on it.
                    if (style != 2) {
                        cancelButton.setText(leftButton);
                        // 自动适应文本大小
                        if (layoutId == 0) {
                            // Text fitting is added only to buttons this class built, not to ones
                            // from a custom layout.
                            cancelButton.getViewTreeObserver().addOnPreDrawListener(
                                    new TextFitListener(2, style, cancelButton, 1));
                        }
                    }
                    cancelButton.setOnClickListener(leftListener);
                }

                if (rightButton != null) {
                    confirmButton.setVisibility(View.VISIBLE);
                    confirmButton.setText(rightButton);
                    confirmButton.setOnClickListener(rightListener);
                    // 自动适应文本大小
                    if (layoutId == 0) {
                        confirmButton.getViewTreeObserver().addOnPreDrawListener(
                                new TextFitListener(2, style, confirmButton, 1));
                    }
                    // Moves focus back to confirm once it is visible.
                    confirmButton.requestFocus();
                }
            }
        });

    }

    @Override
    public void k() {
        // After super.k() every view and the context are dropped, so later posted work from
        // setButtons or dismiss sees null and skips its step.
        super.k();
        context = null;
        rootView = null;
        contentFrame = null;
        panelLayout = null;
        titleView = null;
        bannerView = null;
        cancelButton = null;
        confirmButton = null;
        contentLayout = null;
    }

}
