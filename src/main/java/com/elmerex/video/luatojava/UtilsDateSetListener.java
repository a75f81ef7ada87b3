/*
 * Receives the date picked in a date picker dialog, stores it in the shared Calendar, and posts it
 * as text with code 257 to Utils.messageHandler. That handler passes it to the waiting Lua date
 * callback.
 */
package com.elmerex.video.luatojava;

import android.app.DatePickerDialog;
import android.os.Message;
import android.widget.DatePicker;

import java.util.Calendar;

class UtilsDateSetListener implements DatePickerDialog.OnDateSetListener {
	final Utils		  owner;
	final Calendar	  calendar;

	UtilsDateSetListener(Utils owner, Calendar calendar) {
		this.owner = owner;
		this.calendar = calendar;
	}

	@Override
	public void onDateSet(DatePicker dialog, int year, int monthOfYear, int dayOfMonth) {
		// Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. The picker's month is
		// zero-based, matching Calendar.MONTH.
		this.calendar.set(1, year);
		this.calendar.set(2, monthOfYear);
		this.calendar.set(5, dayOfMonth);
		// Parts are not padded or shifted, so the month stays zero-based in the text.
		String dateString = String.valueOf(year) + "-" + monthOfYear + "-" + dayOfMonth;
		Message msg = Utils.messageHandler.obtainMessage();
		msg.what = 257;
		msg.obj = dateString;
		Utils.messageHandler.sendMessage(msg);
	}

}
