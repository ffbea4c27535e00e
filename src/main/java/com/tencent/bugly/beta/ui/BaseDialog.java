/*
 * Abstract base for dialogs shown inside a host activity. dismiss finishes whatever b() returns,
 * subclasses decide key handling, and a shown flag under the instance lock is set after super.h()
 * and cleared after super.i().
 */
package com.tencent.bugly.beta.ui;

import android.support.v4.a.i;
import android.support.v4.a.j;
import android.view.KeyEvent;

/**
 * [Internal] 弹窗基类，Fragment实现的轻量级弹窗
 */
public abstract class BaseDialog extends i {

    // 弹窗是否处于显示状态
    protected boolean shown = false;

    public synchronized void dismiss() {
        j activity = b();
        // When b() returns null there is nothing to finish, so the call does nothing.
        if (activity != null) {
            activity.finish();
        }
    }

    public abstract boolean handleKey(int keyCode, KeyEvent event);

    public synchronized boolean isShown() {
        return shown;
    }

    @Override
    public void h() {
        super.h();
        synchronized (this) {
            shown = true;
        }
    }

    @Override
    public void i() {
        super.i();
        synchronized (this) {
            shown = false;
        }

    }

}
