/*
 * Lets the user switch four kinds of reminder on or off and sends all four states to the server
 * together. Each switch handler saves at once when a switch is turned on. When a switch is turned
 * off, it first asks for confirmation, and cancelling turns the switch back on. Saving reads the
 * switch states on the UI thread. SaveAlertSetupTask then posts them in the background as form
 * fields, along with the car id and passport from the "System" preferences. onCreate loads nothing
 * from the server, so the switches start in whatever state the layout gives them.
 */
package com.almerex.obd.client.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Description: com.almerex.obd.client.activitys.AlertSetupActivity
 * 提醒设置
 */
@Deprecated
public class AlertSetupActivity extends ActivitySupport {

	private JSONObject data;
	private Switch switch1;
	private Switch switch2;
	private Switch switch3;
	private Switch switch4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_setup);
		
		// The order matters: switch1 to switch4 become the maintenance, safety, fault and OBD
		// service flags, in that order, in saveAlert's constructor call.
		switch1 = (Switch) findViewById(R.id.switch1);
		switch2 = (Switch) findViewById(R.id.switch2);
		switch3 = (Switch) findViewById(R.id.switch3);
		switch4 = (Switch) findViewById(R.id.switch4);
	}
	
	private void saveAlert(){
		// All four states are sent on every save, not only the one that changed. They are read
		// here on the UI thread before the background task starts.
		SaveAlertSetupTask saveAlertSetupTask = new SaveAlertSetupTask(switch1.isChecked(), switch2.isChecked(), switch3.isChecked(), switch4.isChecked());
		saveAlertSetupTask.execute((Void) null);
	}

	/**
	 * Runs after the switch has already toggled, so isChecked() is the new state: unchecked means
	 * the user has just turned it off.
	 */
	public void switchAction1(View view){
		final Switch switchs = (Switch) view;
		// Turning a reminder off needs confirmation; turning it on saves straight away in the else
		// branch.
		if(!switchs.isChecked()){
			new AlertDialog.Builder(this)
			.setTitle("关闭提醒")
			.setMessage("关闭后将不再通知您到期保养信息，您确定要关闭提醒吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					saveAlert();
					dialog.dismiss();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Cancelling puts the switch back on, because the toggle has already happened;
					// nothing is sent on this path.
					switchs.setChecked(true);
				}
			})
			.show();
		}else{
			saveAlert();
		}
	}
	
	/**
	 * Same flow as switchAction1 for the second switch; its dialog names insurance expiry
	 * reminders.
	 */
	public void switchAction2(View view){
		final Switch switchs = (Switch) view;
		if(!switchs.isChecked()){
			new AlertDialog.Builder(this)
			.setTitle("关闭提醒")
			.setMessage("关闭后将不再通知您保险到期信息，您确定要关闭提醒吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					saveAlert();
					dialog.dismiss();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switchs.setChecked(true);
				}
			})
			.show();
		}else{
			saveAlert();
		}
	}
	
	/**
	 * Same flow as switchAction1 for the third switch; its dialog names vehicle fault reminders.
	 */
	public void switchAction3(View view){
		final Switch switchs = (Switch) view;
		if(!switchs.isChecked()){
			new AlertDialog.Builder(this)
			.setTitle("关闭提醒")
			.setMessage("关闭后将不再通知您车辆故障信息，您确定要关闭提醒吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					saveAlert();
					dialog.dismiss();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switchs.setChecked(true);
				}
			})
			.show();
		}else{
			saveAlert();
		}
	}
	
	/**
	 * Same flow as switchAction1 for the fourth switch; its dialog names OBD service expiry
	 * reminders.
	 */
	public void switchAction4(View view){
		final Switch switchs = (Switch) view;
		if(!switchs.isChecked()){
			new AlertDialog.Builder(this)
			.setTitle("关闭提醒")
			.setMessage("关闭后将不再通知您OBD服务到期提醒，您确定要关闭提醒吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					saveAlert();
					dialog.dismiss();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switchs.setChecked(true);
				}
			})
			.show();
		}else{
			saveAlert();
		}
	}
	
	/**
	 * Holds a snapshot of the four switch states taken on the UI thread, so doInBackground never
	 * reads views.
	 */
	public class SaveAlertSetupTask extends AsyncTask<Void, Void, Boolean> {

		private boolean maintenanceAlert;
		private boolean safetyAlert;
		private boolean faultAlert;
		private boolean obdServiceAlert;

		public SaveAlertSetupTask(boolean maintenanceAlert, boolean safetyAlert, boolean faultAlert,
				boolean obdServiceAlert) {
			this.maintenanceAlert = maintenanceAlert;
			this.safetyAlert = safetyAlert;
			this.faultAlert = faultAlert;
			this.obdServiceAlert = obdServiceAlert;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// The car id and passport come from the "System" preferences; a missing key is sent as
			// an empty string rather than failing here.
			SharedPreferences sprefs = getSharedPreferences("System",
					Context.MODE_PRIVATE);

			List<NameValuePair> postData = new ArrayList<NameValuePair>();
			postData.add(new BasicNameValuePair("carId", sprefs.getString(
					"carid", "")));

			// Each flag is encoded as "1" for on and "0" for off. For example, with only the fault
			// reminder on, the post carries maintenance=0, safety=0, fault=1, obdservice=0.
			postData.add(new BasicNameValuePair("maintenance", maintenanceAlert ? "1"
					: "0"));
			postData.add(new BasicNameValuePair("safety", safetyAlert ? "1" : "0"));
			postData.add(new BasicNameValuePair("fault", faultAlert ? "1" : "0"));
			postData.add(new BasicNameValuePair("obdservice", obdServiceAlert ? "1"
					: "0"));

			postData.add(new BasicNameValuePair("passport", sprefs.getString(
					"passport", "")));

			try {
				// The endpoint path includes getInterfaceVersion(), so the request follows the API
				// version the base class reports.
				HttpPost post = new HttpPost("http://api.example/" + getInterfaceVersion() + "/alertSetup");
				post.setEntity(new UrlEncodedFormEntity(postData, "utf-8"));
				HttpResponse response = new DefaultHttpClient().execute(post);
				// Success means the response body parses as JSON and its code equals 0. A network,
				// encoding or parse exception, or a missing code, returns false instead.
				return new JSONObject(EntityUtils.toString(response.getEntity(), "utf-8")).getInt("code") == 0;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if (success) {
			}
		}

		@Override
		protected void onCancelled() {
		}
	}
}
