/*
 * Binds three number wheels in the given view (year, month 1 to 12, day) into a date picker, and
 * reports every change to MainActivity.updateDate with a zero-based month. The constructor fills
 * the wheels with today's date and limits years to 1970 through the current year. The month and
 * day listeners carry scroll wrap-arounds into the neighbouring field. Each listener recomputes
 * the day wheel's upper bound with the shared Calendar cal. setCalendar stores a starting date in
 * cal2, which cancel restores through resetDate. Confirm rejects future dates and otherwise
 * collapses the picker.
 */
package com.minetia.counter.GlobalFunction;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minetia.counter.MainActivity;
import com.minetia.counter.R;

import java.util.Calendar;

import net.simonvt.numberpicker.NumberPicker;

public class NativeDatePicker {

	Context context;
	MainActivity act;
	View view;
	DatePicker datePicker;
	/**
	 * month is one-based to match the month wheel; maxDienos mirrors the day wheel's current
	 * maximum and is what the day listener compares against to detect a wrap.
	 */
	int month, year, day, maxDienos, maxMetai;
	/**
	 * cal is a scratch calendar reused by the listeners and reset to now by isFuture; cal2 holds
	 * the date passed to setCalendar so cancel can restore it.
	 */
	Calendar cal, cal2;
	Resources res;
	NumberPicker yearPicker, monthPicker, dayPicker;
	public NativeDatePicker(Context context, MainActivity act, View view){
		this.context=context;
		this.act=act;
		this.view=view;
		res=act.getResources();
		cal=Calendar.getInstance();
		// Calendar.MONTH is zero-based, so March arrives as 2 and becomes 3 here.
		month=cal.get(Calendar.MONTH)+1;
		year=cal.get(Calendar.YEAR);
		day=cal.get(Calendar.DAY_OF_MONTH);
		maxDienos=cal.getActualMaximum(Calendar.DAY_OF_MONTH);

		yearPicker=view.findViewById(R.id.yearPicker);
		monthPicker=view.findViewById(R.id.monthPicker);
		dayPicker=view.findViewById(R.id.dayPicker);

		// Capping the year wheel at the current year keeps the wheels from offering later years at
		// all.
		yearPicker.setMaxValue(year);
		yearPicker.setMinValue(1970);
		monthPicker.setMaxValue(12);
		monthPicker.setMinValue(1);
		dayPicker.setMinValue(1);
		dayPicker.setMaxValue(maxDienos);

		yearPicker.setValue(year);
		monthPicker.setValue(month);
		dayPicker.setValue(day);

		LinearLayout confirm=view.findViewById(R.id.btnOk);
		LinearLayout cancel=view.findViewById(R.id.btnCancel);
		TextView text10=view.findViewById(R.id.text10);
		TextView text11=view.findViewById(R.id.text11);
		text10.setTypeface(Glb.regular);
		text11.setTypeface(Glb.regular);
		
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(isFuture()){
					Toast.makeText(NativeDatePicker.this.context, NativeDatePicker.this.res.getString(R.string.cantSelectFuture), Toast.LENGTH_LONG).show();
					
				}else{
				// The wheel's month is converted back to Calendar's zero-based form before
				// reaching the activity.
				NativeDatePicker.this.UpdateDate(yearPicker.getValue(), monthPicker.getValue()-1, dayPicker.getValue());
				act.collapseDatePicker();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restoring cal2 first makes the following report send the original date rather
				// than the scrolled one.
				NativeDatePicker.this.resetDate(cal2);
				NativeDatePicker.this.UpdateDate(yearPicker.getValue(), monthPicker.getValue()-1, dayPicker.getValue());
				act.collapseDatePicker();
			}
		});
		yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				
				// Day 1 is used so that set cannot spill into the next month when the old day
				// exceeds the target month's length; for example, February 2023 yields a maximum
				// of 28.
				cal.set(newVal, monthPicker.getValue()-1, 1);
				maxDienos=cal.getActualMaximum(Calendar.DAY_OF_MONTH);
				dayPicker.setMaxValue(maxDienos);
				
				NativeDatePicker.this.UpdateDate(yearPicker.getValue(), monthPicker.getValue()-1, dayPicker.getValue());
			}
		});
		monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// A jump from 12 to 1 means the wheel was scrolled forward past December, so the
				// year advances; 1 to 12 is a backward scroll and the year drops.
				if(newVal==1 && oldVal==12){
					yearPicker.setValue(yearPicker.getValue()+1);
					cal.set(yearPicker.getValue(), newVal-1, 1);	
					maxDienos=cal.getActualMaximum(Calendar.DAY_OF_MONTH);
					dayPicker.setMaxValue(maxDienos);
				}else if(newVal==12 && oldVal==1){
					yearPicker.setValue(yearPicker.getValue()-1);
					cal.set(yearPicker.getValue(), newVal-1, 1);	
					maxDienos=cal.getActualMaximum(Calendar.DAY_OF_MONTH);
					dayPicker.setMaxValue(maxDienos);
				}
				cal.set(yearPicker.getValue(), newVal-1, 1);	
				maxDienos=cal.getActualMaximum(Calendar.DAY_OF_MONTH);
				dayPicker.setMaxValue(maxDienos);
				
				
				NativeDatePicker.this.UpdateDate(yearPicker.getValue(), monthPicker.getValue()-1, dayPicker.getValue());
			}
		});
		dayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// A jump from 1 to the maximum is a backward scroll past the month's start, so the
				// date moves to the last day of the previous month; scrolling back from March 1,
				// 2023 lands on February 28.
				if(newVal==maxDienos && oldVal==1){
					if(monthPicker.getValue()==1){
						yearPicker.setValue(yearPicker.getValue()-1);
						// Month index 11 is December, with the year already decremented.
						cal.set(yearPicker.getValue(), 11, newVal);
						maxDienos=cal.getActualMaximum(Calendar.DAY_OF_MONTH);
						dayPicker.setMaxValue(maxDienos);
					}else{
						// Wheel value minus 2 is the previous month in zero-based form: wheel 3
						// (March) gives 1 (February).
						cal.set(yearPicker.getValue(), monthPicker.getValue()-2, 1);
						maxDienos=cal.getActualMaximum(Calendar.DAY_OF_MONTH);
						dayPicker.setMaxValue(maxDienos);
					}
					dayPicker.setValue(maxDienos);
					// The month wheel is read back from cal so it matches the month just computed.
					monthPicker.setValue(cal.get(Calendar.MONTH)+1);
				}else if(newVal==1 && oldVal==maxDienos){
					if(monthPicker.getValue()==12){
						yearPicker.setValue(yearPicker.getValue()+1);
						cal.set(yearPicker.getValue(), 0, newVal);
						maxDienos=cal.getActualMaximum(Calendar.DAY_OF_MONTH);
						dayPicker.setMaxValue(maxDienos);
					}else{
						// The one-based wheel value is used directly as the zero-based index of
						// the next month: wheel 5 (May) gives index 5 (June).
						cal.set(yearPicker.getValue(), monthPicker.getValue(), newVal);
						maxDienos=cal.getActualMaximum(Calendar.DAY_OF_MONTH);
						dayPicker.setMaxValue(maxDienos);
					}
					dayPicker.setValue(newVal);
					monthPicker.setValue(cal.get(Calendar.MONTH)+1);
				}
				NativeDatePicker.this.UpdateDate(yearPicker.getValue(), monthPicker.getValue()-1, dayPicker.getValue());
			}
		});
	}
	/**
	 * Refreshes cal and the date fields to now, then compares year, month and day in that order
	 * against the wheels.
	 */
	private boolean isFuture(){
		cal=Calendar.getInstance();
		month=cal.get(Calendar.MONTH)+1;
		year=cal.get(Calendar.YEAR);
		day=cal.get(Calendar.DAY_OF_MONTH);
		return year<yearPicker.getValue() || (year==yearPicker.getValue() && month<monthPicker.getValue()) 
				|| (year==yearPicker.getValue() && month==monthPicker.getValue() && day<dayPicker.getValue()) ;
	}
	/**
	 * Sets the day maximum before the day value so the day fits the restored month; a null
	 * argument leaves the wheels unchanged.
	 */
	public void resetDate(Calendar cal){
		if(cal==null){
			cal=Calendar.getInstance();
		}else{
			month=cal.get(Calendar.MONTH)+1;
			year=cal.get(Calendar.YEAR);
			day=cal.get(Calendar.DAY_OF_MONTH);
			maxDienos=cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			dayPicker.setMaxValue(maxDienos);
			yearPicker.setValue(year);
			monthPicker.setValue(month);
			dayPicker.setValue(day);
		}
	}
	/**
	 * A null argument means today. Either way the date is kept in cal2 for cancel, and the wheels
	 * are set with the day maximum applied first.
	 */
	public void setCalendar(Calendar cal){
		if(cal==null){
			cal2=Calendar.getInstance();
		}else{
			cal2=cal;
		}
		month=cal2.get(Calendar.MONTH)+1;
		year=cal2.get(Calendar.YEAR);
		day=cal2.get(Calendar.DAY_OF_MONTH);
		maxDienos=cal2.getActualMaximum(Calendar.DAY_OF_MONTH);
		dayPicker.setMaxValue(maxDienos);
		yearPicker.setValue(year);
		monthPicker.setValue(month);
		dayPicker.setValue(day);
	}
	private void UpdateDate(int year, int month, int day){
		act.updateDate(year, month, day);
	}
}
