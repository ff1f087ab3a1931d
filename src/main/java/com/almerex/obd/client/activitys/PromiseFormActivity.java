/*
 * Collects a new maintenance booking: the type comes from two radio buttons, the date and time
 * from picker dialogs, and the phone number and note from text fields. Picked values are kept in
 * the year-to-minute fields, and setupDateTimeText writes them to two TextViews. submit reads the
 * displayed text back, checks it in a fixed order and shows the first failing rule in a dialog.
 * Only when every check passes does submitPromise post the booking, using ids from
 * SharedPreferences and the dealerId extra; the success dialog then closes the activity.
 */
package com.almerex.obd.client.activitys;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.http.JsonHttpResponseHandler;
import com.almerex.obd.client.http.RequestParams;
import com.almerex.obd.client.utils.Timer;

import java.util.Calendar;

import org.json.JSONObject;

public class PromiseFormActivity extends ActivitySupport {
	/**
	 * These fields hold a 1-based month (1 to 12), unlike Calendar and DatePicker, which count
	 * months from 0.
	 */
	private int year = 0;
	private int month = 0;
	private int day = 0;
	private int hour = 0;
	private int minute = 0;
	private TextView promise_form_date;
	private TextView promise_form_time;
	private EditText promise_form_edittel;
	private EditText promise_form_edittext;
	private RadioGroup group;
	private RadioButton by;
	private RadioButton wx;
	/**
	 * Each flag is set once the user has picked a date or a time. Until then, the matching picker
	 * opens at the current date or time and the matching TextView is left unchanged.
	 */
	private boolean dates;
	private boolean times;
	// cleared when the user cancels the progress dialog
	private boolean progressShow;
	/**
	 * Booking type sent to the server: "1" for the by button, "2" for wx, and "" while neither is
	 * checked, which submit rejects.
	 */
	private String type="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promise_form);
		
