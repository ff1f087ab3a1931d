/*
 * Shows the violation-query form for the current vehicle. The plate, engine number and frame
 * number are read from the "System" preferences, and the city comes from a JSON map cached in the
 * "city" preferences, or is loaded on a background thread when that cache is empty. The back, city
 * and query clicks go to listener classes that are given this activity. queryViolations posts the
 * city code, both numbers and the stored passport to the versioned "/violation" endpoint, and
 * QueryCallback handles the reply. onActivityResult replaces selectedCity with the city returned
 * by CityActivity.
 */
package com.almerex.obd.client.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.domain.City;
import com.almerex.obd.client.domain.WeiZhangInfor;
import com.almerex.obd.client.http.HttpClient2;
import com.almerex.obd.client.http.RequestParams;
import com.almerex.obd.client.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 违章查询
 */
public class ViolationActivity extends ActivitySupport {

	/**
	 * Tag passed to every LogUtil call in this class.
	 */
	String logTag = ViolationActivity.class.getSimpleName();
	
	private TextView backButton;
	private TextView titleText;

	private LinearLayout vinLayout;
	private LinearLayout engineLayout;
	private LinearLayout cityLayout;
	private TextView cityText;
	private TextView licenseText;
	private Button queryButton;

	EditText vinInput;
	EditText engineNoInput;

	SharedPreferences prefs;

	List<WeiZhangInfor> violations = new ArrayList<>();
	/**
	 * Stays null until showCityFromJson finds a city or onActivityResult returns one, and cityText
	 * is only updated when it is non-null.
	 */
	City selectedCity = null;

	String engineNum;
	String classNo;
	/**
	 * Only a default, because onCreate overwrites it from the "System" preferences.
	 */
	String cityCode = "BJ";

	Handler handler = new ViolationActivityHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_violation);

		backButton = (TextView) findViewById(R.id.titleftbtn);
		backButton.setBackgroundResource(R.drawable.returnlast);
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText("违章查询");
		backButton.setOnClickListener(new ViolationBackListener(this));

		vinLayout = (LinearLayout) findViewById(R.id.vinView);
		cityText = (TextView) findViewById(R.id.city);
		engineLayout = (LinearLayout) findViewById(R.id.engineView);

		cityLayout = (LinearLayout) findViewById(R.id.cityText);
		licenseText = (TextView) findViewById(R.id.licence);
		vinInput = (EditText) findViewById(R.id.vin);
		engineNoInput = (EditText) findViewById(R.id.engineNo);
		queryButton = (Button) findViewById(R.id.demand);

		// 当前车辆信息
		prefs = getSharedPreferences("System", MODE_PRIVATE);
		// Falls back to "未知" when no plate has been stored.
		licenseText.setText(prefs.getString("licenseNum", "未知"));
		cityCode = prefs.getString("cityCode", "BJ");
		engineNum = prefs.getString("engineNum", "");
		classNo = prefs.getString("classNo", "");
		// The frame-number field is prefilled from classNo and the engine field from engineNum,
		// and each is empty when nothing is stored.
		vinInput.setText(classNo);
		engineNoInput.setText(engineNum);

		SharedPreferences cityPrefs = this.getSharedPreferences("city",
				MODE_PRIVATE);
		// An empty string means no city map has been cached yet.
		String provincesJson = cityPrefs.getString("mapCitys", "");
		
		LogUtil.log(logTag, "provincesJson=" + provincesJson);
		
		//为空则先去获取
		if(TextUtils.isEmpty(provincesJson)){
			loadCityList();
		}
		else{
			//否则直接显示
			showCityFromJson(provincesJson);
		}

		cityLayout.setOnClickListener(new CityClickListener(this));

		// 开始查询违章信息
		queryButton.setOnClickListener(new QueryClickListener(this));

	}

	/**
	 * Parses the cached province map and shows the first city of one province. A parse exception
	 * is only printed, and provinceMap then stays null.
	 */
	final void showCityFromJson(String cityJson){
		JSONObject provinceMap = null;
		// 解析城市列表
		try {
			provinceMap = JSON.parseObject(cityJson);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The "BJ" entry is read whatever cityCode holds. Its "citys" value is a JSON array string
		// that is parsed into City objects.
		String cityStrs = provinceMap.getJSONObject("BJ").getString("citys");
		LogUtil.log(logTag, "cityStr=" + cityStrs);
		List<City> cities = JSONArray.parseArray(cityStrs, City.class);
		// A null or empty list leaves selectedCity and cityText as they were.
		if (cities != null && cities.size() > 0) {
			selectedCity = cities.get(0);
		}
		if (selectedCity != null) {
			cityText.setText(selectedCity.getCity_name());
		}
	}
	
	/**
	 * 城市列表为空，在后台线程中加载城市
	 */
	private void loadCityList() {
		// The task runs on a plain new thread, so onCreate does not wait for the download.
		new Thread(new CityLoadTask(this)).start();
	}

	/**
	 * 查询违章详细信息
	 */
	public void queryViolations(String cityCode, String engineNo, String classNo) {
		
		// A local instance that shadows the field and is read only for the passport.
		SharedPreferences prefs = getSharedPreferences("System", MODE_PRIVATE);
		
		LogUtil.log(logTag, "cityCode=" + cityCode + ",engineNo=" + engineNo + ",classNo=" + classNo);
		RequestParams params = new RequestParams();
		params.put("cityCode", cityCode);
		params.put("engineNo", engineNo);
		params.put("classNo", classNo);
		// An empty passport is sent when none is stored.
		params.put("passport", prefs.getString("passport", ""));
		// The URL is BASE_URL, then the application's short version, then "/violation". The
		// callback receives this activity in both of its arguments.
		HttpClient2.getInstance().request(ApiConfig.BASE_URL + ((ObdApplication) getApplication()).getShortVersion() + "/violation", params,
				new QueryCallback(this, this));
	}

	public void returnLast(View v) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancel, keeps the current city. On OK the
		// data is expected to carry a City under SELECT_CITY_KEY.
		if (RESULT_OK == resultCode) {
			selectedCity = data.getParcelableExtra(CityActivity.SELECT_CITY_KEY);
			LogUtil.log(logTag, "ViolationActivity==" + selectedCity.toString());
			cityText.setText(selectedCity.getCity_name());

			// After a city is picked, the hints ask for the full engine and frame numbers.
			engineNoInput.setHint("请输入完整发动机号");
			vinInput.setHint("请输入完整车架号");
		}
	}
	
	
}
