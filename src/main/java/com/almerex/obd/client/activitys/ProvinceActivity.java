package com.almerex.obd.client.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.activitys.adapter.ProvinceAdapter;
import com.almerex.obd.client.domain.City;
import com.almerex.obd.client.domain.Province;
import com.almerex.obd.client.utils.LogUtil;

import java.util.ArrayList;

/**
 * Lists provinces stored as JSON under "mapCitys" in the "city" preferences. A City chosen in
 * CityActivity is passed back to this screen's caller.
 */
public class ProvinceActivity extends ActivitySupport {

	private TextView backButton;
	
	private ListView cityListView;
	ProvinceAdapter provinceAdapter;
	
	SharedPreferences prefs;
	
	final String tag=ProvinceActivity.class.getSimpleName();
	ArrayList<Province> provinces=new ArrayList<Province>();
	
	/**
	 * This handler is created on the main thread, so the parsed provinces join the adapter's list
	 * and the adapter refreshes there after the background load.
	 */
	Handler handler=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			provinces.addAll((ArrayList<Province>) msg.obj);
			provinceAdapter.notifyDataSetChanged();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_violation);
		
		backButton=(TextView) findViewById(R.id.titleftbtn);
		backButton.setBackgroundResource(R.drawable.returnlast);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		cityListView=(ListView) findViewById(R.id.cityListView);
		provinceAdapter=new ProvinceAdapter(ProvinceActivity.this, provinces);
		cityListView.setAdapter(provinceAdapter);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				startActivityForResult(new Intent(ProvinceActivity.this, CityActivity.class)
						.putExtra("cityStr", provinces.get(position).getCitys()), 1);
			}
		});
		
		prefs=getSharedPreferences("city", MODE_PRIVATE);
		loadProvinces();
	}
	
	/**
	 * Reading and parsing happen on a worker thread. The list change and the refresh go through handler.
	 */
	private void loadProvinces()
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
			
				handler.sendMessage(handler.obtainMessage(0, parseProvinces(prefs.getString("mapCitys", null))));
				} catch (Exception e) {
					// missing or malformed data leaves the list empty
				}
			}
		}).start();
	}
	
	/**
	 * Each top-level value becomes one Province of a new list, which the handler adds to the list the
	 * adapter holds. Keys are only logged.
	 */
	final ArrayList<Province> parseProvinces(String response)
	{
		ArrayList<Province> provinces=new ArrayList<Province>();
		JSONObject jsonObject = JSONObject.parseObject(response);
		for(String key:jsonObject.keySet())
		{
		
			LogUtil.debug(tag,"key=="+key+"  ::::  value="+jsonObject.get(key).toString());
			Province province=JSONObject.parseObject(jsonObject.get(key).toString(), Province.class);
			provinces.add(province);
			
		}
		return provinces;
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK forwards the City, unchanged, under SELECT_CITY_KEY and closes this
		// screen. Any other result keeps the list open.
		if(RESULT_OK== resultCode)
		{
			City city=data.getParcelableExtra(CityActivity.SELECT_CITY_KEY);
			
			LogUtil.debug(tag, "city=="+city.toString());
			Intent intent=new Intent();
			intent.putExtra(CityActivity.SELECT_CITY_KEY, city);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	public void returnLast(View view) {
		finish();
	}
}
