/*
 * Receives the time picked in a time picker dialog, stores hour and minute in the shared Calendar,
 * and posts them with code 257, the same path the date listener uses.
 */
package com.elmerex.video.luatojava;

import android.app.TimePickerDialog;
import android.os.Message;
import android.widget.TimePicker;

import java.util.Calendar;

class UtilsTimeSetListener implements TimePickerDialog.OnTimeSetListener {
	final Utils		  owner;
	final Calendar	  calendar;

	UtilsTimeSetListener(Utils owner, Calendar calendar) {
		this.owner = owner;
		this.calendar = calendar;
	}

	@Override
	public void onTimeSet(TimePicker dialog, int hourOfDay, int minute) {
		// Fields 11 and 12 are HOUR_OF_DAY and MINUTE.
		this.calendar.set(11, hourOfDay);
		this.calendar.set(12, minute);

		Message msg = Utils.messageHandler.obtainMessage();
		msg.what = 257;
		// Not zero-padded: hour 9 and minute 5 give 9:5.
		String timeString = String.valueOf(hourOfDay) + ":" + minute;
		msg.obj = timeString;
		Utils.messageHandler.sendMessage(msg);
	}
}
