/*
 * Shows a date dialog seeded from a static Calendar and replaces its buttons so that OK passes the
 * chosen date to callBack. callBack writes that date into the same Calendar and opens a PickTime
 * dialog with it, so date and time end in one shared object. The reset button, dismissal and
 * cancellation all pass null to MainActivity.setCal instead.
 */
package utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.GarriRix.MontrealParking.MainActivity;
import com.GarriRix.MontrealParking.R;

import java.lang.reflect.Field;
import java.util.Calendar;

public class PickDate extends DatePickerDialog implements
		DialogInterface.OnDismissListener, DialogInterface.OnCancelListener
{
	/**
	 * Static, so each new dialog starts at the last date picked, or at the class-load time before
	 * any pick.
	 */
	private static Calendar cal = Calendar.getInstance();
	private static Context ctx;

	private static OnDateSetListener callBack = new OnDateSetListener()
	{
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth)
		{
			// Only year, month and day change; the hour and minute already in cal stay, and
			// PickTime uses them as its starting time.
			cal.set(year, monthOfYear, dayOfMonth);
			new PickTime(ctx, cal);
		}
	};

	public PickDate(Context context)
	{
		// A null listener here means a date reaches callBack only through the positive button
		// installed below.
		super(context, null, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DATE));
		// Stored before show() because callBack reads ctx to open PickTime.
		ctx = context;
		initializePicker(callBack);
		show();
	}

	// Reads the dialog's internal picker so the callback fires only from the OK button
	private void initializePicker(final OnDateSetListener callback)
	{
		try
		{
			// If this field lookup fails, the catch below leaves the default buttons, and with the
			// null listener no date is delivered.
			Field pickerField = DatePickerDialog.class
					.getDeclaredField("mDatePicker");
			pickerField.setAccessible(true);
			final DatePicker picker = (DatePicker) pickerField.get(this);
			setCancelable(true);
			setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getText(
					R.string.reset), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Clears the selection in the main activity rather than just closing the
					// dialog.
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
					callback.onDateSet(picker, picker.getYear(),
							picker.getMonth(), picker.getDayOfMonth());
				}
			});
		} catch (Exception e)
		{
		}
	}

	/**
	 * Any dismissal reported here resets the main activity's calendar, the same as the reset
	 * button.
	 */
	@Override
	public void onDismiss(DialogInterface dialog)
	{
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
