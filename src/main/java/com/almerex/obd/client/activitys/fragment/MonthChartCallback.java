/*
 * Base for the three month chart replies. The constructor works out the previous and next month
 * from the requested date. onSuccess parses "data" and its "trips" and calls show. Both outcomes
 * end in done, so subclasses always get to store the neighbouring months and close the dialog.
 */
package com.almerex.obd.client.activitys.fragment;

import android.content.Context;
import android.widget.Toast;

import com.almerex.obd.client.http.ResultHttpResponseHandler;
import com.almerex.obd.client.utils.LogUtil;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of tripListForMonthWith4j for one chart page of the trip statistics screen: "data" holds
 * the month's totals and "trips" one entry per day. The page draws it, learns the months before and
 * after the one asked ("yyyy-MM-dd", from mDate in either "yyyy-MM" or "yyyy-MM-dd" form) and
 * closes its loading dialog; a refusal shows the server's msg.
 */
abstract class MonthChartCallback extends ResultHttpResponseHandler<String> {
	/**
	 * Both are the first day of the neighbouring month, in "yyyy-MM-dd" form.
	 */
	final String beforeMonth, nextMonth;

	MonthChartCallback(Context context, String date) {
		super(context);
		beforeMonth = month(date, -1);
		nextMonth = month(date, 1);
	}

	private static String month(String date, int step) {
		Calendar calendar = Calendar.getInstance();
		// Parsing stops after the month, so a "yyyy-MM-dd" input reads like "yyyy-MM". Any day in
		// March with step −1 gives February 1, and January with −1 moves to December of the
		// previous year.
		calendar.setTime(new SimpleDateFormat("yyyy-MM").parse(date, new ParsePosition(0)));
		calendar.add(Calendar.MONTH, step);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	@Override
	public void onSuccess(int statusCode, String response, Header[] headers) {
		try {
			JSONObject data = new JSONObject(response).getJSONObject("data");
			// A JSONException from either getter, or from show, is only logged.
			show(data, data.getJSONArray("trips"));
		} catch (JSONException e) {
			LogUtil.e("MonthChartCallback", e.toString());
		}
		// Runs even after a parse error, so the loading dialog always closes.
		done();
	}

	@Override
	public void onFailure(int statusCode, String error_msg) {
		// The server's message text is shown, then done still runs.
		Toast.makeText(context, error_msg, Toast.LENGTH_SHORT).show();
		done();
	}

	/** Fills the page from the month's data object and its days. */
	abstract void show(JSONObject data, JSONArray trips) throws JSONException;

	/** Stores the neighbouring months, tells the screen, closes the loading dialog. */
	abstract void done();

	/** Reads one number of every day into values, and the x labels (one more than days). */
	static void fill(JSONArray trips, String key, double[] values, List<String> options, String[] labels)
			throws JSONException {
		for (int i = 0; i < trips.length(); i++) {
			// values must have at least one slot per day, and every day's value must be a numeric
			// string.
			values[i] = Double.parseDouble(trips.getJSONObject(i).getString(key));
		}
		options.clear();
		// One more label than there are days, so 30 days take labels 0 through 30. labels must
		// hold at least that many entries.
		for (int i = 0; i < trips.length() + 1; i++) {
			options.add(labels[i]);
		}
	}
}
