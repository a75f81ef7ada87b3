/*
 * Base for system broadcast receivers. Subclasses supply the intent filter to register with, plus
 * attach and start steps that take the activity.
 */
package com.elmerex.video.monitor;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.elmerex.video.VenusActivity;

public abstract class MonitorBase extends BroadcastReceiver {

	protected Object activity;

	public abstract boolean attach(VenusActivity parentActivity);

	public abstract boolean start(VenusActivity activity);

	public abstract IntentFilter createIntentFilter();

}
