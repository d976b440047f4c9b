/*
 * Shows a date picker that opens on today's date. The chosen date is written as zero-padded
 * day-month-year text into the EditText the picker was created for.
 */
package com.zenvoto.orders;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;

	public class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener 
	{
		View targetField;
		final OrderListFragment owner ; 
		
		/**
		 * For the system, which re-creates a showing dialog after a rotation or a restore; onDateSet
		 * then finds the field by the id kept in the arguments.
		 */
		public DatePickerFragment()
		{
			this.owner = null;
		}
		
		/**
		 * The target view must have an id that is unique in the activity, because a re-created
		 * instance finds the field only by this id.
		 */
		public DatePickerFragment(OrderListFragment owner,View targetField)
		{
			this.owner = owner;
			this.targetField = targetField;
			Bundle arguments = new Bundle();
			arguments.putInt("field", targetField.getId());
			setArguments(arguments);
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) 
		{
			final Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) 
		{
			String dateValue = "";
			// DatePickerDialog counts months from 0, so 1 is added; for example, day 7 with month
			// index 8 becomes "07-09-" followed by the year.
			month = month + 1;

			// The four branches pad the day and the month with a leading zero independently
			// whenever either is below 10.
			if (month < 10) 
			{
				if (day < 10)
					dateValue = "0" + day + "-0" + month + "-" + year;
				else
					dateValue = day + "-0" + month + "-" + year;
			}
			else 
			{
				if (day < 10)
					dateValue = "0" + day + "-" + month + "-" + year;
				else
					dateValue = day + "-" + month + "-" + year;
			}

			if (targetField == null)
				targetField = getActivity().findViewById(getArguments().getInt("field"));
			((EditText) targetField).setText(dateValue);
		}
	}
