/*
 * Shows one month of daily fuel use as a bar chart, with total and average labels. onAttach must
 * run first, since it sets up the "System" preferences, the loading dialog and today's month and
 * day. When isUser is false, the chart is built from the bundled asset "xingChengTuBiaoData".
 * Otherwise the month is queried from the trip service, and HaoYouQueryCallback receives the
 * reply. After regist, DateChangeEvent posts on the EventBus choose another month and redraw the
 * page. onDestroy unregisters the fragment.
 */
package com.almerex.obd.client.activitys.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.domain.AssetFileReader;
import com.almerex.obd.client.domain.BarChart;
import com.almerex.obd.client.domain.DateChangeEvent;
import com.almerex.obd.client.domain.DateRangeListener;
import com.almerex.obd.client.http.HttpClient2;
import com.almerex.obd.client.http.RequestParams;
import com.almerex.obd.client.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HaoYouTotalFragment extends Fragment {
	RelativeLayout relativeLayout;
	private int flag;
	TextView mouthHao;
	TextView dayHao;
	/**
	 * Both label arrays have 32 entries, with blanks at index 0 and 31; LABLE_TEXT1 labels only
	 * every third day.
	 */
	public static String[] LABLE_TEXT = { "", "1", "2", "3", "4", "5", "6",
			"7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17",
			"18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28",
			"29", "30", "" };
	public static String[] LABLE_TEXT1 = { "", "", "", "3", "", "", "6", "",
			"", "9", "", "", "12", "", "", "15", "", "", "18", "", "", "21",
			"", "", "24", "", "", "27", "", "", "30","" };
	boolean isCurrent = true;
	private Context context;
	LoadingDialog dailog;
	private String time;
	private SharedPreferences sprefs;
	private SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM");
	String beforeMonth;
	SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	String nextMonth;
	BarChart barchart;
	DateRangeListener dateRangeListener;
	String ss;
	String chosenMonth;
	String todayText;
	String hao;
	int len;
	/**
	 * One slot per day: trip i fills index i, so an asset with more than 31 trips would overrun
	 * the array.
	 */
	double first[] = new double[31];
	List<String> options = new ArrayList<String>();

	/**
	 * The fragment receives DateChangeEvent only after this call.
	 */
	public void regist(DateRangeListener dateInterface) {
		dateRangeListener = dateInterface;
		EventBus.getDefault().register(this);
	}

	@Override
	public void onAttach(Context context) {
		this.context = context;
		dailog = new LoadingDialog(context);
		Date nowDate = new Date();
		todayText = fullDateFormat.format(nowDate);
		// From the yyyy-MM-dd text, ss takes the month digits between the two dashes and hao takes
		// the day digits after the last dash.
		ss = todayText.substring(todayText.indexOf("-") + 1, todayText.lastIndexOf("-"));
		hao = todayText.substring(todayText.lastIndexOf("-") + 1);
		sprefs = context.getSharedPreferences("System",
				Activity.MODE_PRIVATE);
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_hao_you_total, container,
				false);
		initView(view);
		// Without a logged-in user the asset demo data is drawn, and the dialog is closed 800 ms
		// later by dismiss.
		if(!sprefs.getBoolean("isUser", false)){
			dailog.show();
			getTuBiaoData();
			dismiss();
		}else{
			// flag comes from the last DateChangeEvent; a value of 1 redraws that event's date,
			// and any other value draws today's month.
			if (flag == 1) {
				queryMonth(time);
			} else {
				queryMonth(todayText);
			}
		}
		return view;
	}

	private void initView(View view) {
		relativeLayout = (RelativeLayout) view
				.findViewById(R.id.total_haoyou);
		mouthHao = (TextView) view.findViewById(R.id.totaL_haoyou_yue);
		dayHao = (TextView) view.findViewById(R.id.totaL_haoyou_day);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Under EventBus's onEventMainThread convention, this handler runs on the main thread, where
	 * touching views is allowed.
	 */
	public void onEventMainThread(DateChangeEvent event) {
		Date date = new Date();
		todayText = fullDateFormat.format(date);
		time = event.getTime();
		flag = event.getFlag();
		// chosenMonth is cut from the event's date, and clearing isCurrent switches the chart title
		// from ss to chosenMonth.
		chosenMonth = time.substring(time.indexOf("-") + 1, time.lastIndexOf("-"));
		isCurrent = false;
		// Before onCreateView (and attach) the page has no layout yet; onCreateView then builds
		// it for the month kept above.
		if (relativeLayout == null) {
			return;
		}
		if(!sprefs.getBoolean("isUser", false)){
			getTuBiaoData();
		}else{
			queryMonth(time);
		}
		
	}

	private void queryMonth(final String date) {
		// Missing credentials fall back to empty strings, which are sent as they are.
		String passport = sprefs.getString("passport", "");
		String carId = sprefs.getString("carid", "");
		RequestParams params = new RequestParams();
		params.put("carId", carId);
		params.put("passport", passport);
		params.put("mDate", ""+date);
		// The URL joins the base address, the app's short version and the endpoint; the callback
		// also gets date so it knows which month it is handling.
		HttpClient2.getInstance().request(ApiConfig.BASE_URL+((ObdApplication)getActivity().getApplication()).getShortVersion()
				+ "/tripListForMonthWith4j", params,
				new HaoYouQueryCallback(this, context, date));
	}

	private void getTuBiaoData() {
		String file = AssetFileReader.read(context,
				"xingChengTuBiaoData");
		JSONObject object;
		try {
			object = new JSONObject(file);
			JSONObject object1 = object.getJSONObject("data");
			String pingJunYouHao = object1.getString("pingJunYouHao");
			String zongYouHao = object1.getString("zongYouHao");
			JSONArray trips = object1.getJSONArray("trips");
			for (int i = 0; i < trips.length(); i++) {
				Double youhao = Double.parseDouble(trips.getJSONObject(i)
						.getString("youhao"));
				first[i] = youhao;
			}
			// The old chart is removed first, so only one chart view is in the layout.
			relativeLayout.removeAllViews();
			options.clear();
			// One label more than trips: for example, 30 trips take LABLE_TEXT1[0] through [30],
			// which are 31 labels.
			for(int i=0;i<trips.length()+1;i++){
				options.add(LABLE_TEXT1[i]);
			}
			BarChart barChart= new BarChart(getContext(),getActivity());
			// isCurrent stays true until a DateChangeEvent arrives, so the title shows either
			// today's month or the chosen one.
			if (isCurrent) {
				barChart.initData(first, null, null,null, options, ss + "月 日耗油量统计柱图", 3);
			} else {
				barChart.initData(first, null, null, null, options, chosenMonth + "月 日耗油量统计柱图", 3);
			}
				
			
			relativeLayout.addView(barChart.createChartView("日耗油量(升)", 5.0, trips.length()));
			mouthHao.setText(zongYouHao+" L");
			dayHao.setText(pingJunYouHao+" L");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void dismiss() {
		// The Handler binds to the calling thread's looper; it is called from onCreateView, so
		// DismissRunnable runs on the main thread.
		Handler handler = new Handler();
		handler.postDelayed(new DismissRunnable(this), 800);
	}
}
