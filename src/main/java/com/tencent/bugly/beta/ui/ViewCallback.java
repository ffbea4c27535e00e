/*
 * Callbacks a UI calls at each stage of a view's life: show, hide, confirm, cancel, update and
 * dismiss. Each receives the context, the root view and a payload of type T.
 */
package com.tencent.bugly.beta.ui;

import android.content.Context;
import android.view.View;

/**
 * [Internal] Beta UI回调
 */
public interface ViewCallback<T> {

    public void onShow(Context activity, View root, T data);

    public void onHide(Context activity, View root, T data);

    public void onConfirm(Context activity, View root, T data);

    public void onCancel(Context activity, View root, T data);

    public void onUpdate(Context activity, View root, T data);

    public void onDismiss(Context activity, View root, T data);
}
