/*
 * Application object that sets up process-wide services and keeps login and chat state shared by
 * the rest of the app. onCreate installs CrashHandler in every process. Only when the current pid
 * maps to a resolvable process name does it set the static instance and appContext, initialise the
 * EMChat SDK, attach a connection listener and configure ImageLoader. The credential getters and
 * setters cache values from the default SharedPreferences. logout tears down chat and push, clears
 * stored login data and resets the shared ChatStatus. The listener calls logout on a "conflict"
 * disconnect and then either opens LoginActivity or leaves a flag for later.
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

import com.almerex.obd.R;
import com.almerex.obd.applib.chat.DemoHXSDKHelper;
import com.almerex.obd.client.activitys.LoginActivity;
import com.almerex.obd.client.model.ChatStatus;
import com.almerex.obd.client.utils.LogUtil;
import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ObdApplication extends Application {
	private String className = ObdApplication.class.getSimpleName();
	/**
	 * Assigned only after the process-name check in onCreate passes, so it stays null in processes
	 * that fail that check.
	 */
	private static ObdApplication instance;
	
	/**
	 * Set at the same point as instance. The credential methods, logout and initImageLoader all
	 * depend on it being non-null.
	 */
	public static Context appContext;
	
	// 活动的list
	private List<Activity> activities = new ArrayList<Activity>();
	private Date lastDate;
	public static ObdApplication getInstance() {
		return instance;
	}
	
	public static DemoHXSDKHelper chatHelper = new DemoHXSDKHelper();
	public final String usernameKey="username";
	private static final String PASSWORD_KEY = "pwd";
    
	/**
	 * A null cache means the value is not loaded yet or was stored as absent; the getters then
	 * read preferences again.
	 */
	private String cachedUsername = null;
    private String cachedPassword = null;
    
    /**
     * One shared object: getChatStatus and getDeviceInfo both return it, and the connection
     * listener updates it.
     */
    private ChatStatus chatStatus=new ChatStatus();
    
    private String shortVersion="";
    
	@Override
	public void onCreate() {
		super.onCreate();
		// Installed before the process check, so it also covers processes that return early below.
		CrashHandler.getInstance().init(this);
		String processAppName = getProcessName(android.os.Process.myPid());
		// getProcessName returns null for secondary processes, and those processes skip the SDK
		// and loader setup.
		if (processAppName == null || processAppName.equals(""))
			return;
		
		appContext = this;
		instance = this;
		// 环信IM
		EMChat.getInstance().setAppkey("EASEMOB_APP_KEY");
		// 环信IM
		chatHelper.onInit(appContext);
		EMChat.getInstance().init(getApplicationContext());
		EMChatManager.getInstance().addConnectionListener(new ChatConnectionListener());
        initImageLoader();
	}
	

	
	   // 配置图片加载器的内存缓存与磁盘缓存
	   private void initImageLoader() {
	    	// Images are cached under the app's own cache directory. Decoded sizes are capped at
	    	// 480x800 in memory and on disk, and loading uses two threads in FIFO order.
	    	File cacheDir = StorageUtils.getOwnCacheDirectory(appContext, "/obd/pic/cache/");
	    	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext)
	    	.memoryCacheExtraOptions(480, 800)
	    	.diskCacheExtraOptions(480, 800, null)
	    	.threadPoolSize(2)
	    	.threadPriority(4)
	    	.tasksProcessingOrder(QueueProcessingType.FIFO)
	    	.denyCacheImageMultipleSizesInMemory()
			.memoryCache(new WeakMemoryCache())
	    	.memoryCacheSize(2 * 1024 * 1024)
	    	.memoryCacheSizePercentage(13)
	    	.diskCache(new UnlimitedDiskCache(cacheDir))
	    	.diskCacheSize(50 * 1024 * 1024)
	    	.diskCacheFileCount(100)
	    	.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
	    	.imageDownloader(new BaseImageDownloader(appContext))
	    	.imageDecoder(new BaseImageDecoder(false))
	    	.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
	    	.writeDebugLogs()
	    	.build();
	        ImageLoader.getInstance().init(config);
	    }
	   
	   
	   /**
		 * 未注册时注册信鸽推送
		 */
		public void initXgPush(){
			try {
					// Registration runs only while ChatStatus reports that push is not registered.
					// PushRegisterCallback receives the result, and logout clears the flag so that
					// registration happens again next time.
					boolean pushRegistered = getChatStatus().isPushRegistered();
					if(!pushRegistered){
						XGPushConfig.enableDebug(this, false);
						XGPushManager.registerPush(this.getApplicationContext(),new PushRegisterCallback(this));
						
						// The token is read straight after the register call and stored in the
						// shared ChatStatus.
						getChatStatus().setPushToken(XGPushConfig.getToken(appContext));
						if(!XGPushManager.isEnableService(this)){
							XGPushManager.enableService(this, true);
						}
					}
					
					
				} catch (Exception e) {
					// Any failure here is logged at verbose level and otherwise ignored.
					LogUtil.v("TAG", e.getMessage());
				}
		}
	
	   public String getUsername() {
	        // Loaded on the first call only. A missing key leaves the cache null, so the next call
	        // reads preferences again.
	        if (cachedUsername == null) {
	        	cachedUsername=PreferenceManager.getDefaultSharedPreferences(appContext)
	        	          .getString(usernameKey, null);
	        }
	        return cachedUsername;
	    }

	    public String getPassword() {
	        if (cachedPassword == null) {
	            cachedPassword = PreferenceManager.getDefaultSharedPreferences(appContext)
	                    .getString(PASSWORD_KEY, null);
	        }
	        return cachedPassword;
	    }

	    public void setUsername(String username) {
	    	// A null username is ignored. The cache changes only after commit reports success, so
	    	// the cache never holds a value that failed to save.
	    	if(username!=null){
	    	boolean saved=	PreferenceManager.getDefaultSharedPreferences(appContext)
	    		          .edit().putString(usernameKey,username).commit();
	    	if(saved){
	    			this.cachedUsername = username;
	    		}
	    	}
	    }

	    public void setPassword(String pwd) {
	    	// Passing null to putString removes the key, so setPassword(null) clears the stored
	    	// password along with the cache.
	    	boolean saved=PreferenceManager.getDefaultSharedPreferences(appContext)
              .edit().putString(PASSWORD_KEY, pwd).commit();
	    	if(saved){
	        this.cachedPassword = pwd;
	    	}
	    }

	  //退出登录后，退出聊天服务器
	  public void logout() {
			// Failures in the chat logout or push unregister are only logged, so the local
			// clean-up below always runs.
			try {
				if (EMChatManager.getInstance() != null) { // 退出聊天服务
					EMChatManager.getInstance().logout();
				}
				//退出信鸽服务器
				XGPushManager.unregisterPush(appContext);
			} catch (Exception e) {
				LogUtil.w(className, e.getMessage());
			}
	
			setPassword(null);
			SharedPreferences sharedata = appContext.getSharedPreferences("System", Context.MODE_PRIVATE);
			// The "pwd" entry in the "System" preferences is cleared only when "mind" is false.
			// The passport and the login flags are always reset.
			boolean mind = sharedata.getBoolean("mind", false);
			SharedPreferences.Editor editor = sharedata.edit();
			if (!mind) {
				editor.putString("pwd", null);
			}
			editor.putBoolean("isUser", false);
			editor.putBoolean("islogin", false);
			editor.putBoolean("isfirst", false);
			editor.putString("passport", "");
			editor.commit();
			getChatStatus().setChatLoggedIn(false);
			getChatStatus().setPushRegistered(false);
	}
	
	private String getProcessName(int pid) {
		// Walks the running processes looking for this pid. getApplicationInfo throws for a
		// process name that is not an installed package name, such as a package name followed by a
		// colon suffix. That exception is swallowed and the search continues, so only the main
		// process gets a non-null result.
		ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		PackageManager pm =this.getPackageManager();
		Iterator<ActivityManager.RunningAppProcessInfo> it = list.iterator();
		while (it.hasNext()) {
			ActivityManager.RunningAppProcessInfo pi = it.next();
			try {
				if (pi.pid == pid) {	
					pm.getApplicationLabel(pm.getApplicationInfo(pi.processName, PackageManager.GET_META_DATA));
					return pi.processName;
				}
			} catch (Exception e) {
				// 不是应用进程，继续查找
			}
		}
		return null;
	}
	
	public boolean isAppInForeground(Context context) {
		
		   // Looks only at the top activity of the most recent task. The result is true only when
		   // that activity belongs to this package.
		   ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		   List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(1);
		   ComponentName componentName = list.get(0).topActivity;
		   String packageName = componentName.getPackageName();
		   if (!TextUtils.isEmpty(packageName) && packageName.equals(this.getPackageName())) { 
		     return true;
		  }
		   return false;
	}
	
	
	// 添加Activity到容器中
	public void addActivity(Activity activity) {
		// Activities register here so that onTerminate can finish them; removeActivity drops them
		// from the list.
		activities.add(activity);
	}
	
	// 从容器中移除Activity
	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	@Override
	public void onTerminate() {
		// Finishes the tracked activities and logs out before exitProcess, because System.exit
		// ends the process and nothing after it runs.
		super.onTerminate();
		for (Activity activity : activities) {
			activity.finish();
		}
		logout();
		exitProcess();
		
	}
	 /**
     * 获取软件版本信息
     */
    public String getVersionName(){
        String versionName;
    	try {
    		// ---get the package info---
    		PackageManager pm = this.getApplicationContext().getPackageManager();
    		PackageInfo pi = pm.getPackageInfo(this.getApplicationContext().getPackageName(), 0);
    		LogUtil.w("PackageInfo", pi.versionName);
    		versionName = pi.versionName;
    	} catch (PackageManager.NameNotFoundException e) {
    		// Falls back to the version_unknown string when the package info cannot be found.
    		versionName = this.getApplicationContext().getString(R.string.version_unknown);
    	}

    	return versionName;
	}

    
    public String getVersion() {
    	return getVersionName();
    }

    /**
     * getApiPath and getCiphertext both return the short version string.
     */
    public String getApiPath() {
    	return getShortVersion();
    }

    public String getCiphertext() {
    	return getShortVersion();
    }

    /** 登录前取设备信息（信鸽令牌） */
    public void initDeviceInfo() {
    	initXgPush();
    }

    public ChatStatus getDeviceInfo() {
    	return chatStatus;
    }

    protected void exitProcess() {
    	System.exit(0);
    }

    /** 短版本信息 **/
    public String getShortVersion(){
        String versionName;
        // Computed once and cached. For a version name of "2.3.15" the last dot is at index 3,
        // giving "V15". With no dot the field stays "", so it is recomputed on every call and ""
        // is returned.
        if(TextUtils.isEmpty(shortVersion)){
        	versionName=getVersionName();
        	int index=versionName.lastIndexOf(".");
        	if(index>=0){
        		shortVersion="V"+versionName.substring(index+1);
        	}
        }
        return shortVersion;
    }
    
	public ChatStatus getChatStatus() {
		return chatStatus;
	}

	
	
	/**
	 * Tracks the chat connection state in chatStatus and handles a disconnect caused by a
	 * conflict.
	 */
	class ChatConnectionListener implements ConnectionListener{

		@Override
		public void onConnected() {
			chatStatus.setChatConnected(true);	
		}

		@Override
		public void onDisConnected(String error) { //被踢出
			chatStatus.setChatConnected(false);
			// A disconnect error containing "conflict" logs the user out. In the foreground the
			// login screen opens with a "conflict" extra; otherwise a "conflict" flag is saved in
			// the "System" preferences. The editor is taken before logout, but it commits only
			// that flag.
			if(error!=null && error.contains("conflict")){
				LogUtil.i("chat discontect",error);
				SharedPreferences sharedata = appContext.getSharedPreferences("System", Context.MODE_PRIVATE);
			    SharedPreferences.Editor  editor= sharedata.edit();
                logout();
				if(isAppInForeground(appContext)){
					Intent intent = new Intent();
					intent.setClass(appContext, LoginActivity.class);
					// NEW_TASK is needed to start an activity from the application context, and
					// CLEAR_TASK removes the activities already in that task.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("conflict", true);
					startActivity(intent);
				}else{
					editor.putBoolean("conflict", true);
					editor.commit();
				}
			}
		}

		@Override
		public void onConnecting(String progress) {
		}

		@Override
		public void onReConnected() {
			chatStatus.setChatConnected(true);
			
		}

		@Override
		public void onReConnecting() {
			
			
		} 

	}


	public Date getLastDate() {
		return lastDate;
	}


	public void setLastDate(Date lastDate) {
		this.lastDate = lastDate;
	}

	


}
