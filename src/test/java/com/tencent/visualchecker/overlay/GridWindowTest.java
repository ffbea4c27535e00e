package com.tencent.visualchecker.overlay;

import static com.tencent.visualchecker.TestSupport.idle;
import static com.tencent.visualchecker.TestSupport.toasts;
import static com.tencent.visualchecker.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.tencent.vell.visualchecker.R;
import com.tencent.visualchecker.control.MainController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeMap;

/**
 * Screen 320 x 470 at density 1: the saved 4 dp spacing is 4 px.
 */
@RunWith(RobolectricTestRunner.class)
public class GridWindowTest {

    /** Colour of each vertical line the grid draws, by its x. */
    private static Map<Float, Integer> verticalLines(View grid) {
        final Map<Float, Integer> lines = new TreeMap<>();
        grid.draw(new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                if (startX == stopX) {
                    lines.put(startX, paint.getColor());
                }
            }
        });
        return lines;
    }

    private static void tapGridButton() {
        ArcMenu.getInstance().toggle();
        idle(1000);
        boolean shown = GridWindow.getInstance().isShown();
        ArcMenu.getInstance().<View>findView(R.id.rl_grid).performClick();
        // Nothing changes until the menu has hidden.
        assertEquals(shown, GridWindow.getInstance().isShown());
        idle(1000);
    }

    @Test
    public void gridTogglesAfterTheMenuHidesDrawsEveryNthLineBlackFollowsDragsAndHidesOnBack() {
        MainController.getInstance();
        idle(100);
        GridWindow grid = GridWindow.getInstance();
        View button = ArcMenu.getInstance().findView(R.id.rl_grid);
        tapGridButton();
        assertTrue(grid.isShown());
        assertTrue(button.isSelected());
        // Focusable, so that Back reaches the grid while it shows.
        assertEquals(0, ((WindowManager.LayoutParams) grid.getRootView().getLayoutParams()).flags
                & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        GridSettingWindow settings = GridSettingWindow.getInstance();
        assertTrue(settings.isShown());
        assertEquals("4", settings.<EditText>findView(R.id.edit_text1).getText().toString());
        assertEquals("5", settings.<EditText>findView(R.id.edit_text2).getText().toString());
        settings.hide();

        View layout = grid.findView(R.id.rl);
        int grey = layout.getResources().getColor(R.color.grid_grey);
        Map<Float, Integer> lines = verticalLines(layout);
        assertEquals(80, lines.size());
        assertEquals(Color.BLACK, (int) lines.get(0f));
        assertEquals(grey, (int) lines.get(4f));
        assertEquals(Color.BLACK, (int) lines.get(20f));

        // The grid follows the finger: a black line runs through the point it was dragged to.
        touch(layout, MotionEvent.ACTION_DOWN, 0, 0);
        touch(layout, MotionEvent.ACTION_MOVE, 13, 7);
        touch(layout, MotionEvent.ACTION_UP, 13, 7);
        lines = verticalLines(layout);
        assertEquals(Color.BLACK, (int) lines.get(13f));
        assertEquals(grey, (int) lines.get(1f));
        assertEquals(Color.BLACK, (int) lines.get(33f));
        // Columns 4 dp apart and rows 8 dp apart: the columns still step by 4 px.
        grid.applySettings(4, 8, 5);
        lines = verticalLines(layout);
        assertEquals(grey, (int) lines.get(9f));
        assertEquals(Color.BLACK, (int) lines.get(13f));

        // A long press with the picker off says so; the rest of that gesture leaves the grid.
        touch(layout, MotionEvent.ACTION_DOWN, 50, 50);
        idle(1000);
        assertEquals("取色已关闭", toasts().get(toasts().size() - 1));
        touch(layout, MotionEvent.ACTION_MOVE, 70, 70);
        touch(layout, MotionEvent.ACTION_UP, 70, 70);
        assertEquals(Color.BLACK, (int) verticalLines(layout).get(13f));
        // With the picker on, it shows the magnifier there, and the drag moves the magnifier.
        MainController.getInstance().setPickerEnabled(true);
        touch(layout, MotionEvent.ACTION_DOWN, 100, 200);
        idle(1000);
        MagnifierPage magnifier = MagnifierPage.getInstance();
        assertTrue(magnifier.isShown());
        int x = magnifier.getLayoutParams().x, y = magnifier.getLayoutParams().y;
        touch(layout, MotionEvent.ACTION_MOVE, 130, 190);
        assertEquals(x + 30, magnifier.getLayoutParams().x);
        assertEquals(y - 10, magnifier.getLayoutParams().y);
        touch(layout, MotionEvent.ACTION_UP, 130, 190);
        assertFalse(magnifier.isShown());
        assertEquals(Color.BLACK, (int) verticalLines(layout).get(13f));
        MainController.getInstance().setPickerEnabled(false);

        // The window hands keys to its root view, where the grid's handler must see Back.
        grid.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(grid.isShown());

        tapGridButton();
        assertTrue(grid.isShown());
        assertFalse(settings.isShown());
        tapGridButton();
        assertFalse(grid.isShown());
        assertFalse(button.isSelected());
    }
}
