/*
 * Uploads a crash log and decides whether to relaunch the app after a crash. When started, it
 * reads the file named by the "localFileUrl" extra fully into memory and posts it, with identity
 * fields from the "System" preferences, through HttpClient2 using an UploadTrackCallback. It then
 * updates the "restartNum" counter in the same preferences. On the first crash it schedules
 * BottomTabActivity to open again; on a second crash in a row it stops itself and resets the
 * counter. Binding returns a LocalBinder that gives in-process clients the service object.
 */
package com.almerex.obd.client;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.almerex.obd.client.activitys.BottomTabActivity;
import com.almerex.obd.client.http.HttpClient2;
import com.almerex.obd.client.http.RequestParams;
import com.almerex.obd.client.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class CrashService extends Service{
	static final String logTag=CrashService.class.getSimpleName();
	
	 private static final String uploadUrl="https://testapp.example/V3/uploadTrack";
	

	/**
	 * Lets a client bound in the same process call getService and use this service object
	 * directly.
	 */
	public class LocalBinder extends Binder {
		CrashService getService() {
            return CrashService.this;
        }
    }

	private IBinder binder = new LocalBinder();
	public HttpClient2 httpClient = HttpClient2.getInstance();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	
	@Override
	public void onCreate() { 
		Log.i(logTag,"onCreate");
		super.onCreate();	
	}
	@Override
	public void onStart(Intent intent, int startId) { 
		Log.i(logTag,"onStart");
		super.onStart(intent, startId);	
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) { 
		Log.i(logTag,"onStartCommand");
		Bundle extras = intent.getExtras();
		// The starting intent must carry extras with a "localFileUrl" path string.
		String localFileUrl = extras.getString("localFileUrl");
		Log.i(logTag,"localFileUrl="+"localFileUrl="+localFileUrl);
		// The upload comes before the restart decision, but its outcome does not affect it,
		// because uploadLocalFile catches every exception itself.
		uploadLocalFile(localFileUrl);
		updateRestartCount();
		// If the process is killed before the service stops, the system redelivers this last
		// intent, so the same file is read and uploaded again.
		return START_REDELIVER_INTENT;
	}
	@Override
	public void onDestroy() { 
		Log.i(logTag,"onDestroy");
		super.onDestroy();
	}

	public void uploadLocalFile(String localFileUrl){
		Log.i(logTag,"向服务器发送崩溃信息");	
		Log.i(logTag,"localFileUrl="+localFileUrl);	
		File localFile=new File(localFileUrl);
		try{
			FileInputStream fileInputStream=new FileInputStream(localFile);
			// Reads in 1000-byte chunks until read returns -1, so a 2500-byte file takes reads of
			// 1000, 1000 and 500 bytes. The whole file is held in memory.
			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream(1000);
			byte[] buffer = new byte[1000];
			int bytesRead = 0;
			while (true) {
				bytesRead = fileInputStream.read(buffer);
				if (bytesRead == -1)
					break;
				bytesOut.write(buffer, 0, bytesRead);
			}
			fileInputStream.close();
			bytesOut.close();
			final byte[] bytes = bytesOut.toByteArray();			
			Log.i(logTag,"bytes="+bytes.length);				
			uploadBytes(bytes);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private void uploadBytes(byte[] bytes){
		// "carid" becomes userId and "passport" is sent as stored, with empty strings when they
		// are absent. The cast requires the application class to be ObdApplication.
		SharedPreferences sharedata = getApplicationContext().getSharedPreferences("System", Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.put("userId",sharedata.getString("carid", ""));
		params.put("userType","0");
		params.put("appType","1");
		params.put("version",((ObdApplication)getApplicationContext()).getVersionName());
		params.put("passport",sharedata.getString("passport", ""));
		params.put("track", new ByteArrayInputStream(bytes), "crash.log");
		Log.i(logTag,"uploadUrl=="+uploadUrl);	
		UploadTrackCallback listener=new UploadTrackCallback(this,getApplicationContext(),false);
		httpClient.post(uploadUrl, params, listener);
	}

	/**
	 * Counts consecutive restarts. A stored 0 becomes 1, which schedules a relaunch and saves 1. A
	 * stored 1 becomes 2, which stops the service and saves 0.
	 */
	private void updateRestartCount(){	
		int savedNum = 0;
		SharedPreferences prefs=getSharedPreferences("System", Context.MODE_PRIVATE);
		int num = prefs.getInt("restartNum", 0);
		num = num+1;
		LogUtil.d(logTag,"num="+num);
		if(num>=2){	
			// 已重启过，不再重启，计数归零
			stopSelf();
		}else{
			// 500毫秒后重新打开主界面
			Intent intent = new Intent(getApplicationContext(), BottomTabActivity.class);
			PendingIntent restartIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
			AlarmManager mgr = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
			// The RTC alarm fires 500 ms from now but does not wake a sleeping device.
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, restartIntent);
			savedNum = num;
		}
		// savedNum stays 0 on the stop path, so the counter is reset there; commit writes it
		// before returning.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("restartNum", savedNum);
		editor.commit();
		LogUtil.d(logTag,"num11="+savedNum);
	}

}
