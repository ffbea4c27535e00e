/*
 * A singleton settings overlay where the user enters the grid cell size and line count, each at
 * most two digits. Both fields share one text watcher that trims them to two characters. The save
 * button validates the values, applies them to GridWindow and stores them in PreferenceStore under
 * keySettingDp and keySettingLine. loadValues fills the fields from the same keys, and getSavedDp
 * and getSavedLine let GridWindow read them at start-up, with defaults 4 and 5.
 */
package com.tencent.visualchecker.overlay;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.vell.visualchecker.R;
import com.tencent.visualchecker.storage.PreferenceStore;
import com.tencent.visualchecker.util.MathUtil;
import com.tencent.visualchecker.widget.toast.CustomToast;
import com.tencent.visualchecker.widget.toast.ToastStyle;

public class GridSettingWindow extends FloatWindow implements TextWatcher, View.OnClickListener, View.OnKeyListener {

	private EditText lineInput, dpInput;
	private Button saveButton;

	private static class InstanceHolder {
		private static final GridSettingWindow INSTANCE = new GridSettingWindow();
	}

	public static final GridSettingWindow getInstance() {
		return GridSettingWindow.InstanceHolder.INSTANCE;
	}

	private GridSettingWindow() {
		super();

		inflateLayout(R.layout.page_grid_setting);
		WindowManager.LayoutParams params = getLayoutParams();
		// The default flags include FLAG_NOT_FOCUSABLE, so XOR clears it and the window can take
		// keyboard input for the fields.
		params.flags ^= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
		params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		params.windowAnimations = R.style.popup_down_anim;
		updateLayout();
		bindViews();
	}

	private void limitInputLength(EditText editText) {
		Editable editable = editText.getText();
		final int limit = 2;

		// E.g. typing a third digit into "12" with the cursor at the end gives "123", which is cut
		// to "12"; the cursor at 3 is clamped to 2 and the toast reports the 2-digit limit.
		if (editable.length() > limit) {
			int selEndIndex = Selection.getSelectionEnd(editable);
			String str = editable.toString();

			// setText re-enters onTextChanged; the nested call finds length 2 and does nothing,
			// which ends the recursion.
			editText.setText(str.substring(0, limit)); // 截取新字符串
			editable = editText.getText();

			int newLen = editable.length();
			if (selEndIndex > newLen) {
				selEndIndex = editable.length();
				CustomToast.makeText(context, String.format("最多只能输入%s位数", selEndIndex), 2750, ToastStyle.getDefault()).setGravity(Gravity.TOP, 0, 100).show();
			}
			Selection.setSelection(editable, selEndIndex); // 设置新光标所在的位置
		}
	}

	private void bindViews() {
		dpInput = findView(R.id.edit_text1);
		lineInput = findView(R.id.edit_text2);
		saveButton = findView(R.id.btn_save);

		dpInput.setOnClickListener(this);
		dpInput.addTextChangedListener(this);
		dpInput.setOnKeyListener(this);
		// Only digits can be typed, so together with the two-character limit, parseInt on save
		// sees values from 1 to 99 once the zero check passes.
		dpInput.setKeyListener(DigitsKeyListener.getInstance("1234567890"));

		lineInput.setOnClickListener(this);
		lineInput.addTextChangedListener(this);
		lineInput.setOnKeyListener(this);
		lineInput.setKeyListener(DigitsKeyListener.getInstance("1234567890"));

		// A click that reaches the root view dismisses the dialog without saving.
		getRootView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hide();
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (lineInput.getText().toString().equals("") || dpInput.getText().toString().equals("") ||
						lineInput.getText() == null || dpInput.getText() == null) {
					CustomToast.makeText(context, "请完整填写数据", 2750, ToastStyle.getDefault()).setGravity(Gravity.TOP, 0, 100).show();
				} else if (dpInput.getText().toString().startsWith("0") || lineInput.getText().toString()
						.startsWith("0")) {
					CustomToast.makeText(context, "设置不能为0", 2750, ToastStyle.getDefault()).setGravity(Gravity.TOP, 0, 100)
							.show();
				} else {
					int dp = Integer.parseInt(dpInput.getText().toString());
					int line = Integer.parseInt(lineInput.getText().toString());
					// The single dp value is used for both the grid's width and its height.
					GridWindow.getInstance().applySettings(dp, dp, line);
					// Values are stored as strings, to match the string reads in loadValues,
					// getSavedDp and getSavedLine.
					PreferenceStore.getInstance().putString("keySettingDp", String.valueOf(dp));
					PreferenceStore.getInstance().putString("keySettingLine", String.valueOf(line));
					hide();
				}
			}
		});
	}

	public void loadValues() {
		dpInput.setText(PreferenceStore.getInstance().getString("keySettingDp", "4"));
		lineInput.setText(PreferenceStore.getInstance().getString("keySettingLine", "5"));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Both fields are checked on any change, because the shared watcher does not know which
		// field fired.
		limitInputLength(dpInput);
		limitInputLength(lineInput);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	public int getSavedDp() {
		return MathUtil.toInt(PreferenceStore.getInstance().getString("keySettingDp", "4"));

	}

	public int getSavedLine() {
		return MathUtil.toInt(PreferenceStore.getInstance().getString("keySettingLine", "5"));
	}

	@Override
	public void onClick(View view) {
		// Only the two fields register this listener, so the cast holds; a tap makes that field
		// focusable and shows its cursor.
		TextView editText = (TextView) view;
		editText.setFocusable(true);
		editText.setCursorVisible(true);
		editText.setFocusableInTouchMode(true);
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
		TextView editText = (TextView) view;

		// It returns false in every case, so each key still reaches the field's own handling;
		// Enter on release only keeps the field focusable.
		if (keyCode == KeyEvent.KEYCODE_ENTER && KeyEvent.ACTION_UP == keyEvent.getAction()) {
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);

			return false;
		}

		return false;
	}
}
