/*
 * Callback that receives the arc menu button the user clicked.
 */
package com.tencent.visualchecker.overlay;

import android.view.View;

public interface ViewClickListener {
	void onViewClicked(View view);
}
