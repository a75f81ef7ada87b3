package com.elmerex.lib.map.gdmap;

import android.os.Message;

class GDMapManagerClosure12 implements Runnable {

	private final GDMapManager gdMapManager;
	
	GDMapManagerClosure12(GDMapManager gdMapManager) {
		this.gdMapManager = gdMapManager;
	}

	@Override
	public void run() {
		gdMapManager.handler.sendMessage(Message.obtain(gdMapManager.handler,
				4104));
	}

}
