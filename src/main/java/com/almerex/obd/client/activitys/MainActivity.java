/*
 * Picks the launch screen from flags in the private "System" preferences. A first launch shows a
 * four-page guide. A stored conflict flag asks before opening the login screen. A stored login
 * flag logs in again in the background with the saved phone number and password, and in any other
 * case the login screen opens directly. Push registration runs before the automatic login or the
 * login screen, so the push token is set before the request reads it. The login request, a
 * one-shot timer and mHandler share loginStat, so a slow request shows a toast, and the finished
 * request opens the next screen after delayMillis unless back was pressed.
 */
package com.almerex.obd.client.activitys;

import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.activitys.adapter.PageAdapter;
import com.almerex.obd.client.http.JsonHttpResponseHandler;
import com.almerex.obd.client.http.RequestParams;
import com.almerex.obd.client.utils.ImageCacheUtil;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.cache.CacheManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * @ClassName: MainActivity
 * @Description: 进入指南/登录界面，判断登录状态。
 */
public class MainActivity extends ActivitySupport{

	private boolean progressShow;
	
	/**
	 * Obtained from PushRegisterHandler in loginXg and filled by the registration callback: what 0
	 * means success and 1 means failure, and only failure shows a toast.
	 */
	Message registerMessage = null;
	
	// 延迟时间
	private long delayMillis = 1000;
	
	private String token = "";
	
	/**
	 * A new timer is made on each login call, and its single task fires once after CHECK_TIME. It
	 * is cancelled when the phone number is empty, when the request finishes, or after the
	 * slow-network toast.
	 */
	private Timer timer;
	
	/**
	 * Message code sent by checkThread and matched by mHandler.
	 */
	private final int TIMER_EXECUTE = 1;
	
	private int loginStat = 0;		//  login state 0:not started ; 1:logining ; 2:login success ; 3:login error ; 4:login over;
	
	// 登录检测时间
	private final int CHECK_TIME = 6000;
	
	/**
	 * Set by onBackPressed and read by the delayed navigation runnables, so pressing back during
	 * the delay stops the next screen from opening.
	 */
	private boolean backed = false;
	
	/**
	 * Holds the chat status shared across the app, which keeps the push registration flag and
	 * token.
	 */
	private ObdApplication application = ObdApplication.getInstance();
	
