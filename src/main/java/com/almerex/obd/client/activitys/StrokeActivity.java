/*
 * Lists the car's trips between a chosen start date and end date, and opens a trip's details when
 * it is tapped. The dates live in six int fields with 1-based months: initDate and the date
 * pickers write them, setupDateText renders them, and queryData turns them into a whole-day
 * request range. Each successful response replaces the data array, which getData flattens into row
 * maps for the adapter and the click handler reads by position. A progress dialog in the inherited
 * pd field spans each request, and cancelling it makes that request's result be ignored.
 */
package com.almerex.obd.client.activitys;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.almerex.obd.client.adapter.TableStrokerAdapter;
import com.almerex.obd.client.http.JsonHttpResponseHandler;
import com.almerex.obd.client.http.RequestParams;
import com.almerex.obd.client.utils.Timer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StrokeActivity extends ActivitySupport {
	private ListView listView;
	private TableStrokerAdapter adapter;
	private TextView stroke_empty;
	private TextView foot_right;
	private TextView sdate_date;
	private TextView sdate_year;
	private TextView edate_date;
	private TextView edate_year;
	private int sYear;
	private int sMonth;
	private int sDay;
	private int eYear;
	private int eMonth;
	private int eDay;
	/**
	 * Raw trip objects from the last successful query. The array is replaced wholesale, never
	 * appended to.
	 */
	private JSONArray data;
	/**
	 * Set when a request's dialog opens and cleared when the user cancels it. The response
	 * handlers act only while it is true.
	 */
	private boolean progressShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stroke);

		sdate_date = (TextView) findViewById(R.id.sdate_date);
		sdate_year = (TextView) findViewById(R.id.sdate_year);
		edate_date = (TextView) findViewById(R.id.edate_date);
		edate_year = (TextView) findViewById(R.id.edate_year);
		stroke_empty = (TextView) findViewById(R.id.stroke_empty);
		listView = (ListView) findViewById(R.id.stroke_table);
		data = new JSONArray();
		// data is still empty here, so the list has no rows until the first response arrives.
		adapter = new TableStrokerAdapter(this, getData());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position >= 0 && position <= data.length()) {
					try {
						// 实例化Intent
						Intent intent = new Intent();
						// 设置Intent对象要启动的Activity
						intent.setClass(StrokeActivity.this,
								StrokeDetailActivity.class);
						// 获取子节点
						JSONObject item = data.getJSONObject(position);
						if (item != null) {
							Bundle bundle = new Bundle();
							// Only the trip's rowKey is passed on, under the key tid.
							bundle.putString("tid", item.getString("rowKey"));
							intent.putExtras(bundle);
							// 通过Intent对象启动另外一个Activity
							StrokeActivity.this.startActivity(intent);
						}
					} catch (JSONException e) {

					}
				}
			}
		});
		// The dates must be set before the first query, because queryData builds its range from
		// them.
		initDate();
		queryData();
	}

	@Override
    public void onResume(){
        super.onResume();
    }
	
	private void buildTableHeader() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View header = inflater.inflate(R.layout.table_center_header, null);
		listView.removeHeaderView(header);
		TextView header_left = (TextView) header
				.findViewById(R.id.table_header_left);
		TextView header_right = (TextView) header
				.findViewById(R.id.table_header_right);
		header_left.setText(R.string.date);
		header_right.setText(R.string.mileage);
		listView.addHeaderView(header);
	}

	private void buildTableFoot() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View footer = inflater.inflate(R.layout.table_center_foot, null);
		listView.removeFooterView(footer);
		TextView foot_left = (TextView) footer
				.findViewById(R.id.table_foot_left);
		foot_right = (TextView) footer.findViewById(R.id.table_foot_right);
		foot_left.setText(R.string.amileage);
		foot_right.setText("-");
		listView.addFooterView(footer);
	}

	/**
	 * Checks the range before querying. An end date before the start, or after the value of
	 * Timer.getNowDate, shows an alert instead of querying. Both checks compare the date strings
	 * lexicographically.
	 */
	public void search(View view) {
		new Timer();
		String sdate = getDate(sYear, sMonth, sDay);
		String edate = getDate(eYear, eMonth, eDay);
		if (edate.compareTo(sdate) < 0) {
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("结束日期不能小于开始日期")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		} else {
			if (Timer.getNowDate().compareTo(edate) < 0) {
				new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage("您所选日期内暂无数据，请重新选择")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			} else {
				queryData();
			}
		}
	}

	/**
	 * Joins a 1-based month into a dash-separated year-month-day string, zero-padding one-digit
	 * parts: month 5 and day 7 become 05 and 07. This padding keeps string comparison in date
	 * order for years with the same digit count.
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

	/**
	 * Calendar months are 0-based, hence month - 1. DAY_OF_WEEK runs from 1 for Sunday to 7 for
	 * Saturday, so 2 maps to Monday.
	 */
	private String getWeek(int year, int month, int day) {
		String weekStr = "";
		GregorianCalendar scurrentDate = new GregorianCalendar();
		scurrentDate.set(year, month - 1, day);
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

	/**
	 * Defaults to a seven-day range: the start is six days before today and the end is today, both
	 * inclusive.
	 */
	private void initDate() {
		Calendar scurrentDate = Calendar.getInstance();
		scurrentDate.add(Calendar.DATE, -6);
		sYear = scurrentDate.get(Calendar.YEAR);
		sMonth = scurrentDate.get(Calendar.MONTH) + 1;
		sDay = scurrentDate.get(Calendar.DAY_OF_MONTH);
		Calendar ecurrentDate = Calendar.getInstance();
		eYear = ecurrentDate.get(Calendar.YEAR);
		eMonth = ecurrentDate.get(Calendar.MONTH) + 1;
		eDay = ecurrentDate.get(Calendar.DAY_OF_MONTH);
		setupDateText();
	}

	/**
	 * Pads month and day to two digits, so month 3, day 9 shows as 03月09日. The year and weekday go
	 * in a separate view.
	 */
	private void setupDateText() {
		if (eMonth < 10) {
			if (eDay < 10) {
				edate_date.setText("0" + eMonth + "月" + "0" + eDay + "日");
			} else {
				edate_date.setText("0" + eMonth + "月" + eDay + "日");
			}
		} else {
			if (eDay < 10) {
				edate_date.setText(eMonth + "月" + "0" + eDay + "日");
			} else {
				edate_date.setText(eMonth + "月" + eDay + "日");
			}
		}
		edate_year.setText(eYear + "年  " + getWeek(eYear, eMonth, eDay));

		if (sMonth < 10) {
			if (sDay < 10) {
				sdate_date.setText("0" + sMonth + "月" + "0" + sDay + "日");
			} else {
				sdate_date.setText("0" + sMonth + "月" + sDay + "日");
			}
		} else {
			if (sDay < 10) {
				sdate_date.setText(sMonth + "月" + "0" + sDay + "日");
			} else {
				sdate_date.setText(sMonth + "月" + sDay + "日");
			}
		}
		sdate_year.setText(sYear + "年  " + getWeek(sYear, sMonth, sDay));
	}

	/**
	 * The picker uses 0-based months, so the stored month is lowered by one when the picker opens
	 * and raised by one when a date is set. Picking only updates the display; a new query waits
	 * for search.
	 */
	public void sdateAction(View view) {
		DatePickerDialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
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

	/**
	 * Uses the same month conversion as sdateAction, applied to the end date.
	 */
	public void edateAction(View view) {
		DatePickerDialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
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
	 * Flattens each trip into a row map under the short keys the adapter reads, with the row text
	 * joining date, start time and end time. A JSONException on any item stops the loop and
	 * returns only the rows built before it.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			for (int i = 0; i < data.length(); i++) {
				JSONObject item = data.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("riqi", item.getString("date") + " "
						+ item.getString("startTime") + "-"
						+ item.getString("endTime"));
				map.put("yh", item.getString("haoYouLiang"));
				map.put("avyh", item.getString("pingJunYouHao"));
				map.put("lc", item.getString("zongXingShiLiCheng"));
				map.put("avsd", item.getString("YunXingPingJunSuDu"));
				list.add(map);
			}
		} catch (JSONException e) {
		}
		return list;
	}

	private void queryData() {
		SharedPreferences sprefs = getSharedPreferences("System", MODE_PRIVATE);
		final String passport = sprefs.getString("passport", "");
		final String carId = sprefs.getString("carid", "");
		RequestParams params = new RequestParams();
		params.put("carId", carId);
		params.put("passport", passport);
		String sdate = getDate(sYear, sMonth, sDay);
		String edate = getDate(eYear, eMonth, eDay);
		// The range covers whole days, from the first second of the start date to the last second
		// of the end date.
		params.put("startTime", sdate + " 00:00:00");
		params.put("endTime", edate + " 23:59:59");
		client.get("http://app.vehicle.example/" + getInterfaceVersion()
				+ "/tripList", params,
				new JsonHttpResponseHandler() {
                    // Default message, kept when the request fails or the server returns a code
                    // other than 0 or 1.
                    String msg = "当前服务异常，请稍后再试 ^_^";
					boolean success = false;
					@Override
					public void onStart() {
						super.onStart();
						// Each request opens its own dialog and replaces whatever pd held before.
						progressShow = true;
						pd = new ProgressDialog(StrokeActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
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
						// 加载框被取消后不再处理结果
						if (progressShow) {
							try {
								int code = response.getInt("code");
								// Code 0 carries the trip array, and code 1 carries a server
								// message to show.
								if (code == 0) {
									data = response.getJSONArray("data");
									success = true;
								} else if (code == 1) {
									msg = response.getString("msg");
								}
							} catch (Exception e) {

							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// On failure this toast shows the current message, and onFinish then shows
						// it again in an alert because success is still false.
						if (progressShow) {
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(), msg,
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// The dialog is closed first, so the refreshed list or the alert below
						// appears without it.
						if (!isFinishing()) {
							pd.dismiss();
						}
						if (progressShow) {
							if (success) {
								// An empty result swaps the list for the empty-state text. The
								// adapter is still refilled, so it never keeps rows from an
								// earlier query.
								if (data.length() <= 0) {
									stroke_empty.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								} else {
									stroke_empty.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
								}
								adapter.clear();
								adapter.addAll(getData());
								adapter.notifyDataSetInvalidated();
								adapter.notifyDataSetChanged();
								listView.refreshDrawableState();
							}else{
                                if (!isFinishing()) {
                                    new AlertDialog.Builder(StrokeActivity.this).setTitle("提示")
                                            .setMessage(msg)
                                            .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).show();
                                }
                            }
						}
					}
				});
	}
}
