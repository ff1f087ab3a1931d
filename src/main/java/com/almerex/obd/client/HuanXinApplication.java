/*
 * Application subclass that starts the Easemob chat SDK only in the process named after the app,
 * using notification settings from PreferenceUtils, and then holds the login state for the rest of
 * the app. Credentials are cached in fields after the first read from the default shared
 * preferences. Logout also clears a separate "System" preferences store, ends the chat and XG push
 * sessions and tells the server. A connection listener handles an account conflict by logging out
 * and either opening LoginActivity or leaving a flag behind. Open activities are tracked so
 * onTerminate can finish them all.
 */
package com.almerex.obd.client;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.almerex.obd.R;
import com.almerex.obd.client.activitys.ChatActivity;
import com.almerex.obd.client.activitys.LoginActivity;
import com.almerex.obd.client.http.AsyncHttpClient;
import com.almerex.obd.client.http.JsonHttpResponseHandler;
import com.almerex.obd.client.http.RequestParams;
import com.almerex.obd.client.third.ThirdPartner;
import com.almerex.obd.client.utils.PreferenceUtils;
import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.easemob.exceptions.EaseMobException;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class HuanXinApplication extends Application {

	/**
	 * Set in onCreate before SDK init and used by almost every method here; it stays null in any
	 * process where onCreate returns early.
	 */
	public static Context applicationContext;
	private static HuanXinApplication instance;
	/**
	 * Cache for getInterfaceVersion; the empty string means not computed yet.
	 */
	private String interfaceVersion = "";

	public final String PREF_USERNAME = "username";

	private static final String PREF_PWD = "pwd";

	private String userName = null;
	private String password = null;
	
	/**
	 * Shared status holder for the chat and push sessions: the connection listener and logout
	 * update its flags, and logout reads its XG token.
	 */
	private ThirdPartner thirdPartner = new ThirdPartner();

	private Date lastInfoUpdate;
	/**
	 * activities堆栈实现
	 */
	private List<Activity> activities = new ArrayList<Activity>();

	/**
	 * 初始化环信SDK及消息通知设置
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		int pid = android.os.Process.myPid();
		// The result is null for a process whose name is not an installed package name, for
		// example a secondary process, because getAppName swallows the lookup error there.
		String processAppName = getAppName(pid);
		
		// 如果APP启用了远程的service，此application:onCreate会被调用2次
        // 为了防止环信SDK被初始化2次，加此判断会保证SDK被初始化1次
        // 默认的APP会在以包名为默认的process name下运行，如果查到的process name不是APP的process name就立即返回
        if (processAppName == null ||processAppName.equals(""))
            return;
		
		// Must be set before init and before the PreferenceUtils reads below, since they all use
		// this context.
		applicationContext = this;
        instance = this;
        
        Log.d("EMChat Demo", "initialize EMChat SDK");
        
        //初始化环信SDK,一定要先调用init()
        EMChat.getInstance().init(applicationContext);
        
        //debugmode设为true后，就能看到sdk打印的log了
		EMChat.getInstance().setDebugMode(true);
		
		//获取到EMChatOptions对象
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setAcceptInvitationAlways(false);
		// The notification, sound, vibration and speaker switches are read from stored user
		// settings once, at start-up.
		options.setNotificationEnable(PreferenceUtils.getInstance(applicationContext).getSettingMsgNotification());
		options.setNoticeBySound(PreferenceUtils.getInstance(applicationContext).getSettingMsgSound());
		options.setNoticedByVibrate(PreferenceUtils.getInstance(applicationContext).getSettingMsgVibrate());
		options.setUseSpeaker(PreferenceUtils.getInstance(applicationContext).getSettingMsgSpeaker());
		//设置notification点击listener
		options.setOnNotificationClickListener(new OnNotificationClickListener() {
			
			@Override
			public Intent onNotificationClick(EMMessage message) {
				// The intent opens ChatActivity; chatType 1 is a one-to-one chat keyed by sender
				// id, and 2 is a group chat keyed by the message recipient, which is the group id.
				Intent intent = new Intent(applicationContext, ChatActivity.class);
				EMMessage.ChatType chatType = message.getChatType();
				if(chatType == EMMessage.ChatType.Chat){ //单聊信息
					intent.putExtra("userId", message.getFrom());
					String nickName = "";
					// If the nickName attribute is missing, the name becomes an empty string and
					// the click still works.
					try {
						nickName = message.getStringAttribute("nickName");
					} catch (Exception e) {
					}
					intent.putExtra("userName", nickName);
					intent.putExtra("chatType", 1);
				}else{ //群聊信息
					//message.getTo()为群聊id
					intent.putExtra("groupId", message.getTo());
					intent.putExtra("chatType", 2);
				}
				return intent;
			}
		});
		
		//设置一个connectionlistener监听账户重复登陆
		EMChatManager.getInstance().addConnectionListener(new MyConnectionListener());
		
		//设置自定义的通知文字
        options.setNotifyText(new OnMessageNotifyListener() {
			
            @Override
            public String onNewMessageNotify(EMMessage message) {
                //设置新消息提示
                String nickName = "客服代表";
                // If the attribute read fails, the text keeps only the prefix, giving
                // "客服代表发来了一条消息哦".
                try {
                	Log.d("msg",message.toString());
                	nickName += ":" + message.getStringAttribute("nickName");
				} catch (EaseMobException e) {
					Log.e("EaseMobException", "nickName", e);
				}
                return  nickName + "发来了一条消息哦";
            }

            // The summary counts only messages and ignores fromUsersNum, so 3 messages from 2
            // senders reads "您的客服，发来了3条消息".
            @Override
            public String onLatestMessageNotify(EMMessage message,int fromUsersNum,int messageNum) {
                //修改新提示
                return "您的客服，发来了" + messageNum + "条消息";
            }

			@Override
			public String onSetNotificationTitle(EMMessage emMessage) {
				//标题使用应用名称
	            return getString(R.string.app_name);
			}
        });
        
        // 日志输出错误接口
        MobclickAgent.reportError(applicationContext, "obd application");
	}

	/**
	 * Returns null until onCreate has passed the process check.
	 */
	public static HuanXinApplication getInstance() {
		return instance;
	}
	
	public String getUserName() {
		// Loaded lazily; if no name is stored, the field stays null and preferences are read again
		// on every call.
		if (userName == null) {
			userName = PreferenceManager.getDefaultSharedPreferences(
					applicationContext).getString(PREF_USERNAME, null);
		}
		Log.d("getUserName", String.valueOf(userName));
		return userName;
	}

	public String getPassword() {
		if (password == null) {
			password = PreferenceManager.getDefaultSharedPreferences(
					applicationContext).getString(PREF_PWD, null);
		}
		return password;
	}

	public void setUserName(String username) {
		// A null name is ignored, so this method cannot clear the stored user name.
		if (username != null) {
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(applicationContext);
			// The cache changes only after a successful commit, which keeps the field and the
			// preferences in step.
			if (pref.edit().putString(PREF_USERNAME, username).commit()) {
				userName = username;
			}
		}
	}

	public void setPassword(String pwd) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		// Unlike setUserName, this accepts null; putString with null removes the key, which is how
		// logout clears the password.
		if (pref.edit().putString(PREF_PWD, pwd).commit()) {
			password = pwd;
		}
	}

	public void logout() {
		// Errors from the chat SDK are swallowed so that the local cleanup below always runs.
		try {
			if (EMChatManager.getInstance() != null) {
				EMChatManager.getInstance().logout();
			}
		} catch (Exception e) {
		}

		setPassword(null);

		// This is a different store from the default preferences that hold the user name and
		// password.
		final SharedPreferences sprefs = applicationContext
				.getSharedPreferences("System", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sprefs.edit();
		editor.putString("pwd", null);
		editor.putBoolean("islogin", false);
		editor.commit();
		
		getInstance().getThirdPartner().setLoginHx(false);
		getInstance().getThirdPartner().setRegisterXg(false);

		XGPushManager.unregisterPush(applicationContext);
		
		// carId and passport fall back to empty strings when they are missing from the "System"
		// store.
		RequestParams arg = new RequestParams();
		arg.put("carId", sprefs.getString("carid", ""));
		arg.put("passport", sprefs.getString("passport", ""));
		arg.put("token", thirdPartner.getTokenXg());
		// The URL is HOST + interface version + "/logout"; version 0.0.10 gives a path ending in
		// "V10/logout". The empty handler means the server reply is ignored.
		AsyncHttpClient.getClient().post(
				Constant.HOST + getInterfaceVersion() + "/logout",
				arg, new JsonHttpResponseHandler() {
				});
	}

	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		List processes = am.getRunningAppProcesses();
		Iterator it = processes.iterator();
		PackageManager pm = this.getPackageManager();
		while (it.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (it.next());
			try {
				if (info.pid == pID) {
					// The label result is discarded; what matters is that getApplicationInfo
					// throws for a process name that is not a package, and the catch then skips
					// that process.
					pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		// Stays null when no process with this pid passed the check.
		return processName;
	}
	
	/**
	 * 环信连接状态监听类
	 * 
	 */
	class MyConnectionListener implements ConnectionListener {

		@Override
		public void onReConnecting() {
		}

		@Override
		public void onReConnected() {
			// Reconnecting and connecting both set the chat-connected flag back to true.
			thirdPartner.setConnectHx(true);
		}

		@Override
		public void onDisConnected(String errorString) {
			thirdPartner.setConnectHx(false);
			// Only a disconnect whose message contains "conflict" forces a logout; any other
			// disconnect just clears the flag.
			if (errorString != null && errorString.contains("conflict")) {
				Log.w("chat discontect", errorString);
				final SharedPreferences sprefs = applicationContext
						.getSharedPreferences("System", Context.MODE_PRIVATE);

				// The editor is taken before logout(), which commits its own changes; this editor
				// later writes only the conflict flag.
				SharedPreferences.Editor editor = sprefs.edit();
				logout();

				if (isRunningForeground(applicationContext)) {
					Intent intent = new Intent();
					intent.setClass(applicationContext, LoginActivity.class);
					// NEW_TASK is needed because the start comes from the application context, and
					// CLEAR_TASK drops the existing back stack.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("conflict", true);
					startActivity(intent);
				} else {
					// In the background no screen is opened, and the flag is left in the "System"
					// store instead.
					editor.putBoolean("conflict", true);
					editor.commit();
				}
			}
		}

		@Override
		public void onConnecting(String progress) {
		}

		@Override
		public void onConnected() {
			thirdPartner.setConnectHx(true);
		}
	}

	private boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top activity of the most recent task is checked; getRunningTasks(1) returns at
		// most one entry.
		ActivityManager.RunningTaskInfo currentTask = am.getRunningTasks(1).get(0);
		ComponentName currentActivity = currentTask.topActivity;
		String currentPackageName = currentActivity.getPackageName();
		// 判断程序是否在栈顶
		if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(getPackageName())) {
			return true;
		}
		else{
			return false;
		}
	}
	/**
	 * 返回app当前版本号
	 *
	 * @return 版本名称，取不到时返回未知版本提示
	 */
	public String getAppVersion() {
		String version;
		try {
			PackageInfo info = getApplicationContext().getPackageManager().getPackageInfo(
					getApplicationContext().getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// When the package lookup fails, the version falls back to a resource string.
			version = getApplicationContext().getString(R.string.version_unknown);
		}
		return version;
	}

	/**
	 * 取得接口版本号，与程序版本相同，但不同位
	 * 程序：0.0.10
	 * 接口：V10
	 *
	 * @return 接口版本号
	 */
	public String getInterfaceVersion() {
		// Computed once and cached; if the version has no dot, the cache stays empty and the value
		// is recomputed on every call.
		if (TextUtils.isEmpty(interfaceVersion)) {

			String ver = getAppVersion();
			int pos = ver.lastIndexOf(".");
			if (pos >= 0) {
				// For "0.0.10" the last dot is at index 3, the substring from index 4 is "10", and
				// the result is "V10".
				interfaceVersion = "V" + ver.substring(pos + 1);
			}
		}
		return interfaceVersion;
	}
	
	/**
	 * 添加Activity到容器中
	 * @param activity
	 */
	public void addActivity(Activity activity){
		// There is no duplicate check, so adding an activity twice lists it twice, and remove
		// drops only one entry.
		activities.add(activity);
	}
	
	/**
	 * 移除Activity
	 * @param activity
	 */
	public void removeActivity(Activity activity){
		activities.remove(activity);
	}
	
	/**
	 * 遍历所有Activity并finish
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
		// Finishes every tracked activity, then logs out and ends the process.
		for (Activity activity : activities) {
			activity.finish();
		}
		logout();
		
		System.exit(0);
	}

	public ThirdPartner getThirdPartner() {
		return thirdPartner;
	}

	public Date getLastInfoUpdate() {
		return lastInfoUpdate;
	}

	public void setLastInfoUpdate(Date lastInfoUpdate) {
		this.lastInfoUpdate = lastInfoUpdate;
	}
	
}
