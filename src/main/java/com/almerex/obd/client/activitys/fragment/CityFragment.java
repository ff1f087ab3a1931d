/*
 * Lists traffic-violation query cities in a ListView, from a cached JSON map or from a form POST
 * to a remote city service. onStart looks in the private "city" preferences under "mapCitys". A
 * cached value is parsed on the UI thread; without one, CityLoadRunnable starts on a new thread.
 * queryData stores the service's result object under that same key, so the next start skips the
 * network. Both paths end in getProvinces, which refills the allCitys list that the adapter holds
 * and notifies it. onCreateView must already have run, because getProvinces uses cityAdapter.
 */
package com.almerex.obd.client.activitys.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.almerex.obd.R;
import com.almerex.obd.client.activitys.adapter.CityListAdapter;
import com.almerex.obd.client.domain.City;
import com.almerex.obd.client.utils.LogUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONTokener;

public class CityFragment extends BaseFragment {
	private View view;
	private String TAG = CityFragment.class.getSimpleName();
	private CityListAdapter cityAdapter;
	private ListView cityListView;
	private String cityStr;
	private ArrayList<City> allCitys = new ArrayList<City>();// 城市
	private SharedPreferences sprefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<City> citys = JSONObject.parseArray(cityStr, City.class);
		// The parsed list is used only when it holds at least two cities; a null or single-city
		// result leaves allCitys empty.
		if (citys != null && citys.size() > 1) {
			allCitys.addAll(citys);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent, the layout params of the XML root are not applied and container is
		// ignored.
		view = inflater.inflate(R.layout.fragment_violation, null);
		cityListView = (ListView) view.findViewById(R.id.cityListView);
		// The adapter is handed allCitys itself, so later clears and adds in getProvinces show up
		// after notifyDataSetChanged.
		cityAdapter = new CityListAdapter(getActivity(), allCitys);
		cityListView.setAdapter(cityAdapter);
		cityListView.setOnItemClickListener(new CityItemClickListener(this));
		// The lookup returns the same ListView, so the click listener stays set; the field now
		// holds this second adapter, the one getProvinces notifies.
		cityListView = (ListView) view.findViewById(R.id.cityListView);
		cityAdapter = new CityListAdapter(getActivity(), allCitys);
		cityListView.setAdapter(cityAdapter);
		LogUtil.log(TAG, "fragment_violation===add");
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		sprefs = getActivity().getSharedPreferences("city", Activity.MODE_PRIVATE);
		String mapStr = sprefs.getString("mapCitys", null);
		// Only a missing cache starts the background load; any stored value is parsed directly and
		// is not refreshed here.
		if (mapStr == null) {
			new Thread(new CityLoadRunnable(this)).start();
		}
		else
		{
			LogUtil.log(TAG, "mapStr!=null=="+mapStr);
			
			// The cached text is the "result" object of an earlier response, so it has the
			// key-to-city shape getProvinces expects.
			JSONObject jsonObject=JSONObject.parseObject(mapStr);
			getProvinces(jsonObject);
		}
	}

	/**
	 * Blocking call, started from onStart through CityLoadRunnable. It posts form parameters,
	 * reads the whole body and, on success, caches the cities and lists them on the UI thread.
	 */
	public void queryData() {

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("province", ""));
		params.add(new BasicNameValuePair("dtype", ""));
		params.add(new BasicNameValuePair("format", ""));
		params.add(new BasicNameValuePair("callback", ""));
		params.add(new BasicNameValuePair("key", "YOUR_API_KEY"));// 请求中的key
		HttpEntity httpEntity = null;
		InputStream is = null;
		LogUtil.log(TAG, "queryData===");
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost("http://v.juhe.cn/wz/citys");
			httpPost.setEntity(new UrlEncodedFormEntity(params,
					"utf-8"));
			// A blocking network call; Android rejects it on the main thread, which is why it runs
			// on the loader thread.
			HttpResponse httpResponse = httpClient.execute(httpPost);
			httpEntity = httpResponse.getEntity();
			is = httpEntity.getContent();
			// The platform default charset is used, and lines are joined without separators, which
			// leaves JSON text intact.
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			String result = sb.toString();
			LogUtil.log(TAG, "result==="+result);
			JSONTokener jsonParser = new JSONTokener(result);
			JSONObject  jsonObject=JSONObject.parseObject(result);
			// An error_code of 0 marks success; any other code is only logged and the list stays
			// as it was.
			int error_code=jsonObject.getIntValue("error_code");
			if (error_code==0) {
				String mapObj = jsonObject.get("result").toString();
				LogUtil.log(TAG, "mapObj==" + mapObj);
				// The fragment must still be attached here; getActivity() is used both for the
				// preferences and for posting to the UI thread.
				sprefs = getActivity().getSharedPreferences("city", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = sprefs.edit();
				editor.putString("mapCitys", mapObj);
				// commit writes synchronously, which is acceptable because this runs off the main
				// thread.
				editor.commit();
				final JSONObject cityMap = jsonObject.getJSONObject("result");
				// The list the adapter shows is changed on the UI thread only.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getProvinces(cityMap);
						cityAdapter.notifyDataSetChanged();
					}
				});
			} else {
				LogUtil.log(TAG, jsonObject.get("error_code") + ":"
						+ jsonObject.get("reason"));
			}

		} catch (Exception e) {

			// Network, parse and attachment failures all end here and are only printed.
			e.printStackTrace();
		} finally {
			try {
				// If the request failed before the entity was read, is is still null; the
				// resulting exception is caught and printed.
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each value of the result object is the JSON of one City; keys are only logged. The list is
	 * refilled, so a later start lists each city once. Returns the same allCitys list the adapter
	 * shows.
	 */
	private ArrayList<City> getProvinces(Object object) {
		// Both callers pass a fastjson JSONObject, so the cast holds for them.
		JSONObject obj=(JSONObject) object;
		Set<String> keys = obj.keySet();
		allCitys.clear();
		for (String key : keys) {
			Object value = obj.get(key);
			LogUtil.log(TAG, "key=="+key+"  ::::  value="+value.toString());
			// Each value is serialized again and mapped onto City; for example, a result with two
			// keys yields two cities, in key-set order.
			City city=JSONObject.parseObject(value.toString(), City.class);
			allCitys.add(city);

		}
		cityAdapter.notifyDataSetChanged();
		return allCitys;

	}

}
