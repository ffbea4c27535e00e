/*
 * Robolectric checks the grid settings window: opening it from the menu also shows the grid and
 * selects the grid button. It fills the two fields with the saved values 4 and 5, cuts input at
 * two digits, and rejects empty or zero values with a toast. A valid save resizes and redraws the
 * grid, stores the values and closes the window. The helper save fills both fields and taps the
 * save button, and the fields must be looked up before it is used.
 */
package com.tencent.visualchecker.overlay;

import static com.tencent.visualchecker.TestSupport.idle;
import static com.tencent.visualchecker.TestSupport.tapMenuButton;
import static com.tencent.visualchecker.TestSupport.toasts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.tencent.vell.visualchecker.R;
import com.tencent.visualchecker.control.MainController;
import com.tencent.visualchecker.storage.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GridSettingWindowTest {

    private EditText dp, lines;

    private String save(String dpText, String linesText) {
        dp.setText(dpText);
        lines.setText(linesText);
        GridSettingWindow.getInstance().<View>findView(R.id.btn_save).performClick();
        // The toast list keeps every message so far, so its last entry is the newest one,
        // whichever step raised it.
        return toasts().isEmpty() ? null : toasts().get(toasts().size() - 1);
    }

    @Test
    public void settingsShowSavedValuesLimitAndCheckInputAndSaveToTheGrid() {
        MainController.getInstance();
        idle(100);
        GridSettingWindow settings = GridSettingWindow.getInstance();
        GridWindow grid = GridWindow.getInstance();
        tapMenuButton(R.id.rl_grid_setting);
        assertTrue(settings.isShown());
        assertTrue(grid.isShown());
        assertTrue(ArcMenu.getInstance().<View>findView(R.id.rl_grid).isSelected());
        dp = settings.findView(R.id.edit_text1);
        lines = settings.findView(R.id.edit_text2);
        assertEquals("4", dp.getText().toString());
        assertEquals("5", lines.getText().toString());

        // Typing a third digit cuts it off.
        dp.setText("12");
        dp.setSelection(2);
        // Inserting into the Editable runs the input filter as typing would, unlike the two-digit
        // setText above, which passes.
        dp.getText().insert(2, "3");
        assertEquals("12", dp.getText().toString());
        assertEquals("最多只能输入2位数", toasts().get(toasts().size() - 1));

        assertEquals("请完整填写数据", save("", "3"));
        assertEquals("请完整填写数据", save("8", ""));
        // A leading zero gets the zero message even though the text parses to 8.
        assertEquals("设置不能为0", save("08", "3"));
        assertEquals("设置不能为0", save("8", "0"));
        assertTrue(settings.isShown());
        // After the rejected saves the window stays open and the grid keeps its spacing of 4.
        assertEquals(4, grid.getGridWidth());

        View gridView = grid.findView(R.id.rl);
        // Clearing the flag first means the check after saving proves that the save itself redrew
        // the grid.
        shadowOf(gridView).clearWasInvalidated();
        save("8", "3");
        assertTrue(shadowOf(gridView).wasInvalidated());
        assertFalse(settings.isShown());
        assertEquals(8, grid.getGridWidth());
        // The one spacing value sets both the column and row spacing, 8 each.
        assertEquals(8, grid.getGridHeight());
        assertEquals(3, grid.getLineCount());
        assertEquals("8", PreferenceStore.getInstance().getString("keySettingDp", null));
        assertEquals(8, settings.getSavedDp());
        assertEquals(3, settings.getSavedLine());

        tapMenuButton(R.id.rl_grid_setting);
        assertEquals("8", dp.getText().toString());
        assertEquals("3", lines.getText().toString());
        // A tap on the window's root closes the settings without saving.
        settings.getRootView().performClick();
        assertFalse(settings.isShown());
    }
}