	/**
	 * 登录超时检测：登录仍未完成时提示网络较慢
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case TIMER_EXECUTE:
				// States 0 and 1 both count as unfinished. For example, if the request is still
				// pending when the timer fires at 6000 ms, the toast shows, while states 2, 3 or 4
				// show nothing.
				if(loginStat <= 1){
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							Toast.makeText(MainActivity.this.getApplicationContext(), "网络有点慢，请耐心等待...", Toast.LENGTH_SHORT).show();
						}});
					// The timer's only task has already run, so cancelling it just ends the
					// timer's thread.
					timer.cancel();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		SharedPreferences sprefs = getSharedPreferences("System", Context.MODE_PRIVATE);
		String phone = sprefs.getString("phonenum", "");
		String pwd = sprefs.getString("pwd", "");
		getActionBar().hide();
		
		// isfirst defaults to true, so a fresh install always shows the guide, and only the
		// guide's button clears it.
		if(sprefs.getBoolean("isfirst", true)){
			buildGuide();
		}else{
			// Inside this branch conflict is tested first, so a conflict wins over islogin. The
			// dialog path skips loginXg and sends the user to the login screen.
			if(sprefs.getBoolean("islogin", false) || sprefs.getBoolean("conflict", false)){
				if(sprefs.getBoolean("conflict", false)){
					Builder conflictDialog = new Builder(MainActivity.this);
					conflictDialog.setTitle("提示");
					conflictDialog.setMessage("帐号在其他设备登录，是否在此设备重新登录");
					conflictDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
				        public void onClick(DialogInterface dialog, int whichButton) {  
				        	// Replaces the pager content with the single logo page while the login
				        	// screen opens.
				        	buildLogo();
				        	Intent intent = new Intent();
							intent.setClass(MainActivity.this, LoginActivity.class);
							// CLEAR_TASK together with NEW_TASK clears the existing task, so back
							// from the login screen does not return here.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							MainActivity.this.startActivity(intent);
							overridePendingTransition(0,0);
				        }
				    }).show();
				}else{
					// loginXg runs before login so the push token is already stored in application
					// when login puts it into the request.
					loginXg();
					buildLogo();
					// 进行登录检测
					login(phone, pwd);
				}
			}else{
				loginXg();
				buildLogo();
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				overridePendingTransition(0,0);
			}
		}
	}
	
	
	/**
	 * Inflates four guide pages into the pager; the login button lives on the last page.
	 */
	private void buildGuide(){
		List<View> pageList = new ArrayList<View>();
		pageList.add(((LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.guide_page_1, null));
		pageList.add(((LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.guide_page_2, null));
		pageList.add(((LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.guide_page_3, null));
		pageList.add(((LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.guide_page_4, null));
		ViewPager viewPager = (ViewPager) findViewById(R.id.guide_pager);
		viewPager.setAdapter(new PageAdapter(pageList));
		viewPager.setCurrentItem(0);
		// Index 3 is the fourth page, inflated from guide_page_4.
		Button button = (Button) pageList.get(3).findViewById(R.id.button_login);
		button.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				SharedPreferences sprefs = getSharedPreferences("System", Context.MODE_PRIVATE);
				Editor edit = sprefs.edit();
				edit.putBoolean("isfirst", false);
				// commit writes the flag before the login screen starts, so the guide is not shown
				// on later launches.
				edit.commit();
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MainActivity.this.startActivity(intent);
			}
		});
	}
	
	
	/**
	 * Shows one static logo page in the same pager the guide uses.
	 */
	private void buildLogo(){
		List<View> pageList = new ArrayList<View>();
		pageList.add(((LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.logo_page, null));
		ViewPager viewPager = (ViewPager) findViewById(R.id.guide_pager);
		viewPager.setAdapter(new PageAdapter(pageList));
		viewPager.setCurrentItem(0);
	}
	
	/**
	 * 信鸽登录注册
	 */
	private void loginXg(){
		try{
			// Registration runs only while the shared flag is false, and only the success callback
			// sets it to true.
			if(!application.getChatStatus().isRegisterXg()){
				Handler handler = new PushRegisterHandler(MainActivity.this);
				registerMessage = handler.obtainMessage();
				XGPushConfig.enableDebug(this, false);
				XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
					@Override
					public void onSuccess(Object data, int flag) {
						// Fills the message obtained earlier, and sendToTarget delivers it to
						// PushRegisterHandler.
						registerMessage.what = 0;
						registerMessage.obj = "注册推送服务成功:" + data;
						registerMessage.sendToTarget();
						CacheManager.getRegisterInfo(MainActivity.this.getApplicationContext());
						application.getChatStatus().setRegisterXg(true);
					}
					@Override
					public void onFail(Object data, int errCode, String msg) {
						registerMessage.what = 1;
						registerMessage.obj = "注册推送服务失败:" + data + ", errCode:" + errCode + ", msg:" + msg;
						registerMessage.sendToTarget();
						application.getChatStatus().setRegisterXg(false);
					}
				});
				// The token is read straight after registerPush is called, without waiting for
				// either callback.
				application.getChatStatus().setTokenXg(XGPushConfig.getToken(this));
				if(!XGPushManager.isEnableService(this)){
					XGPushManager.enableService(this, true);
				}
			}
		}catch (Exception e) {
			// Any exception during registration only shows a toast, so the launch flow continues.
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Toast.makeText(MainActivity.this.getApplicationContext(), "消息推送通知注册失败", Toast.LENGTH_SHORT).show();
				}});
		}
	}
	
	/**
	 * @Title: login
	 * @Description: 登录操作
	 * @param tel
	 * @param password
	 */
	private void login(String tel, String password){
		
		// Conflict is cleared before the request is sent, so later launches do not ask again
		// whatever the result.
		SharedPreferences sprefs = getSharedPreferences("System", Context.MODE_PRIVATE);
		Editor editor = sprefs.edit();
		
		editor.putBoolean("conflict", false);
		editor.commit();
		
		RequestParams arg = new RequestParams();
		arg.put("phoneNum", tel);
		arg.put("pwd", password);
		arg.put("token", application.getChatStatus().getTokenXg());
		arg.put("appType", "1");
		arg.put("version", getAppVersion());
		
		// The timer is scheduled before the empty-phone check, which is why that branch cancels
		// it.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				checkThread();
			}
		}, CHECK_TIME);
		
		// An empty saved phone number skips the request and goes straight to the login screen.
		if(TextUtils.isEmpty(tel)){
			timer.cancel();
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			overridePendingTransition(0,0);
		}else{
			client.post("https://app.service.example/" + getInterfaceVersion() + "/login", arg, new JsonHttpResponseHandler(){
				
				// msg keeps its default text for network failures and is replaced by the server's
				// text when code is non-zero.
				private String msg = "当前服务异常，请稍后再试 ^_^"; private boolean success = false; private SharedPreferences sprefs = getSharedPreferences("System",Context.MODE_PRIVATE);
				private Editor editor = sprefs.edit();
				
				@Override
				public void onStart() {
					super.onStart();
					loginStat = 1;
				}
				
				@Override
				public void onSuccess(JSONObject response) {
					try {
						int code = response.getInt("code");
						// On code 0, fields read with getString throw if missing, and the empty
						// catch then leaves success false, so onFinish opens the login screen.
						// optInt stores 0 when hasOBD or hasCarType is absent.
						if(0 == code){
							JSONObject root = response.getJSONObject("data");
							editor.putString("carid", root.getString("carId"));
							editor.putString("passport", root.getString("passport"));
							editor.putString("kefuId", root.getString("adminId"));
							if(root.has("adminName"))
								editor.putString("kefuName", root.getString("adminName"));
							if(root.has("adminPhone"))
								editor.putString("kefuPhone", root.getString("adminPhone"));
							editor.putString("nickName", root.getString("nickName"));
							// Saves the password that was passed in, since the response does not
							// carry it.
							editor.putString("pwd", password);
							editor.putString("phonenum", root.getString("phoneNum"));
							editor.putString("ctel", root.getString("jyTel"));
							editor.putString("ztel", root.getString("zxTel"));
							editor.putString("btel", root.getString("bxTel"));
							editor.putString("logo", root.getString("logo"));
							editor.putBoolean("islogin", true);
							editor.putBoolean("isUser", true);
							editor.putInt("hasOBD", root.optInt("hasOBD"));
							editor.putInt("hasCarType", root.optInt("hasCarType"));
							editor.commit();
							// The image cache is cleared only when needUpdateHead is present and
							// equals the string "0".
							if (root.has("needUpdateHead") && "0".equals(root.getString("needUpdateHead")))
								ImageCacheUtil.clearAllValueAsyn();
							success = true;
							loginStat = 2;
						}else{
							msg = response.getString("msg");
							Toast.makeText(MainActivity.this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {}
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					// State 3 stops the timer toast, and the toast shown uses the default msg
					// text.
					loginStat = 3;
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							Toast.makeText(MainActivity.this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
						}});
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					// onFinish runs after either outcome, so state 4 and the timer cancel apply in
					// both cases.
					loginStat = 4;
					timer.cancel();
					if(success){
						final Intent intent = new Intent();
						intent.setClass(MainActivity.this, BottomTabActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// Waits 1000 ms before opening the tab screen. For example, if back is
						// pressed at 500 ms, backed is true when the runnable runs and nothing
						// starts.
						new Handler().postDelayed(new Runnable(){
							@Override
							public void run() {
								if(!backed)
									MainActivity.this.startActivity(intent);
							}}, delayMillis);
					}else{
						final Intent intent = new Intent();
						intent.setClass(MainActivity.this, LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						new Handler().postDelayed(new Runnable(){
							@Override
							public void run() {
								if(!backed)
									MainActivity.this.startActivity(intent);
							}}, delayMillis);
					}
				}
			});
		}
	}
	
	/**
	 * @Description 登录检测
	 */
	protected void checkThread() {
		// Called on the timer's thread; sending through mHandler moves the loginStat check onto
		// the thread that created the handler.
		Message msg = new Message();
		msg.what = TIMER_EXECUTE;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * @Title: onBackPressed
	 * @Description: 返回键关闭当前登录操作
	 */
	@Override
	public void onBackPressed() {
		// backed is set before the activity finishes, so any pending delayed navigation sees it.
		backed = true;
		super.onBackPressed();
	}
	
	/**
	 * Holds the activity through a WeakReference, so a pending push message does not keep it in
	 * memory. Success messages pass through without effect.
	 */
	private static class PushRegisterHandler extends Handler{
		WeakReference<MainActivity> mActivity;
		PushRegisterHandler(MainActivity activity){
			mActivity = new WeakReference<MainActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				MainActivity theActivity = mActivity.get();
				Toast.makeText(theActivity.getApplicationContext(), "推送注册失败(" + msg.obj + ")", Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
	}
}
