package com.minetia.counter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.minetia.counter.GlobalFunction.CalendarView;
import com.minetia.counter.GlobalFunction.DatabaseHandler;
import com.minetia.counter.GlobalFunction.MyMap;
import com.minetia.counter.GlobalFunction.NativeDatePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * The app's one screen: a form that adds or edits a counter, with its date picker, above the list
 * of live counters. Tapping a counter offers its actions; the menu opens MenuFragment.
 */
public class MainActivity extends Activity {
	/** Cell colours by CalendarView's state codes: EMPTY, NOTHING, FIRST, RESETED, EMPTY_DAY. */
	private static final int[] CELL_COLORS = {R.color.cellEmpty, R.color.cellCounted, R.color.cellFirst, R.color.cellReseted, R.color.cellEmptyDay};

	DatabaseHandler db;
	NativeDatePicker picker;
	View datePicker;
	TextView dateLine;
	EditText title;
	Button add;
	ListView list;
	/** The date on the date line, which Add stores. */
	Calendar date = Calendar.getInstance();
	/** The list's counters, in the order shown. */
	ArrayList<MyMap> counters = new ArrayList<MyMap>();
	/** The counter that Save updates, or null when Add makes a new one. */
	MyMap editing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		db = new DatabaseHandler(this);
		title = findViewById(R.id.title);
		dateLine = findViewById(R.id.date);
		datePicker = findViewById(R.id.datePicker);
		add = findViewById(R.id.btnAdd);
		list = findViewById(R.id.list);
		picker = new NativeDatePicker(this, this, datePicker);
		showDate();

		dateLine.setOnClickListener(v -> {
			datePicker.setVisibility(View.VISIBLE);
			picker.setCalendar((Calendar) date.clone());
		});
		add.setOnClickListener(v -> save());
		list.setOnItemClickListener((parent, view, position, id) -> new AlertDialog.Builder(this)
				.setTitle(counters.get(position).getContent())
				.setItems(R.array.actions, (dialog, which) -> act(which, position))
				.show());
		findViewById(R.id.btnMenu).setOnClickListener(v -> getFragmentManager().beginTransaction()
				.add(android.R.id.content, new MenuFragment()).addToBackStack(null).commit());

		if (db.IsFirstTime()) {
			Toast.makeText(this, R.string.welcome, Toast.LENGTH_LONG).show();
			db.firstTime(1);
		}
		setAdapter();
	}

	/** Back, and PushToServer after a sync, close the menu first. */
	@Override
	public void onBackPressed() {
		if (!getFragmentManager().popBackStackImmediate()) {
			super.onBackPressed();
		}
	}

	/** Shows the live counters, each with its title and the whole days since its date. */
	public void setAdapter() {
		Map<Integer, MyMap> data = db.getData();
		long now = System.currentTimeMillis() / 1000;
		ArrayList<String> rows = new ArrayList<String>();
		counters.clear();
		for (int i = 0; i < data.size(); i++) {
			MyMap counter = data.get(i);
			counters.add(counter);
			rows.add(getString(R.string.row, counter.getContent(), (now - counter.getTime()) / 86400));
		}
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	/** Called by NativeDatePicker; month is 0-based. */
	public void updateDate(int year, int month, int day) {
		date.set(year, month, day);
		showDate();
	}

	public void collapseDatePicker() {
		datePicker.setVisibility(View.GONE);
	}

	private void showDate() {
		dateLine.setText(DateFormat.format("yyyy-MM-dd", date));
	}

	private void save() {
		long time = date.getTimeInMillis() / 1000;
		if (editing == null) {
			db.addData(title.getText().toString(), time);
		} else {
			db.updateData(title.getText().toString(), time, editing.getId());
			editing = null;
			add.setText(R.string.add);
		}
		title.setText("");
		setAdapter();
	}

	/** Runs one of the actions array's entries on the counter at position in the list. */
	private void act(int action, int position) {
		MyMap counter = counters.get(position);
		switch (action) {
		case 0:
			editing = counter;
			title.setText(counter.getContent());
			date.setTimeInMillis(counter.getTime() * 1000);
			showDate();
			add.setText(R.string.save);
			return;
		case 1:
			db.updateItem(counter.getId(), counter.getContent(), System.currentTimeMillis() / 1000, counter.getId_u());
			break;
		case 2:
			// [first, resets ascending, now]: the last reset goes, the date before it comes back.
			Long[] dates = db.getDates(counter.getId());
			if (dates.length < 3) {
				Toast.makeText(this, R.string.nothingToUndo, Toast.LENGTH_LONG).show();
				return;
			}
			db.undo(counter.getId(), counter.getContent(), dates[dates.length - 3], dates[dates.length - 2], counter.getId_u());
			break;
		case 3:
			if (position > 0) {
				counters.add(position - 1, counters.remove(position));
				for (int i = 0; i < counters.size(); i++) {
					db.updatePosition(counters.get(i).getId(), i);
				}
			}
			break;
		case 4:
			db.removeItem(counter.getId());
			break;
		case 5:
			showCalendar(counter.getId());
			return;
		}
		setAdapter();
	}

	/** Opens the counter's month calendar at the current month. */
	private void showCalendar(int id) {
		Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.calendar);
		CalendarView calendar = new CalendarView(id, db.getDates(id));
		Calendar month = Calendar.getInstance();
		month.set(Calendar.DAY_OF_MONTH, 1);
		GridLayout grid = dialog.findViewById(R.id.grid);
		for (int i = 0; i < 42; i++) {
			grid.addView(getLayoutInflater().inflate(R.layout.cell, grid, false));
		}
		View.OnClickListener move = v -> {
			month.add(Calendar.MONTH, v.getId() == R.id.nextMonth ? 1 : -1);
			showMonth(dialog, calendar, month);
		};
		dialog.findViewById(R.id.prevMonth).setOnClickListener(move);
		dialog.findViewById(R.id.nextMonth).setOnClickListener(move);
		showMonth(dialog, calendar, month);
		dialog.show();
	}

	private void showMonth(Dialog dialog, CalendarView calendar, Calendar month) {
		Map<Integer, ArrayList<Integer>> cells = calendar.getMonthValues(month.get(Calendar.YEAR), month.get(Calendar.MONTH));
		((TextView) dialog.findViewById(R.id.monthTitle)).setText(DateFormat.format("MMMM yyyy", month));
		GridLayout grid = dialog.findViewById(R.id.grid);
		for (int i = 0; i < 42; i++) {
			// A day can hold several codes (a reset today also holds today's NOTHING): the first wins.
			int state = cells.get(i).get(0);
			TextView cell = (TextView) grid.getChildAt(i);
			cell.setText(state == 0 ? "" : String.valueOf(i - calendar.getStartDay() + 1));
			cell.setBackgroundColor(getColor(CELL_COLORS[state]));
		}
	}
}
