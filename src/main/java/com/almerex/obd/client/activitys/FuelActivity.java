/*
 * Shows trip statistics for a chosen date range as a five-row table with a fixed footer note. The
 * start and end dates are kept as separate 1-based year, month and day fields, which feed both the
 * header labels and the request. onCreate first fills the table with "-" placeholders, then sets
 * the range to the last seven days and queries. queryData posts the range, stores the returned
 * "data" object, and rebuilds the rows in onFinish. A progress dialog that the user cancels clears
 * progressShow, so any later callbacks leave the screen unchanged.
 */
package com.almerex.obd.client.activitys;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.adapter.TableStaticRowAdapter;
import com.almerex.obd.client.http.JsonHttpResponseHandler;
import com.almerex.obd.client.http.RequestParams;
import com.almerex.obd.client.utils.Timer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FuelActivity extends ActivitySupport {
	private TextView fuel_empty;
	private TextView sdate_date;
	private TextView sdate_year;
	private TextView edate_date;
	private TextView edate_year;
	private ListView listView;

	private int sYear;
	private int sMonth;
	private int sDay;
	private int eYear;
	private int eMonth;
	private int eDay;
	private JSONObject data;

	private boolean progressShow;

	private TableStaticRowAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fuel);

		sdate_date = (TextView) findViewById(R.id.sdate_date);
		sdate_year = (TextView) findViewById(R.id.sdate_year);
		edate_date = (TextView) findViewById(R.id.edate_date);
		edate_year = (TextView) findViewById(R.id.edate_year);
		fuel_empty = (TextView) findViewById(R.id.fuel_empty);
		listView = (ListView) findViewById(R.id.fuel_table);

		// Starts empty so getData fills every row with "-" until a response arrives.
		data = new JSONObject();
		adapter = new TableStaticRowAdapter(this, getData());
		// The footer is added before setAdapter, which is the order ListView.addFooterView needs
		// on older Android versions.
		buildTableFoot();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
			}
		});
		initDate();
		queryData();
	}

	private void buildTableFoot() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View foot = inflater.inflate(R.layout.table_detail_foot,
				null);
		TextView detail_foot = (TextView) foot.findViewById(R.id.detail_foot);
		detail_foot
				.setText("所有数据仅供参考\r\n提示：受运营商网络状况等因素影响，\r\n统计数据会与实际情况存在一定的误差，\r\n请保持良好的网络环境以获得更准确的数据。");
		listView.addFooterView(foot);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Both checks compare zero-padded "yyyy-MM-dd" strings, which sort in date order. A query runs
	 * only when end is not before start and does not sort after the string from
	 * Timer.getNowDate().
	 */
	public void search(View view) {
		Timer timer = new Timer();
		String sdate = getDate(sYear, sMonth, sDay);
		String edate = getDate(eYear, eMonth, eDay);
		if (edate.compareTo(sdate) < 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(FuelActivity.this);
			builder.setTitle("提示").setMessage("结束日期不能小于开始日期")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		} else if (timer.getNowDate().compareTo(edate) < 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(FuelActivity.this);
			builder.setTitle("提示").setMessage("您所选日期内暂无数据，请重新选择")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		} else {
			queryData();
		}
	}

	/**
	 * Pads month and day to two digits so the strings compare and sort correctly; month 3 and day
	 * 7 become "03" and "07". Month is 1-based here.
	 */
	private String getDate(int year, int month, int day) {
		String years = year + "";
		String months = month + "";
		String days = day + "";
		if (months.length() == 1) {
			months = "0" + months;
		}
		if (days.length() == 1) {
			days = "0" + days;
		}
		return years + "-" + months + "-" + days;
	}

	private String getWeek(int year, int month, int day) {
		Calendar scurrentDate = Calendar.getInstance();
		// Calendar months are 0-based, so the stored 1-based month is shifted back.
		scurrentDate.set(year, month - 1, day);
		String weekStr = "";
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so each value maps to exactly one
		// label.
		int week = scurrentDate.get(Calendar.DAY_OF_WEEK);

		if (week == 2) {
			weekStr = "周一";
		}
		if (week == 3) {
			weekStr = "周二";
		}
		if (week == 4) {
			weekStr = "周三";
		}
		if (week == 5) {
			weekStr = "周四";
		}
		if (week == 6) {
			weekStr = "周五";
		}
		if (week == 7) {
			weekStr = "周六";
		}
		if (week == 1) {
			weekStr = "周日";
		}
		return weekStr;
	}

	private void initDate() {
		Calendar scurrentDate = Calendar.getInstance();
		// Going back six days makes the default range seven days long, today included.
		scurrentDate.add(Calendar.DATE, -6);
		sYear = scurrentDate.get(Calendar.YEAR);
		// Stored 1-based, to match getDate and the labels.
		sMonth = scurrentDate.get(Calendar.MONTH) + 1;
		sDay = scurrentDate.get(Calendar.DAY_OF_MONTH);
		Calendar ecurrentDate = Calendar.getInstance();
		eYear = ecurrentDate.get(Calendar.YEAR);
		eMonth = ecurrentDate.get(Calendar.MONTH) + 1;
		eDay = ecurrentDate.get(Calendar.DAY_OF_MONTH);
		setupDateText();
	}

	/**
	 * Writes both labels as "MM月dd日" with two-digit month and day, then the year and weekday
	 * underneath. The four branches only pick where a leading zero is needed.
	 */
	private void setupDateText() {
		if (eMonth < 10) {
			if (eDay < 10) {
				edate_date.setText("0" + eMonth + "月0" + eDay + "日");
			} else {
				edate_date.setText("0" + eMonth + "月" + eDay + "日");
			}
		} else {
			if (eDay < 10) {
				edate_date.setText(eMonth + "月0" + eDay + "日");
			} else {
				edate_date.setText(eMonth + "月" + eDay + "日");
			}
		}
		edate_year.setText(eYear + "年" + "  " + getWeek(eYear, eMonth, eDay));
		if (sMonth < 10) {
			if (sDay < 10) {
				sdate_date.setText("0" + sMonth + "月0" + sDay + "日");
			} else {
				sdate_date.setText("0" + sMonth + "月" + sDay + "日");
			}
		} else {
			if (sDay < 10) {
				sdate_date.setText(sMonth + "月0" + sDay + "日");
			} else {
				sdate_date.setText(sMonth + "月" + sDay + "日");
			}
		}
		sdate_year.setText(sYear + "年" + "  " + getWeek(sYear, sMonth, sDay));
	}

	/**
	 * DatePickerDialog takes and returns 0-based months, hence the -1 going in and +1 coming back.
	 * Picking a date only updates the labels; no new query runs until search.
	 */
	public void sdateAction(View view) {
		DatePickerDialog dialog = new DatePickerDialog(FuelActivity.this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						sYear = year;
						sMonth = monthOfYear + 1;
						sDay = dayOfMonth;
						setupDateText();
					}
				}, sYear, sMonth - 1, sDay);
		dialog.show();
	}

	public void edateAction(View view) {
		DatePickerDialog dialog = new DatePickerDialog(FuelActivity.this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						eYear = year;
						eMonth = monthOfYear + 1;
						eDay = dayOfMonth;
						setupDateText();
					}
				}, eYear, eMonth - 1, eDay);
		dialog.show();
	}

	/**
	 * Builds the five rows in a fixed order, each with a title, icon and value. A key missing from
	 * data makes getString throw, and that row shows "-" instead.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", "行驶里程");
		map.put("img", R.drawable.fule_icon_1);
		try {
			map.put("title_text", data.getString("xingShiLiCheng"));
		} catch (JSONException e1) {
			map.put("title_text", "-");
		}
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("title", "总耗油量");
		map.put("img", R.drawable.fule_icon_2);
		try {
			map.put("title_text", data.getString("zongYouHao"));
		} catch (JSONException e) {
			map.put("title_text", "-");
		}
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("title", "平均油耗");
		map.put("img", R.drawable.fule_icon_3);
		try {
			map.put("title_text", data.getString("pingJunYouHao"));
		} catch (JSONException e1) {
			map.put("title_text", "-");
		}
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("title", "行驶时长");
		map.put("img", R.drawable.fule_icon_4);
		try {
			map.put("title_text", data.getString("xingShiShiChang"));
		} catch (JSONException e1) {
			map.put("title_text", "-");
		}
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("title", "平均速度");
		map.put("img", R.drawable.fule_icon_5);
		try {
			map.put("title_text", data.getString("pingJunSuDu"));
		} catch (JSONException e1) {
			map.put("title_text", "-");
		}
		list.add(map);
		return list;
	}

	private void queryData() {
		SharedPreferences sprefs = getSharedPreferences("System",
				Context.MODE_PRIVATE);
		// Cleared before the request so a failed or rejected call leaves data empty, which
		// onFinish shows as the empty view.
		data = new JSONObject();
		String iurl = "https://app.service.example/" + getInterfaceVersion()
				+ "/tripStatistics";
		String sdate = getDate(sYear, sMonth, sDay);
		String edate = getDate(eYear, eMonth, eDay);
		RequestParams arg = new RequestParams();
		arg.put("carId", sprefs.getString("carid", ""));
		arg.put("passport", sprefs.getString("passport", ""));
		// The start and end times stretch the range from the start of the first day to the last
		// second of the end day.
		arg.put("start", sdate + " 00:00:00");
		arg.put("end", edate + " 23:59:59");
		client.post(iurl, arg, new JsonHttpResponseHandler() {

			private String msg = "当前服务异常，请稍后再试 ^_^";

			private boolean success = false;

			@Override
			public void onStart() {
				super.onStart();
				// Marks the request as wanted; the cancel listener below clears it so later
				// callbacks skip their UI updates.
				progressShow = true;
				pd = new ProgressDialog(FuelActivity.this,
						AlertDialog.THEME_HOLO_LIGHT);
				pd.setCanceledOnTouchOutside(false);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						progressShow = false;
					}
				});
				pd.setMessage("正在努力加载...");
				pd.show();
			}

			@Override
			public void onSuccess(JSONObject response) {
				if (progressShow) {
					try {
						int code = response.getInt("code");
						// A code of 0 means success and carries the statistics; any other code
						// replaces the default message with the server's "msg".
						if (code == 0) {
							data = response.getJSONObject("data");
							success = true;
						} else {
							msg = response.getString("msg");
						}
					} catch (Exception e) {

					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (progressShow) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Shows msg, which stays the default service-error text unless
							// onSuccess set another.
							Toast.makeText(getApplicationContext(), msg,
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Dismissing the dialog while the activity is finishing is skipped.
				if (!isFinishing()) {
					pd.dismiss();
				}
				if (progressShow) {
					// An empty data object, from a failure, a nonzero code or an empty result,
					// switches to the empty-state text and hides the table.
					if (data.length() > 0) {
						fuel_empty.setVisibility(View.INVISIBLE);
						listView.setVisibility(View.VISIBLE);
					} else {
						fuel_empty.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
					adapter.clear();
					// The rows are rebuilt from the current data, so failed fields fall back to
					// "-".
					adapter.addAll(getData());
					adapter.notifyDataSetInvalidated();
					adapter.notifyDataSetChanged();
					listView.refreshDrawableState();
				}
			}
		});
	}
}
