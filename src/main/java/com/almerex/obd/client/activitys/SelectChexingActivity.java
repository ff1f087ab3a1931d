/*
 * Lets the user pick a car type for the brand, factory and model passed in as int extras. onCreate
 * binds the list to carTypes through CarModelAdapter and requests the types only when carModelId
 * is positive; CarTypeCallback, CarTypeHandler and the item click listener all receive this
 * activity. Both submit and back end in finishSelection, which puts carTypeId and carTypeName on
 * the launching intent and returns it with RESULT_OK. Submit is refused with a toast until a type
 * id above zero has been set.
 */
package com.almerex.obd.client.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.almerex.obd.R;
import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.activitys.adapter.CarModelAdapter;
import com.almerex.obd.client.domain.CarModelItem;
import com.almerex.obd.client.http.HttpClient2;
import com.almerex.obd.client.http.RequestParams;
import com.almerex.obd.client.utils.LogUtil;
import com.almerex.obd.client.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectChexingActivity extends FragmentActivity {
	public static final int REQUEST_CODE = 100;
	final static String TAG = SelectChexingActivity.class.getSimpleName();
	private static final String FRAGMENT_TAG = "SelectChexingActivity.FRAMENT_TAG";
	private SharedPreferences prefs;

    /**
     * 0 means no type chosen yet; finishSelection refuses a submit while this is 0 or less.
     */
    int carTypeId = 0;
    String carTypeName = "";
    
    private TextView backButton;
    private TextView titleView;
    private TextView rightButton;
    
    private ListView carTypeListView;  
    private int brandId = 0;
    private int factoryId = 0;
    private int carModelId = 0;
    
	CarModelAdapter carTypeAdapter;
	List<CarModelItem> carTypes = new ArrayList<CarModelItem>();
	
    public Handler handler = new CarTypeHandler(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_select_chexing);
		prefs = getSharedPreferences("System", MODE_PRIVATE);
		backButton = (TextView)findViewById(R.id.titleftbtn);
		titleView = (TextView)findViewById(R.id.titleText);
		rightButton = (TextView)findViewById(R.id.titleRightbtn);
		
		backButton.setBackgroundResource(R.drawable.returnlast);
		backButton.setOnClickListener(new SelectChexingBackListener(this));
		titleView.setText("选择年款车型");
		
		// A missing extra defaults to 0, and a carModelId of 0 skips the network request entirely.
		brandId = getIntent().getIntExtra("brandId", 0);
		factoryId = getIntent().getIntExtra("factoryId", 0);
		carModelId = getIntent().getIntExtra("carModelId", 0);
		carTypeListView = (ListView) findViewById(R.id.pinPaiList);
		carTypeAdapter = new CarModelAdapter(this, carTypes);
		carTypeListView.setAdapter(carTypeAdapter);
		carTypeListView.setOnItemClickListener(new CarTypeItemClickListener(this));
		loadCarTypes();
	}
	
	private void loadCarTypes() {
		if(carModelId > 0) {
			RequestParams rParams = new RequestParams();
			// Every value goes out as a string, including the ints, which are joined with "".
			rParams.put("ps", "1024");
			rParams.put("dealerId", "100");
			rParams.put("brandId", brandId+"");
			rParams.put("factoryId", factoryId+"");
			rParams.put("modelId", carModelId+"");
			LogUtil.info(TAG, "brandId=" + brandId + "facotryId=" + factoryId+"carModelId=" + carModelId);
			HttpClient2.getInstance().get(ApiConfig.BASE_URL
							+ "dealer/V1/carTypeList"
							, rParams
							,new CarTypeCallback(this,this));
		} else {
			// Without a model the list is emptied and nothing is requested.
			this.carTypes.clear();
		}
		
	}
	
	public void submit(View v) {
		finishSelection(true);
	}
	
	public void returnLast(View v) {
		finishSelection(false);
	}
 
	final void finishSelection(boolean isSubmit) {
		LogUtil.info(TAG, "modelId=" + carModelId + "carTypeId=" + carTypeId);
		// Back passes false and so skips this check. Example: pressing back with nothing chosen
		// returns carTypeId 0 and an empty name, still with RESULT_OK.
		if(isSubmit && carTypeId <= 0) {
			ToastUtil.show(this, "请选择具体的车型", Toast.LENGTH_SHORT);
		} else {
			// The launching intent is reused as the result, so its brandId, factoryId and
			// carModelId extras travel back alongside the new ones.
			Intent result = getIntent();
			result.putExtra("carTypeId", carTypeId);
			result.putExtra("carTypeName", carTypeName);
			setResult(RESULT_OK, result);
			finish();
		}
	}
}
