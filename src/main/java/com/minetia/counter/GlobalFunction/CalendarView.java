/*
 * Builds the six-week grid that a month calendar shows for one counter, from a time series whose
 * first entry is the start date, whose middle entries are resets and whose last entry is the end.
 * The constructor stores the series and its two ends. getMonthValues walks 42 cells and tags each
 * one with code lists, and it records the month's first weekday column, which getStartDay then
 * returns. Times are seconds and are multiplied by 1000 for Calendar.
 */
package com.minetia.counter.GlobalFunction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class CalendarView {
	int id;
	Long[] times;
	int startDay;
	long thisTime;
	long startTime,endTime;
	/**
	 * Maps Calendar.DAY_OF_WEEK minus one, where Sunday is 0, to a Monday-first column: Sunday
	 * becomes 6 and Monday becomes 0.
	 */
	int[] weekDays={6,0,1,2,3,4,5};
	final int EMPTY = 0;
    final int NOTHING = 1;
    final int FIRST = 2;
    final int RESETED = 3;
    final int EMPTY_DAY = 4;
	
	/**
	 * With an empty array, startTime and endTime stay 0.
	 */
	public CalendarView(int id,Long[] times){
		this.id = id;
		this.times = times;
		if(times.length > 0){
			startTime = times[0];
			endTime = times[times.length-1];
		}
		
	}
	
	/**
	 * Returns cell index 0..41 mapped to a list of codes. A day can hold several codes, for
	 * example two RESETED entries for two resets that day.
	 */
	public Map<Integer,ArrayList<Integer>> getMonthValues(int year, int month){
		Map<Integer,ArrayList<Integer>> map = new HashMap<Integer, ArrayList<Integer>>();
		Calendar c = Calendar.getInstance();
		// Current time in seconds, used to mark past days.
		thisTime = c.getTimeInMillis()/1000;
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, 1);
		int monthLength = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		startDay = weekDays[c.get(Calendar.DAY_OF_WEEK) - 1];
	
		// 42 cells are six rows of seven columns. Cells before startDay or after the month's last
		// day get EMPTY.
		for(int i = 0; i < 42; i++){
			if(i >= startDay && i < startDay+monthLength){
				// Turns a cell index into a day of the month: with startDay 2, cell 2 is day 1 and
				// cell 8 is day 7.
				int day = i - (startDay - 1);
			
				ArrayList<Integer> arr = new ArrayList<Integer>();
				// Skips the first and last entries, so only the middle entries, the resets, add
				// RESETED.
				for(int j = 1; j < times.length-1; j++){
					c.setTimeInMillis(times[j] * 1000);
					int eventYear = c.get(Calendar.YEAR);
					int eventMonth = c.get(Calendar.MONTH);
					int eventDay = c.get(Calendar.DAY_OF_MONTH);
					if(year == eventYear && month == eventMonth && day == eventDay){
						arr.add(RESETED);
					}
				}
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, month);
				c.set(Calendar.DAY_OF_MONTH, day);
				long curTime = c.getTimeInMillis()/1000;
				int curYear = c.get(Calendar.YEAR);
				int curMonth = c.get(Calendar.MONTH);
				int curDay = c.get(Calendar.DAY_OF_MONTH);
				c.setTimeInMillis(startTime * 1000);
				int startYear = c.get(Calendar.YEAR);
				int startMonth = c.get(Calendar.MONTH);
				int startDayOfMonth = c.get(Calendar.DAY_OF_MONTH);
				c.setTimeInMillis(times[0] * 1000);
				int starteventYear = c.get(Calendar.YEAR);
				int starteventMonth = c.get(Calendar.MONTH);
				int starteventDay = c.get(Calendar.DAY_OF_MONTH);
				if(startYear == starteventYear && starteventMonth == startMonth && startDayOfMonth == starteventDay){
					if(curYear == startYear && curMonth == startMonth && curDay == startDayOfMonth){
					arr.add(FIRST);
					}
				}
				c.setTimeInMillis(endTime * 1000);
				int endYear = c.get(Calendar.YEAR);
				int endMonth = c.get(Calendar.MONTH);
				int endDay = c.get(Calendar.DAY_OF_MONTH);
				c.setTimeInMillis(times[times.length-1] * 1000);
				int endeventYear = c.get(Calendar.YEAR);
				int endeventMonth = c.get(Calendar.MONTH);
				int endeventDay = c.get(Calendar.DAY_OF_MONTH);
				if(endYear == endeventYear && endeventMonth == endMonth && endDay == endeventDay){
					if(curYear == endYear && curMonth == endMonth && curDay == endDay){
						arr.add(NOTHING);
					}
				}
				// A day with no marker counts as NOTHING when it falls strictly between the start
				// and now, and as EMPTY_DAY otherwise. This covers days before the start and
				// future days.
				if(arr.size() == 0){
					if(curTime > startTime && curTime < thisTime){
	                    arr.add(NOTHING);
	                } else {
	                    arr.add(EMPTY_DAY);
	                }	
				}
				map.put(i, arr);

			} else {
				ArrayList<Integer> arr = new ArrayList<Integer>();
                arr.add(EMPTY);
                map.put(i, arr);
			}
		}
		return map;
	}
	
	/**
	 * Gives the column of the month's first day from the last getMonthValues call, or 0 if none
	 * has run.
	 */
	public int getStartDay(){
        return startDay;
    }	
}
