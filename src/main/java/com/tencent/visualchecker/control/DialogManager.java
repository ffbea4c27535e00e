/*
 * Shows one confirm/cancel dialog at a time on a given context. Each call to showOkCancelDialog
 * first checks the context with isContextValid and dismisses any dialog still showing. It then
 * builds a fresh dialog from a shared builder and wires both buttons to dismiss it and then notify
 * an optional Callback.
 */
package com.tencent.visualchecker.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.vell.visualchecker.R;

public class DialogManager {

    private boolean showOnAttach = true;
    private boolean visibleFlag = true;
    private boolean enabledFlag = true;

    private Context context;
    private Dialog dialog;
    private AlertDialog.Builder builder;

    public interface Callback {
        void onConfirm();

        void onCancel();
    }

    /**
     * The builder uses the transparent NoBackGroundDialog style and is reused for every dialog;
     * the initial dialog is created here so isContextValid's window check has a dialog to inspect.
     */
    public DialogManager(Context context) {
        this.context = context;

        // 设置成透明背景
        builder = new AlertDialog.Builder(context, R.style.NoBackGroundDialog);
        dialog = builder.create();
    }

    /**
     * 显示确定/取消对话框
     *
     * @param msg           信息文本
     * @param okText
     * @param okTextColor
     * @param cancelText
     * @param cancelColor
     * @param cancelable
     * @param callback
     */
    public void showOkCancelDialog(
            CharSequence msg,
            CharSequence okText,
            int okTextColor,
            CharSequence cancelText,
            int cancelColor,
            boolean cancelable,
            final Callback callback) {
        // Returns without showing anything, and without calling the callback, when the context
        // fails the checks.
        if (!isContextValid()) {
            Log.i("DialogManager", "showOkCancelColorDialog ActivityInvalid....");
            return;
        }

        // hide previous dialog
        if (dialog.isShowing()) {
            // The previous dialog is dismissed, so its window does not stay attached.
            dialog.dismiss();
        }

        // show new dialog
        TextView btn;
        // A new dialog on each call, so the cancelable flag and listeners from an earlier call do
        // not carry over.
        dialog = builder.create();
        dialog.setCancelable(cancelable);
        // The same flag governs both the back key and touches outside the dialog.
        dialog.setCanceledOnTouchOutside(cancelable);
        Window window = dialog.getWindow();
        // The window type is set before show(), while the window is not yet added.
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
        // Called after show(), because AlertDialog installs its own layout when first shown, which
        // would replace content set earlier.
        window.setContentView(R.layout.layout_ok_cancel_dialog);

        TextView msgView = window.findViewById(R.id.message);
        // Null or empty text keeps whatever the layout defines.
        if (!TextUtils.isEmpty(msg)) {
            msgView.setText(msg);
        }

        btn = window.findViewById(R.id.btn_ok);
        // A color of 0 means keep the layout's color, so fully transparent black cannot be
        // requested.
        if (okTextColor != 0) {
            btn.setTextColor(okTextColor);
        }
        if (!TextUtils.isEmpty(okText)) {
            btn.setText(okText);
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses whatever dialog the field holds at click time, then notifies; with a
                // null callback the click only dismisses.
                dialog.dismiss();
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });

        btn = window.findViewById(R.id.btn_cancel);
        if (cancelColor != 0) {
            btn.setTextColor(cancelColor);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            btn.setText(cancelText);
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * 判断Context是否有效
     *
     * @return
     */
    public boolean isContextValid() {
        // Checks run in order and the first failure returns false: a null context, a dialog with
        // no window, then, for Activity contexts only, a finishing or destroyed activity.
        if (context == null) {
            Log.w("DialogManager", "Fragment " + this + " not attached to Activity");
            return false;
        }

        if (dialog != null && dialog.getWindow() == null) {
            Log.w("DialogManager", "window null");
            return false;
        }

        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                Log.w("DialogManager", "activity is finishing");
                return false;
            }
        }

        // isDestroyed exists only from API 17, so older versions skip this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (context instanceof Activity) {
                if (((Activity) context).isDestroyed()) {
                    Log.w("DialogManager", "activity is isDestroyed");
                    return false;
                }
            }
        }
        return true;
    }

}