		promise_form_date=(TextView)findViewById(R.id.promise_form_date);
		promise_form_time=(TextView)findViewById(R.id.promise_form_time);
		promise_form_edittel=(EditText)findViewById(R.id.promise_form_edittel);
		promise_form_edittext=(EditText)findViewById(R.id.promise_form_edittext);
		group=(RadioGroup)findViewById(R.id.promise_form_type_rdg);
		by=(RadioButton)findViewById(R.id.promise_form_type_by);
		wx=(RadioButton)findViewById(R.id.promise_form_type_wx);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			public void onCheckedChanged(RadioGroup g, int checkedId){
				if(checkedId==by.getId()){
					type="1";
				}
				else if(checkedId==wx.getId()){
					type="2";
				}
				else{
					type="";
				}
			}
		});
		
		SharedPreferences sprefs = getSharedPreferences("System", MODE_PRIVATE);
		// Pre-fills the phone field with the number stored under "phonenum", or an empty string if
		// none is stored.
		promise_form_edittel.setText(sprefs.getString("phonenum", ""));
		
		dates=false;
		times=false;
		// Hides the soft keyboard only when a view already has focus, since getCurrentFocus() can
		// return null.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(getCurrentFocus() != null){
              imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
	}

	/**
	 * Zero-pads single-digit parts so each field has a fixed width; for example, month 3 and day 7
	 * become "03" and "07", and 9:05 becomes "09:05". The fixed widths matter because submit
	 * compares the combined text with the current time as a string.
	 */
	private void setupDateTimeText(){
		if(dates){
			String years=year+"";
			String months=month+"";
			String days=day+"";
			if(months.length()==1){
				months="0"+months;
			}
			if(days.length()==1){
				days="0"+days;
			}
			promise_form_date.setText(years+"-"+months+"-"+days);
		}
		String hours=hour+"";
		String minutes=minute+"";
		if(times){
			if(hours.length()==1){
				hours="0"+hours;
			}
			if(minutes.length()==1){
				minutes="0"+minutes;
			}
			promise_form_time.setText(hours+":"+minutes);
		}
	}
	public void dateAction(View view){
		if(!dates){
			Calendar currentDate=Calendar.getInstance();
			year=currentDate.get(Calendar.YEAR);
			// Converts Calendar's 0-based month to the 1-based field; the dialog below receives
			// month-1 to convert it back.
			month=currentDate.get(Calendar.MONTH)+1;
			day=currentDate.get(Calendar.DAY_OF_MONTH);
		}
		DatePickerDialog dialog=new DatePickerDialog(
				PromiseFormActivity.this, new DatePickerDialog.OnDateSetListener(){
					public void onDateSet(DatePicker view,int years,int monthOfYear,int dayOfMonth){
						// monthOfYear is 0-based, so March arrives as 2 and is stored as 3.
						year=years;month=monthOfYear+1;day=dayOfMonth;dates=true;
						setupDateTimeText();
					}
		}
				,year,month-1,day);
		dialog.show();
	}
	public void timeAction(View view){
		if(!times){
			Calendar currentDate=Calendar.getInstance();
			hour=currentDate.get(Calendar.HOUR_OF_DAY);
			minute=currentDate.get(Calendar.MINUTE);
		}
		TimePickerDialog dialog= new TimePickerDialog(
				PromiseFormActivity.this,new TimePickerDialog.OnTimeSetListener(){
					public void onTimeSet(TimePicker view,int hourOfDay,int minutes){
						hour=hourOfDay;minute=minutes;times=true;
						setupDateTimeText();
					}
		}
				,hour,minute,true);
		dialog.show();
	}

	public void submit(View view){
		String tel=promise_form_edittel.getText().toString();
		
		Timer t=new Timer();
		// Joins the displayed date and time and appends seconds, so a time text of "09:05" ends as
		// "09:05:00".
		String dateTime=promise_form_date.getText()+" "+promise_form_time.getText()+":00";
		if(type.equals("")){
			new AlertDialog.Builder(this)
					.setTitle("预约失败")
					.setMessage("请选择预约类型！")
					.setPositiveButton(
							"确定",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}
		else if(promise_form_date.getText().equals("")){
			new AlertDialog.Builder(this)
					.setTitle("预约失败")
					.setMessage("请选择到店日期！")
					.setPositiveButton(
							"确定",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}
		else if(promise_form_time.getText().equals("")){
			new AlertDialog.Builder(this)
					.setTitle("预约失败")
					.setMessage("请选择到店时间！")
					.setPositiveButton(
							"确定",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}
		else if(dateTime.compareTo(Timer.getNowTime())<0){
			new AlertDialog.Builder(this)
					.setTitle("预约失败")
					.setMessage("请选择未来的日期/时间")
					.setPositiveButton(
							"确定",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}
		else if(promise_form_edittel.getText().toString().equals("")){
			new AlertDialog.Builder(this)
					.setTitle("预约失败")
					.setMessage("请填写联系电话")
					.setPositiveButton(
							"确定",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}
		else if(!isMobileNumber(tel)){
			new AlertDialog.Builder(this)
					.setTitle("预约失败")
					.setMessage("请检查手机号码输入是否正确！")
					.setPositiveButton(
							"确定",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}
		else{
			submitPromise(tel, dateTime, promise_form_edittext.getText().toString());
		}
	}
	
	/**
	 * Posts the booking, with carId and passport taken from the "System" preferences and dealerId
	 * from the launching intent. A non-zero code replaces the default text with the server's msg
	 * for the failure dialog.
	 */
	private void submitPromise(String tel,String dateTime,String info){
		final SharedPreferences sprefs = getSharedPreferences("System", Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.put("carId", sprefs.getString("carid", ""));
		params.put("passport", sprefs.getString("passport", ""));
		params.put("phoneNumber",tel);
		params.put("bookTime",dateTime);
		params.put("type",type);
		params.put("info",info);
		params.put("dealerId", getIntent().getStringExtra("dealerId"));

		client.post("http://api.vehicle-service.example/"+getInterfaceVersion()+"/mainterance",
				params, new JsonHttpResponseHandler() {

					private String msg = "当前服务异常，请稍后再试 ^_^";
					private boolean success = false;

					@Override
					public void onStart() {
						super.onStart();
						// Reset for each request; cancelling the progress dialog clears it, so the
						// reply is ignored.
						progressShow = true;
						pd = new ProgressDialog(PromiseFormActivity.this,
								ProgressDialog.THEME_HOLO_LIGHT);
						pd.setCanceledOnTouchOutside(false);
						pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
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
								if (code == 0) {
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

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), msg,
										Toast.LENGTH_SHORT).show();
							}
						});
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (!PromiseFormActivity.this.isFinishing()) {
							pd.dismiss();
						}

						// Nothing is shown if the user cancelled the progress dialog.
						if (progressShow) {
							if (success) {
								new AlertDialog.Builder(
										PromiseFormActivity.this)
										.setTitle("预约成功")
										.setMessage("客服人员会尽快和您联系")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														// The form closes only after the user acknowledges
														// the success dialog.
														PromiseFormActivity.this
																.finish();
													}
												}).show();
							} else {
								new AlertDialog.Builder(PromiseFormActivity.this)
										.setTitle("提示")
										.setMessage(msg)
										.setPositiveButton(
												"知道了",
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												}).show();
							}
						}
					}
				});
	}
}
