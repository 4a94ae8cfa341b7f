/*
 * Robolectric tests that use MainActivity as a user would: they seed counters through
 * DatabaseHandler, tap rows and action entries, roll the date wheels and open the calendar, then
 * check list rows, toasts and stored rows. act picks entries by the index MainActivity.act
 * switches on (0 edit, 1 reset, 2 undo, 3 move up, 4 remove, 5 calendar). Each test counts on an
 * empty database at its start, so the first counter added gets id 1.
 */
package com.minetia.counter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateFormat;
import android.os.Looper;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.minetia.counter.GlobalFunction.DatabaseHandler;
import com.minetia.counter.GlobalFunction.MyMap;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CounterTest {
	/**
	 * Seconds in a day. Times here are Unix seconds, and setAdapter divides by the same 86400.
	 */
	static final long DAY = 86400;
	final long now = System.currentTimeMillis() / 1000;
	final DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());

	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static List<String> rows(MainActivity activity) {
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.list)).getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add((String) adapter.getItem(i));
		}
		return rows;
	}

	/** Taps the counter at position and picks the action's entry. */
	static void act(MainActivity activity, int position, int action) {
		((ListView) activity.findViewById(R.id.list)).performItemClick(null, position, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
	}

	/** Drags a wheel by one of its three rows: up to the next value, down to the one before. */
	static void roll(NumberPicker picker, boolean up) {
		// Idling first lets pending layout run, so getHeight is measured; a third of it is one of
		// the wheel's three rows.
		shadowOf(Looper.getMainLooper()).idle();
		picker.scrollBy(0, (up ? -1 : 1) * picker.getHeight() / 3);
	}

	static long daysSince(int year, int month, int day) {
		return ChronoUnit.DAYS.between(LocalDate.of(year, month, day), LocalDate.now());
	}

	@Test
	public void startShowsCountersAndWelcomesOnlyTheFirstTime() {
		db.addData("Quit", now - 3 * DAY);
		// The difference is 259200 seconds plus the few seconds setup takes, and 259200 / 86400
		// gives 3.
		assertEquals(List.of("Quit: 3 days"), rows(start()));
		assertEquals("Welcome! Add the events whose days you want to count.", ShadowToast.getTextOfLatestToast());
		start();
		// The second start finds the first-time flag stored, so it shows no second welcome.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void addsCountersWithDatesPickedOnTheWheels() {
		MainActivity activity = start();
		NumberPicker year = activity.findViewById(R.id.yearPicker), month = activity.findViewById(R.id.monthPicker), day = activity.findViewById(R.id.dayPicker);
		int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;

		// Back from the 1st of March: the last day of February.
		activity.findViewById(R.id.date).performClick();
		year.setValue(lastYear);
		// The month wheel holds 1 to 12. Rolling 4 down one row gives 3, so with day 1 the date is
		// 1 March before the day wheel rolls.
		month.setValue(4);
		roll(month, false);
		day.setValue(1);
		roll(day, false);
		activity.findViewById(R.id.btnOk).performClick();
		// lengthOfMonth gives 28 or 29, depending on whether last year was a leap year; that is
		// the day the roll landed on.
		int february = LocalDate.of(lastYear, 2, 1).lengthOfMonth();
		assertEquals(String.format("%d-02-%d", lastYear, february), ((TextView) activity.findViewById(R.id.date)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.datePicker).getVisibility());
		((TextView) activity.findViewById(R.id.title)).setText("February");
		activity.findViewById(R.id.btnAdd).performClick();

		// On from December to January: the next year.
		activity.findViewById(R.id.date).performClick();
		year.setValue(lastYear - 1);
		month.setValue(12);
		day.setValue(5);
		// Rolling December up gives January of lastYear, one year after the wheel's year, and the
		// day stays 5.
		roll(month, true);
		activity.findViewById(R.id.btnOk).performClick();
		((TextView) activity.findViewById(R.id.title)).setText("January");
		activity.findViewById(R.id.btnAdd).performClick();

		// Rows keep the order in which they were added, not date order.
		assertEquals(List.of("February: " + daysSince(lastYear, 2, february) + " days", "January: " + daysSince(lastYear, 1, 5) + " days"), rows(activity));
	}

	@Test
	public void dayWheelMovesTheYearBetweenDecemberAndJanuary() {
		MainActivity activity = start();
		NumberPicker year = activity.findViewById(R.id.yearPicker), month = activity.findViewById(R.id.monthPicker), day = activity.findViewById(R.id.dayPicker);
		TextView dateLine = activity.findViewById(R.id.date);
		int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
		dateLine.performClick();
		year.setValue(lastYear - 1);
		month.setValue(11);
		roll(month, true);
		day.setValue(31);
		roll(day, true);
		// The date line follows the wheels before OK is pressed. Rolling 31 December up gives 1
		// January of the next year, and rolling back down returns to it.
		assertEquals(lastYear + "-01-01", dateLine.getText().toString());
		roll(day, false);
		assertEquals((lastYear - 1) + "-12-31", dateLine.getText().toString());
	}

	@Test
	public void futureDateIsRefusedAndCancelPutsBackTheOpeningDate() {
		MainActivity activity = start();
		TextView dateLine = activity.findViewById(R.id.date);
		String today = dateLine.getText().toString();
		NumberPicker year = activity.findViewById(R.id.yearPicker);
		dateLine.performClick();
		// Raising the year wheel's maximum by one lets the roll reach next year.
		year.setMaxValue(year.getValue() + 1);
		roll(year, true);
		activity.findViewById(R.id.btnOk).performClick();
		assertEquals("You can't select a date in the future", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.datePicker).getVisibility());
		assertEquals(0, db.getDataCounter().size());

		activity.findViewById(R.id.btnCancel).performClick();
		assertEquals(today, dateLine.getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.datePicker).getVisibility());
	}

	/** Two counters, 10 and 20 days old, and the screen that lists them. */
	MainActivity startWithTwo() {
		db.addData("Ten", now - 10 * DAY);
		db.addData("Twenty", now - 20 * DAY);
		return start();
	}

	@Test
	public void editChangesTheCountersTitleAndDate() {
		MainActivity activity = startWithTwo();
		// Position 1 is Twenty. Edit loads its date, so the picker opens on that date, and one day
		// up makes the counter 19 days old.
		act(activity, 1, 0);
		TextView title = activity.findViewById(R.id.title);
		assertEquals("Twenty", title.getText().toString());
		title.setText("Nineteen");
		activity.findViewById(R.id.date).performClick();
		roll(activity.findViewById(R.id.dayPicker), true);
		activity.findViewById(R.id.btnOk).performClick();
		activity.findViewById(R.id.btnAdd).performClick();
		assertEquals(List.of("Ten: 10 days", "Nineteen: 19 days"), rows(activity));
		// Save changed the counter in place; adding a new one would have made three.
		assertEquals(2, db.getDataCounter().size());
	}

	@Test
	public void resetStartsFromNowAndUndoBringsBackTheDateBeforeIt() {
		db.addData("Ten", now - 10 * DAY);
		// A reset five days ago, stored before the screen opens. An id_u of -1 marks a counter
		// that has not been synced yet.
		db.updateItem(1, "Ten", now - 5 * DAY, -1);
		db.addData("Twenty", now - 20 * DAY);
		MainActivity activity = start();
		act(activity, 0, 1);
		assertEquals(List.of("Ten: 0 days", "Twenty: 20 days"), rows(activity));
		assertEquals(2, db.getReseted().size());
		// Ten's dates are now [now − 10 days, now − 5 days, the reset just made, now]. Undo uses
		// entries length−3 and length−2, which brings back 5 days; the next undo sees [now − 10
		// days, now − 5 days, now] and returns to 10 days.
		act(activity, 0, 2);
		assertEquals(List.of("Ten: 5 days", "Twenty: 20 days"), rows(activity));
		act(activity, 0, 2);
		assertEquals(List.of("Ten: 10 days", "Twenty: 20 days"), rows(activity));
		assertEquals(0, db.getReseted().size());

		// Twenty has only [first, now], fewer than three dates, so undo refuses.
		act(activity, 1, 2);
		assertEquals("This counter has no reset to undo", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("Ten: 10 days", "Twenty: 20 days"), rows(activity));
	}

	@Test
	public void moveUpSwapsWithTheCounterAboveAfterARestartToo() {
		MainActivity activity = startWithTwo();
		act(activity, 1, 3);
		assertEquals(List.of("Twenty: 20 days", "Ten: 10 days"), rows(activity));
		// A fresh start reads the positions back from the database, so the move was stored.
		assertEquals(List.of("Twenty: 20 days", "Ten: 10 days"), rows(start()));
	}

	@Test
	public void removeTakesTheCounterOffTheListAndKeepsItsRow() {
		MainActivity activity = startWithTwo();
		act(activity, 0, 4);
		assertEquals(List.of("Twenty: 20 days"), rows(activity));
		MyMap removed = db.getDataCounter().get(1);
		assertEquals("Ten", removed.getContent());
		// Remove marks the row with delete 1 instead of dropping it, and the list leaves marked
		// rows out.
		assertEquals(1, removed.getDelete());
	}

	static void assertCell(GridLayout grid, int index, String day, int color) {
		TextView cell = (TextView) grid.getChildAt(index);
		assertEquals(day, cell.getText().toString());
		assertEquals(grid.getContext().getColor(color), ((ColorDrawable) cell.getBackground()).getColor());
	}

	@Test
	public void calendarMarksTheMonthsDaysAndMovesAcrossYears() {
		Calendar month = Calendar.getInstance();
		month.add(Calendar.MONTH, -1);
		month.set(Calendar.DAY_OF_MONTH, 3);
		db.addData("Month", month.getTimeInMillis() / 1000);
		month.set(Calendar.DAY_OF_MONTH, 10);
		db.updateItem(1, "Month", month.getTimeInMillis() / 1000, -1);
		MainActivity activity = start();
		act(activity, 0, 5);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView title = dialog.findViewById(R.id.monthTitle);
		assertEquals(DateFormat.format("MMMM yyyy", Calendar.getInstance()).toString(), title.getText().toString());

		dialog.findViewById(R.id.prevMonth).performClick();
		month.set(Calendar.DAY_OF_MONTH, 1);
		assertEquals(DateFormat.format("MMMM yyyy", month).toString(), title.getText().toString());
		GridLayout grid = dialog.findViewById(R.id.grid);
		// This is the grid index of the 1st, with weeks starting on Monday. DAY_OF_WEEK runs from
		// Sunday 1 to Saturday 7, so Monday gives 0 and Sunday gives 6; a Wednesday 1st gives (4 +
		// 5) % 7 = 2.
		int first = (month.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		// Day 1 comes before the first date. The 3rd is the first date, the 6th is counted, the
		// 10th holds the reset and the 11th counts again.
		assertCell(grid, first, "1", R.color.cellEmptyDay);
		assertCell(grid, first + 2, "3", R.color.cellFirst);
		assertCell(grid, first + 5, "6", R.color.cellCounted);
		assertCell(grid, first + 9, "10", R.color.cellReseted);
		assertCell(grid, first + 10, "11", R.color.cellCounted);
		// The 1st sits at index 6 at most and a month has at most 31 days, so the last day lands
		// at index 36 or earlier and cell 41 is outside the month.
		assertCell(grid, 41, "", R.color.cellEmpty);

		for (int i = 0; i < 13; i++) {
			dialog.findViewById(R.id.nextMonth).performClick();
		}
		// Thirteen months after last month is the current month one year on, so the title has
		// crossed a year.
		month.add(Calendar.MONTH, 13);
		assertEquals(DateFormat.format("MMMM yyyy", month).toString(), title.getText().toString());
	}
}
