/*
 * Shows up to five wheel columns and keeps each column's chosen value in values, indexed by the
 * YEAR to MINUTE constants. Each wheel's change listener writes its own slot. A change to year or
 * month also rebuilds the day wheel so it never offers a day the month lacks. confirm builds a
 * Calendar from values and hands the result to each listener that is set.
 */
package com.almerex.obd.client.view;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.almerex.obd.R;

/**
 * 日期选择对话框，滚轮列为年、月、日、时、分（按构造参数显示），初值为当前时间。
 * 点“确定”依次通知 Callback、OnDateRangeListener（月份从 0 起）、OnDateSetListener（getMonth 从 1 起），然后关闭。
 * 不显示“日”列时选中的是该月 1 日，区间到该月最后一天。
 */
public class DatePickerDialog extends Dialog {

	public interface Callback {
		void onClicked(View v, int position, Date value);
	}

	public interface OnDateRangeListener {
		void selectDateRange(int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay);
	}

	public interface OnDateSetListener {
		void onDateSet(DatePickerDialog dialog);
	}

	/**
	 * These indexes address IDS, UNITS, columns and values, so all four arrays must keep the same
	 * order.
	 */
	private static final int YEAR = 0, MONTH = 1, DAY = 2, HOUR = 3, MINUTE = 4;
	private static final int[] IDS = { R.id.date_year, R.id.date_month, R.id.date_day, R.id.date_hour, R.id.date_minute };
	private static final String[] UNITS = { "年", "月", "日", "时", "分" };

	private final PickerView[] columns = new PickerView[5];
	/**
	 * The month is stored 1-based, as shown on the wheel. Every Calendar call subtracts 1.
	 */
	private final int[] values = new int[5];
	private final boolean showDay;
	private Callback callback;
	private OnDateRangeListener rangeListener;
	private OnDateSetListener dateSetListener;

	public DatePickerDialog(Context context) {
		// Default layout: year, month and day columns, with no time.
		this(context, "选择日期", true, true, true, false, false);
	}

	public DatePickerDialog(Context context, String title, boolean year, boolean month, boolean day,
			boolean hour, boolean minute) {
		super(context, R.style.MyDialogStyle);
		setContentView(R.layout.dialog_date_picker);
		((TextView) findViewById(R.id.dialog_title)).setText(title);
		showDay = day;
		Calendar now = Calendar.getInstance();
		values[YEAR] = now.get(Calendar.YEAR);
		values[MONTH] = now.get(Calendar.MONTH) + 1;
		// With the day column hidden, the day is pinned to 1; no wheel can change it, and fillDays
		// only ever lowers it.
		values[DAY] = day ? now.get(Calendar.DAY_OF_MONTH) : 1;
		values[HOUR] = now.get(Calendar.HOUR_OF_DAY);
		values[MINUTE] = now.get(Calendar.MINUTE);
		boolean[] shown = { year, month, day, hour, minute };
		for (int i = 0; i < 5; i++) {
			columns[i] = (PickerView) findViewById(IDS[i]);
			columns[i].setVisibility(shown[i] ? View.VISIBLE : View.GONE);
			// Copied to a final so each listener writes its own column's slot.
			final int column = i;
			columns[i].setOnValueChangedListener(new PickerView.OnValueChangedListener() {
				@Override
				public void onValueChanged(PickerItem item) {
					values[column] = item.getValue();
					if (column == YEAR || column == MONTH) {
						fillDays();
					}
				}
			});
		}
		// Years from 20 before to 5 after the current one, 26 entries in all.
		fill(YEAR, values[YEAR] - 20, values[YEAR] + 5);
		fill(MONTH, 1, 12);
		// Filled after values holds year and month, since the number of days depends on both.
		fillDays();
		fill(HOUR, 0, 23);
		fill(MINUTE, 0, 59);
		findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm(v);
			}
		});
	}

	private void fillDays() {
		int last = lastDay();
		// Clamps the kept day to the new month's length: day 31 moved into April becomes 30.
		if (values[DAY] > last) {
			values[DAY] = last;
		}
		fill(DAY, 1, last);
	}

	private int lastDay() {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time, so only year, month and day 1 are set before asking for
		// the month's length.
		c.clear();
		c.set(values[YEAR], values[MONTH] - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** The picker keeps the centre index fixed, so the list starts half a turn before the value. */
	private void fill(int column, int from, int to) {
		int count = to - from + 1;
		List<PickerItem> items = new ArrayList<PickerItem>();
		for (int i = 0; i < count; i++) {
			// Rotates the range so the current value lands at index count/2. For months 1 to 12
			// with value 5, index i holds 1 + floorMod(i - 2, 12): index 0 holds 11, index 6 holds
			// 5, and index 11 holds 10. floorMod keeps the wrap non-negative.
			int v = from + Math.floorMod(values[column] - from - count / 2 + i, count);
			// The label appends the unit (5 becomes 5月), while the value stays the bare number.
			items.add(new PickerItem(v + UNITS[column], v));
		}
		columns[column].setItems(items);
	}

	private void confirm(View v) {
		Calendar c = Calendar.getInstance();
		// Cleared so that seconds and milliseconds are zero in the Date passed on.
		c.clear();
		c.set(values[YEAR], values[MONTH] - 1, values[DAY], values[HOUR], values[MINUTE]);
		if (callback != null) {
			// position is the 0-based month.
			callback.onClicked(v, values[MONTH] - 1, c.getTime());
		}
		if (rangeListener != null) {
			// Without a day column the range spans the whole month, for example day 1 to 30 for a
			// 30-day month. With a day column, start and end are the same day.
			int endDay = showDay ? values[DAY] : lastDay();
			rangeListener.selectDateRange(values[YEAR], values[MONTH] - 1, values[DAY], values[YEAR],
					values[MONTH] - 1, endDay);
		}
		if (dateSetListener != null) {
			dateSetListener.onDateSet(this);
		}
		// Dismissed only after all listeners return. dismiss leaves values untouched, so the
		// getters still report the choice.
		dismiss();
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void setDateRangeListener(OnDateRangeListener listener) {
		rangeListener = listener;
	}

	public void setOnDateSetListener(OnDateSetListener listener) {
		dateSetListener = listener;
	}

	public int getYear() {
		return values[YEAR];
	}

	/** 1 = January. */
	public int getMonth() {
		return values[MONTH];
	}

	public int getDayOfMonth() {
		return values[DAY];
	}
}
