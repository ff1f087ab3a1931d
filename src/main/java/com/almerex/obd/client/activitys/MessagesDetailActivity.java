/*
 * Shows one notice fetched by id from the noticeDetail endpoint and dials a stored phone number on
 * request. The id comes from the "mid" extra; when that is null or empty, onResume takes it from
 * the "nid" key of a clicked push notification's custom content. Each onResume fetches the notice
 * behind a progress dialog. On success handData fills the views; on failure an alert shows the
 * message.
 */
package com.almerex.obd.client.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.http.JsonHttpResponseHandler;
import com.almerex.obd.client.http.RequestParams;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagesDetailActivity extends ActivitySupport {
	private TextView messages_detail_title;
	private TextView messages_detail_text;
	private TextView messages_detail_ctime;
	private Button messages_detail_btn;
	private JSONObject data;
	/**
	 * Cleared when the user cancels the dialog; onFinish then shows neither the notice nor the
	 * error alert.
	 */
	private boolean progressShow;
	
	private String mid = "0";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_messages_detail);
		
		messages_detail_title = (TextView) findViewById(R.id.messages_detail_title);
		messages_detail_text = (TextView) findViewById(R.id.messages_detail_text);
		messages_detail_ctime = (TextView) findViewById(R.id.messages_detail_ctime);
		messages_detail_btn = (Button) findViewById(R.id.messages_detail_btn);
		
		// Until a response arrives data is empty, so a call before loading finds no telType and
		// uses the default number.
		data = new JSONObject();
		// mid is read from extras here and again from each later intent (onNewIntent).
		mid = getIntent().getExtras().getString("mid");
	}


	@Override
	public void onResume() {
		// Any exception from the push lookup is swallowed and mid keeps its value.
		if(mid == null || mid.equals("")){
			// opened from a push notification: take the notice id from its custom content
			try{
				XGPushClickedResult click = XGPushManager.onActivityStarted(this);
				if(click != null){					
					String customContent = click.getCustomContent();
					if (customContent != null && customContent.length() != 0) {
						try {					
							JSONObject obj = new JSONObject(customContent);	
							mid = obj.getString("nid");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}catch(Exception e){
			}
		}
		// Runs on every resume, including a return from the dialer, so the notice is fetched again
		// each time.
		queryData();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the onActivityStarted call in onResume.
		XGPushManager.onActivityStoped(this);
	}
	
	/**
	 * A missing title or content shows as empty text; the time view is always cleared and the
	 * button gets a fixed label.
	 */
	private void handData(){
		try{
			messages_detail_title.setText(data.getString("title"));
		}catch (JSONException e){
			messages_detail_title.setText("");
		}
		
		try{
			messages_detail_text.setText(data.getString("content"));
		}catch (JSONException e){
			messages_detail_text.setText("");
		}
		
		messages_detail_ctime.setText("");
		
		messages_detail_btn.setText("一键呼叫");	
	}
	
	/**
	 * telType 2 dials the "ctel" number, 3 dials "btel", and any other or missing value dials
	 * "ztel". A number that is not stored gives an empty "tel:" URI. ACTION_CALL places the call
	 * directly rather than opening the dialer.
	 */
	public void call(View view){
		int type = 1;
		try{
			type = data.getInt("telType");
		}catch (JSONException e){
		}
		
		SharedPreferences sprefs = getSharedPreferences("System", Context.MODE_PRIVATE);
		  
		  if (type == 2){
			  Intent phoneIntent = new Intent("android.intent.action.CALL",Uri.parse("tel:"+sprefs.getString("ctel", "")));  
			  startActivity(phoneIntent);
		  }else if (type == 3){
			  Intent phoneIntent = new Intent("android.intent.action.CALL",Uri.parse("tel:"+sprefs.getString("btel", "")));  
			  startActivity(phoneIntent);
		  }else{
			  Intent phoneIntent = new Intent("android.intent.action.CALL",Uri.parse("tel:"+sprefs.getString("ztel", "")));  
			  startActivity(phoneIntent);
		  }
		
	}
	

	
	private  void queryData(){

		SharedPreferences sprefs = getSharedPreferences("System", Context.MODE_PRIVATE);

		RequestParams params = new RequestParams();
		
		params.put("nid", mid);
		params.put("passport", sprefs.getString("passport", ""));


		client.get("https://api.vehicle-notices.example/" + getInterfaceVersion()
				+ "/noticeDetail", params,
				new JsonHttpResponseHandler(){
			
			private boolean success = false;
			private String msg = "当前服务异常，请稍后再试 ^_^";
			
			@Override
			public void onStart() {
				// called before request is started
				super.onStart();
				progressShow = true;
				pd = new ProgressDialog(MessagesDetailActivity.this, AlertDialog.THEME_HOLO_LIGHT);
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
				if (progressShow){
                    try {   
                    	int code = response.getInt("code");
                                            
                        if (code == 0) {
                            data = response.getJSONObject("data");
                            success = true;
                        }else{
                        	// A non-zero code keeps success false and stores the server's msg for
                        	// the alert. A parse exception leaves the default message.
                        	msg = response.getString("msg");                    	
                        }
                    } catch (Exception e) {}
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Unlike the list screen, this toast does not check progressShow; it shows the
				// field msg, not content.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			@Override
			public void onFinish() {
				// Dismissing once the activity is destroyed (its windows gone) is skipped.
				if (!isDestroyed()){
					pd.dismiss();
				}
				super.onFinish();
				
				// A cancelled request shows nothing, neither the notice nor the alert.
				if (progressShow){
					if (success){
						handData();
					}else{
						new AlertDialog.Builder(MessagesDetailActivity.this)
						.setTitle("提示")
						.setMessage(msg)
					    .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
					    	public void onClick(DialogInterface dialog, int which) {
					    		dialog.dismiss();
					    	}	
					    })
					    .show();
					}
				}
				
				
			}
		});
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
			
		// Later getIntent() calls return this intent, and onResume loads its notice.
		setIntent(intent);
		// A missing extra leaves mid null, so the following onResume falls back to the push
		// notification lookup.
		mid = intent.getStringExtra("mid");
	}
	

}
