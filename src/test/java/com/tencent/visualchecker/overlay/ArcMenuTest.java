/*
 * Robolectric checks the arc menu that opens from the floating dot: which side of the dot its
 * buttons fan out to, the tips page and its stored flag on the first open only, the warning toast
 * when the menu area itself is touched, and that a button tap runs the registered hide actions
 * only after the menu has hidden. buttonsFromDot measures each button's horizontal centre against
 * the dot's centre, and open toggles the menu and waits for it to expand.
 */
package com.tencent.visualchecker.overlay;

import static com.tencent.visualchecker.TestSupport.idle;
import static com.tencent.visualchecker.TestSupport.toasts;
import static com.tencent.visualchecker.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.tencent.vell.visualchecker.R;
import com.tencent.visualchecker.control.MainController;
import com.tencent.visualchecker.storage.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArcMenuTest {

    /**
     * Only the smallest and largest offsets are checked, so the order of these ids does not
     * matter.
     */
    private static final int[] BUTTONS = {R.id.rl_add, R.id.rl_visble, R.id.rl_picker, R.id.rl_grid,
            R.id.rl_grid_setting, R.id.rl_exit};

    /** The buttons' centres on screen, less the dot's centre, across. */
    private static List<Integer> buttonsFromDot() {
        ArcMenu menu = ArcMenu.getInstance();
        List<Integer> offsets = new ArrayList<>();
        for (int id : BUTTONS) {
            View button = menu.findView(id);
            // On-screen x is the menu window's x plus the button's x inside the window plus half
            // its width.
            int x = menu.getLayoutParams().x + (int) button.getX() + button.getWidth() / 2;
            offsets.add(x - DotWindow.getInstance().getCenter().x);
        }
        return offsets;
    }

    private static void open() {
        ArcMenu.getInstance().toggle();
        // Advancing the looper by a second lets the opening animation end before isExpanded is
        // checked.
        idle(1000);
        assertTrue(ArcMenu.getInstance().isExpanded());
    }

    @Test
    public void menuFansOutAwayFromTheNearerEdgeWarnsOnTouchRoutesTapsAndShowsTipsOnce() {
        MainController.getInstance();
        idle(100);
        ArcMenu menu = ArcMenu.getInstance();
        open();
        // The arc's two ends lie straight above and below the dot; the rest to its left.
        assertTrue(Collections.max(buttonsFromDot()) <= 1);
        assertTrue(Collections.min(buttonsFromDot()) < -50);
        assertTrue(MenuTipsPage.getInstance().isShown());
        // With this flag set, the second open below shows no tips page.
        assertTrue(PreferenceStore.getInstance().getBoolean("key_alreay_show_tips", false));

        View arc = menu.findView(R.id.arc_layout);
        touch(arc, MotionEvent.ACTION_DOWN, arc.getWidth() / 2f, arc.getHeight() / 2f);
        assertEquals("当前触碰菜单区域，请收起菜单再操作", toasts().get(toasts().size() - 1));

        // A one-element array lets the anonymous callback write a result the test can read.
        final boolean[] ranAfterHide = {false};
        menu.addHideAction("probe", new ArcMenu.HideCallback() {
            @Override
            public void onHide() {
                ranAfterHide[0] = !ArcMenu.getInstance().isShown();
            }
        });
        menu.<View>findView(R.id.rl_visble).performClick();
        assertFalse(MenuTipsPage.getInstance().isShown());
        assertEquals("暂未添加设计图", toasts().get(toasts().size() - 1));
        // Straight after the click the callback has not run; only the second of idling below runs
        // it.
        assertFalse(ranAfterHide[0]);
        idle(1000);
        assertTrue(ranAfterHide[0]);
        assertFalse(menu.isExpanded());

        // Exactly half the width counts as the left half: the menu fans out to the right.
        DotWindow.getInstance().getLayoutParams().x = 140;
        DotWindow.getInstance().updateLayout();
        idle(100);
        // 140 plus half the 40 px dot gives 160, exactly half of the 320 px screen width.
        assertEquals(160, DotWindow.getInstance().getCenter().x);
        open();
        assertFalse(MenuTipsPage.getInstance().isShown());
        assertTrue(Collections.min(buttonsFromDot()) >= -1);
        assertTrue(Collections.max(buttonsFromDot()) > 50);
    }
}
