/*
 * Asks for a time of day after PickDate has chosen a date, then writes both into the Calendar it
 * was given and hands that Calendar to MainActivity.setCal. The constructor copies the Calendar
 * and its year, month and day into static fields that the callback reads when OK is pressed, so
 * only the most recently built dialog's values are used. As in PickDate, the reset button,
 * dismissal and cancellation pass null instead.
 */
package utils;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.TimePicker;

import com.GarriRix.MontrealParking.MainActivity;
import com.GarriRix.MontrealParking.R;

import java.lang.reflect.Field;
import java.util.Calendar;

class PickTime extends TimePickerDialog implements
		DialogInterface.OnDismissListener, DialogInterface.OnCancelListener
{
	/**
	 * Static and replaced by each new instance; it is the same object PickDate keeps in its own
	 * static field.
	 */
	private static Calendar calendar;
	private static int y, m, d;
	private static final OnTimeSetListener callBack = new OnTimeSetListener()
	{

		@Override
		public void onTimeSet(TimePicker view, int selectedHour,
				int selectedMinute)
		{
			// Seconds and milliseconds keep whatever the calendar already held; only date, hour
			// and minute are set.
			calendar.set(y, m, d, selectedHour, selectedMinute);
			// The values are joined with no separators, so this line is only for reading in the
			// log.
			Log.d("PickTime", " " + y + m + d + selectedHour + selectedMinute);
			// Passes the shared Calendar object itself, so later changes to it made through
			// PickDate or PickTime also reach the main activity.
			MainActivity.setCal(calendar);
		}
	};

	public PickTime(Context context, Calendar cal)
	{
		// The false flag gives a 12-hour display, but the callback still receives hour-of-day
		// values from 0 to 23. The listener is needed where the dialog's own OK handler replaces
		// the button installed below.
		super(context, callBack, cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE), false);
		// Safe to run before the fields below are set, since the buttons read them only on click,
		// and show() comes after all of them.
		initializePicker(callBack);
		calendar = cal;
		y = cal.get(Calendar.YEAR);
		m = cal.get(Calendar.MONTH);
		d = cal.get(Calendar.DATE);
		show();
	}

	// Reads the dialog's internal picker so the callback fires only from the OK button
	private void initializePicker(final OnTimeSetListener callback)
	{
		try
		{

			// If this lookup fails, the catch keeps the dialog's own buttons, and the callBack
			// given to super then handles OK.
			Field pickerField = TimePickerDialog.class
					.getDeclaredField("mTimePicker");
			pickerField.setAccessible(true);
			final TimePicker picker = (TimePicker) pickerField.get(this);
			setCancelable(true);
			setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getText(
					R.string.reset), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					MainActivity.setCal(null);
				}
			});
			this.setButton(DialogInterface.BUTTON_POSITIVE, getContext()
					.getText(android.R.string.ok), new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					picker.clearFocus();
					// getCurrentHour is in the 0 to 23 range, so picking 2:30 PM passes 14 and 30.
					callback.onTimeSet(picker,
							picker.getCurrentHour(), picker.getCurrentMinute());
				}
			});
		} catch (Exception e)
		{
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// Any dismissal reported here clears the main activity's calendar, matching the reset
		// button.
		MainActivity.setCal(null);
		dialog.cancel();
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		MainActivity.setCal(null);
		dialog.cancel();
	}
}
