/*
 * Hosts one BaseDialog, looked up in the shared FragmentHolder.fragments by the "frag" intent
 * extra and attached under the window's content view. The entry is then removed from
 * FragmentHolder.fragments, and with no entry the activity closes at once. Key presses are offered
 * to the attached dialog first, and dismissCallback runs when the activity is destroyed.
 */
package com.tencent.bugly.beta.ui;

import android.os.Bundle;
import android.support.v4.a.i;
import android.support.v4.a.j;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.bugly.beta.BetaConfig;
import com.tencent.bugly.beta.widget.DismissClickListener;

/**
 * [Internal] 公共Activity
 */
public class BetaActivity extends j {

    /**
     * Optional hook that onDestroy runs after super.onDestroy; left null, nothing extra runs.
     */
    public Runnable dismissCallback = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // 全屏类型
            if (BetaConfig.fullScreen) {
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            View root = getWindow().getDecorView().findViewById(android.R.id.content);
            if (root != null) {
                root.setOnClickListener(new DismissClickListener(1, this, root));
            }
        } catch (Exception e) {
            // A failure while setting window flags or the click listener is only printed, so the
            // dialog is still attached below.
            e.printStackTrace();
        }

        // With no extra the key is -1; when nothing is stored under the key, the activity finishes
        // instead of showing an empty window.
        int frag = getIntent().getIntExtra("frag", -1);
        BaseDialog dialog = FragmentHolder.fragments.get(frag);
        if (dialog != null) {
            e().a().a(android.R.id.content, dialog).a();
            // The entry is removed once attached, so the same key cannot hand this dialog to
            // another activity.
            FragmentHolder.fragments.remove(frag);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dismissCallback != null) {
            dismissCallback.run();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        i f = e().a(android.R.id.content);

        boolean r = false;
        try {
            // Only a BaseDialog in the content container gets the key, and an exception from
            // handleKey counts as unhandled.
            r = f instanceof BaseDialog ? ((BaseDialog) f).handleKey(keyCode, event) : false;
        } catch (Exception e) {
            // ignore
        }

        // Unhandled keys, back included, fall through to the activity's default handling.
        if (!r) {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }
}
