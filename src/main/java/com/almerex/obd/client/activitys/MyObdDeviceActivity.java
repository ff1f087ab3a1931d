/*
 * Binds an OBD device number to the user's car. onCreate looks up the views and calls checkActive,
 * which posts the car id and passport to checkActive through the inherited client, with
 * CheckActiveCallback handling the reply. submitMyObdData rejects empty input. When editMode is 1
 * it asks for confirmation through ObdEditConfirmListener, and otherwise it calls bindObdNum
 * directly. bindObdNum posts the car id, passport and number and passes a prefs editor to
 * BindObdCallback.
 */
package com.almerex.obd.client.activitys;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.http.RequestParams;
import com.almerex.obd.client.utils.ToastUtil;
import com.almerex.obd.client.view.ConfirmDialog;

/**
 * 我的OBD设备
 */
public class MyObdDeviceActivity extends ActivitySupport {
	String tag = MyObdDeviceActivity.class.getSimpleName();
	private TextView leftButton, rightButton,titleText;
	EditText obdNumInput;
	TextView statusText,activeText;
	RelativeLayout activeLayout,activeLayoutAlt;
	/**
	 * Only the value 1 routes submission through the confirm dialog. Any other value binds at
	 * once.
	 */
	int editMode = 0;  //为1时提交前需确认修改OBD编号
	String currentObdNum = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myobd_device);
		
		rightButton = (TextView)findViewById(R.id.titleRightbtn);
		leftButton = (TextView)findViewById(R.id.titleftbtn);
		leftButton.setBackgroundResource(R.drawable.returnlast);
		titleText = (TextView)findViewById(R.id.titleText);
		titleText.setText("我的OBD");
		
		leftButton.setOnClickListener(new ObdBackListener(this));
		activeLayout = (RelativeLayout)findViewById(R.id.myobd_active_rl);
		obdNumInput = (EditText)findViewById(R.id.myobd_num);
		statusText = (TextView)findViewById(R.id.mydevice_status);
		
		activeText = (TextView)findViewById(R.id.myobd_active_showtxt);
		// This looks up the same id as activeLayout, so both fields refer to the same view.
		activeLayoutAlt = (RelativeLayout)findViewById(R.id.myobd_active_rl);
		
		checkActive();
	}
	
	/**
	 * 查询OBD激活状态
	 */
	private void checkActive(){
		SharedPreferences prefs = getSharedPreferences("System", MODE_PRIVATE);
		String carid = prefs.getString("carid", "");
		String passport = prefs.getString("passport", "");
		RequestParams params = new RequestParams();
		params.put("carId", carid);
		params.put("passport", passport);
		// client is not declared here and comes from ActivitySupport.
		client.post(ApiConfig.BASE_URL+((ObdApplication)getApplication()).getShortVersion()+"/checkActive", params, new CheckActiveCallback(this, this));
	}
	
	
	/**
	 * 用户手动绑定obd设备
	 */
	public void submitMyObdData(View v){
		String obdNum = obdNumInput.getText().toString();
		// TextUtils.isEmpty is true for null or "", so input of only spaces passes and is sent as
		// is.
		if(TextUtils.isEmpty(obdNum)){
			ToastUtil.show(this, "请填写OBD设备编号", Toast.LENGTH_SHORT);
			return;
		}else if(editMode == 1){
			ConfirmDialog dialog = new ConfirmDialog(this, "温馨提示", "确定修改OBD编号？");
			// The number is captured when the button is pressed, so edits made while the dialog is
			// open are not sent.
			dialog.setOnConfirmListener(new ObdEditConfirmListener(this, obdNum, dialog));
			dialog.show();
		}else{
			bindObdNum(obdNum);
		}
	}
	
	/**
	 * 绑定obd设备号
	 * @param obdNum
	 */
	final void bindObdNum(String obdNum){
		SharedPreferences prefs = getSharedPreferences("System", MODE_PRIVATE);
		String carid = prefs.getString("carid", "");
		String passport = prefs.getString("passport", "");
		RequestParams params = new RequestParams();
		params.put("carId", carid);
		params.put("passport", passport);
		params.put("obdNum", obdNum);
		// The editor is created here but nothing is written or committed. BindObdCallback receives
		// it to store any result.
		final SharedPreferences.Editor editor = prefs.edit();
		
		client.post(ApiConfig.BASE_URL+((ObdApplication)getApplication()).getShortVersion()+"/bindObdNum", params, new BindObdCallback(this, this, editor));
	}
	
	public void returnLast(View v){
		finish();
	}
}
