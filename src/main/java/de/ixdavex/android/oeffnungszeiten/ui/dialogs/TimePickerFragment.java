/*
 * Shows a 24-hour time picker that opens at the given hour and minute. The chosen time goes to the
 * target fragment together with the day and time position passed in, so one listener can serve
 * several pickers. The target fragment must implement the listener, or creating the dialog throws
 * IllegalStateException.
 */
package de.ixdavex.android.oeffnungszeiten.ui.dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener
{
	private static final String EXTRA_DAY = "extra_day";
	private static final String EXTRA_TIME_POSITION = "extra_time_position";
	private static final String EXTRA_HOUR = "extra_hour";
	private static final String EXTRA_MINUTE = "extra_minute";

	/**
	 * The day and position are not interpreted here, only echoed back: for example, NewInstance(2,
	 * 1, 9, 30) opens at 09:30, and picking 18:00 calls onTimeSet(2, 1, 18, 0).
	 */
	public static TimePickerFragment NewInstance(final int day, final int timePosition, final int hour, final int minute)
	{
		final TimePickerFragment f = new TimePickerFragment();
		final Bundle args = new Bundle();
		args.putInt(EXTRA_DAY, day);
		args.putInt(EXTRA_TIME_POSITION, timePosition);
		args.putInt(EXTRA_HOUR, hour);
		args.putInt(EXTRA_MINUTE, minute);
		f.setArguments(args);
		return f;
	}

	public interface TimePickerFragmentListener
	{
		void onTimeSet(final int day, final int timePosition, final int hour, final int minute);
	}

	/**
	 * Read from the arguments in onCreateDialog, so they are set again after re-creation before
	 * onTimeSet can run.
	 */
	private int mDay;
	private int mTimePosition;

	private TimePickerFragmentListener mListener;

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState)
	{
		Fragment fragment = getTargetFragment();
		if (!(fragment instanceof TimePickerFragmentListener))
		{
			throw new IllegalStateException("Calling class needs to implement TimePickerFragmentListener");
		}

		mListener = (TimePickerFragmentListener) fragment;
		final Bundle args = getArguments();
		mDay = args.getInt(EXTRA_DAY);
		mTimePosition = args.getInt(EXTRA_TIME_POSITION);
		final int hour = args.getInt(EXTRA_HOUR);
		final int minute = args.getInt(EXTRA_MINUTE);
		// true selects the 24-hour display.
		return new TimePickerDialog(getActivity(), this, hour, minute, true);
	}

	public void onTimeSet(TimePicker view, int hourOfDay, int minute)
	{
		if (mListener != null)
		{
			// Passes the picker's hour (0 to 23) and minute straight through along with the stored
			// day and position.
			mListener.onTimeSet(mDay, mTimePosition, hourOfDay, minute);
		}
	}
}
