/*
 * Toggles track playback from the manager's button. A label reading 回放 starts the first step after
 * 10 ms if position is above -1; any other label cancels pending steps.
 */
package com.elmerex.lib.map.gdmap;

import android.view.View;

class GDMapPlaybackButtonClickListener implements View.OnClickListener {

	private final GDMapManager gdMapManager;
	
	GDMapPlaybackButtonClickListener(GDMapManager gdMapManager) {
		this.gdMapManager = gdMapManager;
	}

	/**
	 * 按钮的点击事件
	 */
	@Override
	public void onClick(View v) {

		// trim() is needed because the label is set elsewhere with padding, as " 回放 ".
		if (gdMapManager.button.getText().toString().trim().equals("回放")) {

			if (gdMapManager.position > -1) {
				gdMapManager.button.setText(" 停止 ");
				gdMapManager.timer.postDelayed(gdMapManager.runnable, 10);
			}

		} else {
			// 回放暂停,把线程停止便可以了
			gdMapManager.timer.removeCallbacks(gdMapManager.runnable);
			gdMapManager.button.setText(" 回放 ");
		}
	}
}
