/*
 * Edits the user's car: type, licence plate, current and initial mileage, and last service date.
 * onCreate fetches the saved values from carInfo into the form and into the brand, factory, model
 * and type id fields. selectCarType opens SelectPinpaiActivity, and onActivityResult replaces
 * those ids. submit checks the form, posts everything to updateCarInfo, saves hasCarType and
 * licenseNum to preferences, starts addPoints and closes the screen.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.http.HttpClient2;
import com.almerex.obd.client.http.JsonHttpResponseHandler;
import com.almerex.obd.client.http.RequestParams;
import com.almerex.obd.client.utils.LogUtil;
import com.almerex.obd.client.utils.ToastUtil;
import com.almerex.obd.client.view.DatePickerDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCarTypeActivity extends ActivitySupport {

    static final String TAG = UpdateCarTypeActivity.class.getSimpleName();
    
    private TextView leftButton,rightButton,titleText;//头部
    private SharedPreferences preferences;
    
    TextView carTypeText;
    EditText licenseEdit,currentMileEdit,lastMileEdit;
    TextView lastDateText;
    
    /**
     * These ids come from carInfo or from the picker and are sent unchanged by submit; only
     * carTypeId is checked.
     */
    private int brandId = 0, factoryId = 0, modelId = 0;
    int carTypeId = 0;
    private String carTypeName = "";
    
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_update_cartype);
        preferences=getSharedPreferences("System", Context.MODE_PRIVATE); 
        this.leftButton = (TextView) this.findViewById(R.id.titleftbtn);
		this.titleText = (TextView) this.findViewById(R.id.titleText);
		this.rightButton = (TextView) this.findViewById(R.id.titleRightbtn);
		this.titleText.setText("设置车型信息");
		this.rightButton.setText("提交");
		this.rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				submit(v);
				
			}
		});
		this.leftButton.setBackgroundResource(R.drawable.returnlast);
		this.leftButton.setOnClickListener(new OnClickListener() {//返回
			public void onClick(View v) {
				
				finish();
			}
		});
        carTypeText = (TextView) findViewById(R.id.utc_form_cartype);
        licenseEdit = (EditText) findViewById(R.id.utc_form_licence);
        currentMileEdit = (EditText) findViewById(R.id.utc_form_curMile);
        lastMileEdit = (EditText) findViewById(R.id.utc_form_lastMile);
        lastDateText = (TextView) findViewById(R.id.utc_form_lastDate);
        
        loadCarInfo();
        
    }
    
    public void submit(View view) {
        // carTypeId stays 0 until carInfo or the picker has set it, so submitting before either
        // gives a toast.
        if (carTypeId <= 0) {
            ToastUtil.show(this, "请选择品牌车型", Toast.LENGTH_SHORT);
            return;
        }
        
        String license = licenseEdit.getText().toString().trim();
        if (TextUtils.isEmpty(license)) {
			ToastUtil.show(this, "请输入车牌号", Toast.LENGTH_SHORT);
			return;
		}
        
        String currentMile = currentMileEdit.getText().toString().trim();
        if (TextUtils.isEmpty(currentMile)) {
			ToastUtil.show(this, "请输入车辆行驶里程", Toast.LENGTH_SHORT);
			return;
		}

        // The initial mileage and the date are not checked and may be sent empty.
        String initialMile = lastMileEdit.getText().toString().trim();

        String lastDate = lastDateText.getText().toString().trim();
        
        RequestParams arg = new RequestParams();
        arg.put("carId", preferences.getString("carid", ""));
        arg.put("passport", preferences.getString("passport", ""));
        arg.put("brandId", ""+brandId);
        arg.put("factoryId", ""+factoryId);
        arg.put("modelId", ""+modelId);
        arg.put("carTypeId", ""+carTypeId);
        arg.put("licenseNum", license);
        arg.put("lastMainteranceTime",lastDate);
        arg.put("initMile", initialMile);
        arg.put("curMile", currentMile);
        
        HttpClient2.getInstance().post(ApiConfig.BASE_URL + ((ObdApplication) getApplication()).getShortVersion() + "/updateCarInfo", arg, new JsonHttpResponseHandler(this) {

            @SuppressWarnings("serial")
            @Override
            public void onSuccess(int arg0, Header[] arg1, JSONObject response) {
                
            	// Success is judged by a "data" object in the reply. Without one, the server's
            	// "msg" is shown and the screen stays open.
            	JSONObject saved = response.optJSONObject("data");
            	if (saved == null) {
            		ToastUtil.show(UpdateCarTypeActivity.this, response.optString("msg"), Toast.LENGTH_SHORT);
            		return;
            	}
            	// license is the local from submit; the anonymous class may read it because it is
            	// never reassigned.
            	preferences.edit().putInt("hasCarType", saved.optInt("hasCarType")).putString("licenseNum", license).commit();
            	ToastUtil.show(UpdateCarTypeActivity.this, "车型信息更新成功", Toast.LENGTH_SHORT);
            	// addPoints only starts a request, and its empty onSuccess means its outcome
            	// changes nothing once the screen has closed.
            	addPoints();
            	UpdateCarTypeActivity.this.finish();
            }

        });
        
       
        
    }
    
    final void addPoints() {
        RequestParams arg = new RequestParams();
        arg.put("carId", preferences.getString("carid", ""));
        arg.put("passport", preferences.getString("passport", ""));
        arg.put("type", "4");
        
        client.post(ApiConfig.BASE_URL + ((ObdApplication) getApplication()).getShortVersion() + "/addOtherJifen", arg, new JsonHttpResponseHandler(this, false) {

			@Override
			public void onSuccess(int arg0, Header[] arg1, JSONObject response) {
				
			}
        	
        });
    }
    
    
    /**
     * Fills the form from carInfo. The ids arrive as strings and are parsed to ints.
     */
    private void loadCarInfo() {
        RequestParams arg = new RequestParams();
        arg.put("carId", preferences.getString("carid", ""));
        arg.put("passport", preferences.getString("passport", ""));
        
        HttpClient2.getInstance().post(ApiConfig.BASE_HTTPS_URL + ((ObdApplication) getApplication()).getShortVersion() + "/carInfo", arg, new JsonHttpResponseHandler(this) {

            @Override
            public void onSuccess(int arg0, Header[] arg1, JSONObject response) {
                JSONObject carInfo;
                try {
                    if (response.get("data") != null) {
                        carInfo = response.getJSONObject("data");
                        
                        // Fields are read in order, and getString throws JSONException on a
                        // missing key. If "aMid" is missing, brandId and factoryId are already set
                        // while modelId, carTypeId and the form keep their old values.
                        brandId = Integer.parseInt(carInfo.getString("aBid"));
                        factoryId = Integer.parseInt(carInfo.getString("aFid"));
                        modelId = Integer.parseInt(carInfo.getString("aMid"));
                        carTypeId = Integer.parseInt(carInfo.getString("aTid"));
                        carTypeName = carInfo.getString("aTname");
                        
                        carTypeText.setText(carTypeName);
						licenseEdit.setText(carInfo.getString("al"));
                        // The plate is cached in preferences on load as well as after a successful
                        // submit.
                        preferences.edit().putString("licenseNum", carInfo.getString("al")).commit();
                        // Only the current mileage uses optString, so a missing "acur" leaves an
                        // empty field instead of ending the fill.
                        currentMileEdit.setText(carInfo.optString("acur"));
                        lastMileEdit.setText(carInfo.getString("afirst"));
                        lastDateText.setText(carInfo.getString("adate"));
                    } else {
                        LogUtil.debug(TAG, "loadCarInfo==no result");
                    }
                } catch (JSONException e) {

                }
            }
        });
    }

    /**
     * 选择品牌车系
     * @param view
     */
    public void selectCarType(View view) {
        Intent intent = new Intent(this, SelectPinpaiActivity.class);
        // Request code 31 is what onActivityResult matches.
        startActivityForResult(intent, 31);
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	LogUtil.debug(TAG, "requestCode="+requestCode+",resultCode="+resultCode);
		// SelectPinpaiActivity's returnLast also answers RESULT_OK, so ids of 0 can overwrite the
		// loaded ones, and submit then refuses. Its title back button finishes without a result,
		// and the old ids stay.
		if (requestCode == 31 && resultCode == RESULT_OK) {
			brandId = data.getIntExtra("brandId", 0);
			factoryId = data.getIntExtra("factoryId", 0);
			modelId = data.getIntExtra("carModelId", 0);
			carTypeId = data.getIntExtra("carTypeId", 0);
			carTypeName = data.getStringExtra("carTypeName");
			
			Log.d(TAG, "activityResult="+String.format("carTypeName=%s,brandId=%d,factoryId=%d,modelId=%d,carTypeId=%d", 
					carTypeName, brandId,factoryId,modelId,carTypeId));
			
			// An empty name keeps the old label even though the ids above were replaced.
			if (!TextUtils.isEmpty(carTypeName)) {
				carTypeText.setText(carTypeName);
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * 选择日期
     * @param view
     */
	public void lastDateClick(View view) {
		DatePickerDialog dialog = new DatePickerDialog(this);
        dialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            
            @Override
            public void onDateSet(DatePickerDialog dialog) {
                
                // Year, month and day are zero-padded to four, two and two digits, and the
                // dialog's values are used as they are.
                lastDateText.setText(String.format("%04d-%02d-%02d", dialog.getYear(), dialog.getMonth(), dialog.getDayOfMonth()));
            }
            
        });
        dialog.show();
	}
    
    public void returnLast(View view) {
        UpdateCarTypeActivity.this.finish();
    }
    
}
