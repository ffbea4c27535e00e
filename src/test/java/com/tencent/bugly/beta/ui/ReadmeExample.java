/*
 * Shows how a dialog for the upgrade module is written and displayed: NewVersionDialog extends
 * UpgradeDialog, fills in its title, content and buttons after the base view is built, and handles
 * BACK. The method stores it in FragmentHolder.fragments under key 1 and starts BetaActivity with
 * that key as the "frag" extra. It then runs the main looper, finds the views by tag and prints
 * their texts; nothing is asserted.
 */
package com.tencent.bugly.beta.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example of the upgrade module's part: a concrete dialog, held under a key,
 * shown by BetaActivity. Not a test; run it with -Dtest=ReadmeExample.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {

    public static class NewVersionDialog extends UpgradeDialog {
        @Override
        public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The base layout is built first, and the title, content and button calls below all
            // come after it.
            View root = super.a(inflater, container, savedInstanceState);
            titleView.setText("New version 2.0");
            TextView line = new TextView(context);
            line.setText("Faster colour picking.");
            contentLayout.addView(line);
            // The left button closes the dialog, while the right one only prints a line.
            setButtons("Later", v -> dismiss(), "Upgrade", v -> System.out.println("upgrade tapped"));
            return root;
        }

        @Override
        public boolean handleKey(int keyCode, KeyEvent event) {
            // BACK closes the dialog and reports the key as handled, and every other key returns
            // false.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
            return false;
        }
    }

    @Test
    public void showNewVersionDialog() {
        FragmentHolder.fragments.put(1, new NewVersionDialog());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BetaActivity.class).putExtra("frag", 1);
        BetaActivity activity = Robolectric.buildActivity(BetaActivity.class, intent).setup().get();
        // Idling the main looper runs the work posted during setup before the views are looked up.
        shadowOf(Looper.getMainLooper()).idle();

        View page = activity.findViewById(android.R.id.content);
        // Views are found by tag and not by id; a missing tag would give null, and the getText
        // calls would throw.
        TextView title = page.findViewWithTag("beta_title");
        TextView upgrade = page.findViewWithTag("beta_confirm_button");
        System.out.println("title: " + title.getText() + "; buttons: " + upgrade.getText() + ", "
                + ((TextView) page.findViewWithTag("beta_cancel_button")).getText());
        // The click runs the right button's listener, which prints "upgrade tapped" to standard
        // output.
        upgrade.performClick();
    }
}
