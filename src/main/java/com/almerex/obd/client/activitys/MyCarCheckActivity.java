/*
 * Runs the car check in stages. A StatusPollThread wakes every second and hands off to the UI
 * thread. There, it waits until the check is still active and the /carRealTimeError request has
 * finished, then chains CheckItemLoader steps through a Handler. The poll thread, the step chain
 * and the HTTP callback share the flags isChecking, isLoading and errorsAnswered, which decide
 * when each stage may begin. loadRealTimeErrors goes with every start, because it clears the error
 * list and the flag that the listing waits on. After the tally, users without isUser get the demo
 * prompt and everyone else triggers a /addOtherJifen request.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.almerex.obd.R;
import com.almerex.obd.client.ActivitySupport;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.activitys.adapter.CheckItemAdapter;
import com.almerex.obd.client.activitys.adapter.CheckResultAdapter;
import com.almerex.obd.client.domain.CheckItem;
import com.almerex.obd.client.domain.CheckResult;
import com.almerex.obd.client.http.RequestParams;
import com.almerex.obd.client.http.ResponseCallback;
import com.almerex.obd.client.utils.Errcodes;
import com.almerex.obd.client.utils.ToastUtil;
import com.almerex.obd.client.view.ConfirmDialog;
import com.almerex.obd.client.view.ErrorDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * 爱车体检
 * </p>
 */
public class MyCarCheckActivity extends ActivitySupport implements
		AdapterView.OnItemClickListener {
	/**
	 * Car check screen. A spinning image runs for about a second, then each Errcodes entry
	 * is listed one at a time with a progress bar. The real-time errors fetched from the server
	 * are then tallied into four subsystem results.
	 */
	String tag=MyCarCheckActivity.class.getSimpleName();
	private ImageView carImage;
	/**
	 * 体检图片
	 */
	private ImageView checkImage;
	private ImageView signalImage;
	/**
	 * 心跳图片
	 */
	ImageView heartbeatImage;
	/**
	 * 体检进度条
	 */
	private SeekBar progressBar;
	private Animation rotateAnimation;
	private boolean isChecking = true;
	private int initialProgress = 0;
	
	/**
	 * 返回按钮
	 */
	private TextView backButton;
	/**
	 * 刷新按钮
	 */
	private TextView refreshButton;
	private TextView titleText;
	private ListView checkItemList;
	private ListView resultList;
	private CheckItemAdapter checkItemAdapter;
	private CheckResultAdapter resultAdapter;
	private TextView progressPercent;
	/**
	 * 已检测的项目
	 */
	private List<CheckItem> checkItems = new ArrayList<CheckItem>();
	/**
	 * 检查出问题的项目
	 */
	List<CheckItem> errorItems = new ArrayList<CheckItem>();
	private List<CheckResult> resultItems = new ArrayList<CheckResult>();
	private boolean isLoading = false;
	/** Whether the /carRealTimeError answer (or failure) is handled; the listing waits for it. */
	private boolean errorsAnswered = false;
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycarcheck_test);
		progressBar = (SeekBar) findViewById(R.id.seekBar);
		// The maximum is one step per Errcodes entry plus initialProgress (0), so the bar is full
		// once every code has been listed.
		progressBar.setMax(Errcodes.Codes().size()+
				initialProgress);
		progressBar.setEnabled(false);
		checkImage = (ImageView) findViewById(R.id.chekImg);
		heartbeatImage=(ImageView) findViewById(R.id.heartbeatImg);
		rotateAnimation = AnimationUtils.loadAnimation(this,
				R.anim.car_check_rote);
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimation.setInterpolator(lin);
		checkItemList = (ListView) findViewById(R.id.carCheckItem_ll);
		checkItemAdapter = new CheckItemAdapter(this, checkItems);
		checkItemList.setAdapter(checkItemAdapter);
		resultList = (ListView) findViewById(R.id.checkResult_ll);
		resultAdapter = new CheckResultAdapter(this, resultItems);
		resultList.setAdapter(resultAdapter);
		resultList.setOnItemClickListener(this);
		refreshButton = (TextView) findViewById(R.id.titleRightbtn);
		refreshButton.setBackgroundResource(R.drawable.car_check_flush);
		backButton = (TextView) findViewById(R.id.titleftbtn);
		backButton.setBackgroundResource(R.drawable.returnlast);
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText("爱车体检");
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restartCheck();
			}
		});
		progressPercent = (TextView) findViewById(R.id.seekBarPercent);
		// Built once here and shown from the last loader step when showDemoTip is set.
		demoDialog = new ConfirmDialog(this, "温馨提示",
				"老板，这是演示数据，如您想获取真实车辆数据信息，请联系示例客服领取OBD设备吧！");
		demoDialog
				.setCallback(new ConfirmDialog.Callback() {

					@Override
					public void onClicked(View v) {
						Intent intent = new Intent(MyCarCheckActivity.this,
								GetObdDeviceActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.animate_fadein_in,
								R.anim.animate_push_left_out);

					}
				});

		// The request runs alongside the spin. The listing begins at the first poll after its
		// callback finishes, so a slow answer keeps the spin going beyond one second.
		startCheck();
		// 加载实时故障码
		loadRealTimeErrors();
	}

	/**
	 * 开始体检
	 */
	public void startCheck() {
		// Set before the thread starts, because the thread's loop exits at once while this is
		// false.
		isChecking = true;
		checkImage.startAnimation(rotateAnimation);
		// The poll thread sleeps 1 s, then posts to the UI thread, where stopCheck clears
		// isChecking and ends the loop once the errors are answered (else it polls again). If the
		// loop wakes again before that post has run, the second post returns at its isChecking check.
		new StatusPollThread().start();

	}

	public void restartCheck() {
		// isLoading is true only while CheckItemLoader steps run: each step sets it and stopCheck
		// clears it. So refresh is refused during the listing but accepted during the spin.
		if (isLoading) {
			ToastUtil.show(this, "体检中，请勿刷新", Toast.LENGTH_SHORT);
		} else {
			// Clearing isChecking first makes any pending poll post return without starting a
			// listing; it is set again before the new poll thread starts.
			isChecking = false;
			resetProgress();
			checkImage.clearAnimation();
			checkImage.startAnimation(rotateAnimation);
			progressBar.setEnabled(false);
			progressBar.setProgress(0);
			resultAdapter.clear();
			resultAdapter.notifyDataSetChanged();
			isChecking = true;
			new StatusPollThread().start();
			// 加载实时故障码
			loadRealTimeErrors();
			// The label is reset by hand because only a loader step writes it.
			progressPercent.setText("0%");
		}

	}

	public void stopCheck() {
		// Stops the spin and, by clearing isChecking, lets the poll loop end after its current
		// sleep.
		checkImage.clearAnimation();
		progressBar.setEnabled(false);
		isChecking = false;
		isLoading = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// preferences is first assigned in loadRealTimeErrors, which onCreate calls, so it is set
		// by the time onStart reads it.
		boolean isUser = preferences.getBoolean("isUser", false);
		if(!isUser){
			// Only ever set to true here; it chooses the demo prompt over the points request at
			// the end of a check.
			showDemoTip = true;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 心跳动画
	 */
	final void playHeartbeat() {
		// Grows the heartbeat image to 1.8 times its size around its centre while fading it to 40%
		// opacity over 200 ms.
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(1.0f, 1.8f, 1.0f, 1.8f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(1.0f, 0.4f));
		set.setDuration(200);
		set.setInterpolator(new AccelerateInterpolator());
		set.setFillAfter(true);
		set.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing on end drops the filled-after state, so the image snaps back to its
				// normal size and opacity.
				heartbeatImage.clearAnimation();
			}
		});
		heartbeatImage.startAnimation(set);
	}

	/**
	 * Runs off the UI thread and touches views only through runOnUiThread.
	 */
	class StatusPollThread extends Thread {

		@Override
		public void run() {
			while (isChecking) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// errorsAnswered is written by the HTTP callback's onFinish, so an
						// unanswered request leaves the spin running for another second.
						if (!isChecking || !errorsAnswered) {
							return;
						}
						stopCheck();
						// 加载故障码项目
						Handler handler = new Handler();
						// The loader is posted, not started, so although it extends Thread, its
						// run executes on the UI thread, one entry per call.
						handler.post(new CheckItemLoader(handler));
					}
				});

			}

		}

	}

	/**
	 * 加载故障码项目
	 */
	class CheckItemLoader extends Thread {
		/**
		 * The iteration state lives in the loader, so the same instance, reposted through the
		 * handler, resumes at the next key; a restart builds a new loader that begins at the first
		 * key.
		 */
		private final Iterator<String> keyIterator = Errcodes.Codes().keySet()
				.iterator();
		private Handler handler;

		CheckItemLoader(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			// Set on every step; the final step's stopCheck clears it.
			isLoading = true;
			if (keyIterator.hasNext()) {
				String key = keyIterator.next();
				String value = Errcodes.Codes().get(key);
				// Progress rises by one per listed code. With 50 codes, after 7 steps the percent
				// below is 7*100/50 = 14, and integer division rounds it down.
				progressBar.setProgress(progressBar.getProgress() + 1);
				CheckItem item = new CheckItem();
				item.setCode(key);
				item.setName(value);
				checkItemAdapter.add(item);
				checkItemAdapter.notifyDataSetChanged();
				checkItemList.setSelection(checkItems.size());
				progressPercent.setText(progressBar.getProgress() * 100
						/ progressBar.getMax() + "%");
				// Reposting itself after 1 ms lets the list redraw between entries.
				handler.postDelayed(this, 1);
			} else {
				checkItemList.setVisibility(View.GONE);
				// The listing starts only after RealTimeErrorCallback has run. An item whose subsystem
				// matches none of the four constants is counted nowhere.
				int bodyErrorCount = 0;
				int chassisErrorCount = 0;
				int powertrainErrorCount = 0;
				int networkErrorCount = 0;
				for (Iterator<CheckItem> errorIterator = errorItems.iterator(); errorIterator
						.hasNext();) {
					CheckItem item = errorIterator.next();
					if (item.getSubsystem() == CheckItem.SUBSYSTEM_BODY) {
						bodyErrorCount++;
					}
					if (item.getSubsystem() == CheckItem.SUBSYSTEM_CHASSIS) {
						chassisErrorCount++;
					}
					if (item.getSubsystem() == CheckItem.SUBSYSTEM_POWERTRAIN) {
						powertrainErrorCount++;
					}
					if (item.getSubsystem() == CheckItem.SUBSYSTEM_NETWORK) {
						networkErrorCount++;
					}
				}
				/**
				 * 测试结果
				 */
				CheckResult drivetrain = new CheckResult();
				drivetrain.setName("动力总成系统");
				drivetrain.setIcon(R.drawable.car_check_dl);
				drivetrain.setErrorCount(powertrainErrorCount);
				CheckResult bodywork = new CheckResult();
				bodywork.setName("车身系统");
				bodywork.setIcon(R.drawable.car_check_cs);
				bodywork.setErrorCount(bodyErrorCount);
				CheckResult chassis = new CheckResult();
				chassis.setName("底盘悬挂系统");
				chassis.setIcon(R.drawable.car_check_dp);
				chassis.setErrorCount(chassisErrorCount);
				CheckResult network = new CheckResult();
				network.setName("网络通讯系统");
				network.setIcon(R.drawable.car_check_wl);
				network.setErrorCount(networkErrorCount);
				resultAdapter.add(drivetrain);
				resultAdapter.add(bodywork);
				resultAdapter.add(chassis);
				resultAdapter.add(network);
				resultAdapter.notifyDataSetChanged();
				resultList.setVisibility(View.VISIBLE);
				// Clears isLoading, so refresh is accepted again.
				stopCheck();
				if (showDemoTip) {
					showDemoDialog();
				} else {
					addCheckJifen();
				}
			}
		}

	}

	public void returnLast(View view) {
		finish();
	}

	/**
	 * 加载实时故障码
	 */
	public void loadRealTimeErrors() {
		// Loaded here rather than earlier in onCreate; every later reader of preferences depends
		// on this call having run once.
		preferences = getSharedPreferences("System", MODE_PRIVATE);
		final RequestParams params = new RequestParams();
		params.put("carId", preferences.getString("carid", ""));
		params.put("passport", preferences.getString("passport", ""));
		// Clearing the list and the flag before the request means a restart tallies only the new
		// answer and waits for it.
		errorItems.clear();
		errorsAnswered = false;
		// The URL joins ApiConfig.BASE_URL, the application's short version and the endpoint;
		// carId and passport come from the System preferences and are empty if absent.
		client.get(ApiConfig.BASE_URL
				+ ((ObdApplication) this.getApplication()).getShortVersion()
				+ "/carRealTimeError", params, new RealTimeErrorCallback(
				getApplicationContext(), false));
	}

	boolean showDemoTip = false;
	ConfirmDialog demoDialog;

	final void addCheckJifen() {
		final RequestParams params = new RequestParams();
		params.put("carId", preferences.getString("carid", ""));
		params.put("passport", preferences.getString("passport", ""));
		params.put("type", "0");
		client.post(ApiConfig.BASE_URL
				+ ((ObdApplication) this.getApplication()).getShortVersion()
				+ "/addOtherJifen", params, new AddCheckJifenCallback(
				getApplicationContext(), false));
	}

	private class RealTimeErrorCallback extends ResponseCallback {

		public RealTimeErrorCallback(Context context, boolean showDialog) {
			super(context, showDialog);
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Set after the superclass handling, so the next UI-thread poll check can start the
			// listing.
			errorsAnswered = true;
		}

		final public void onSuccess(JSONObject response) {
			// A missing status defaults to 0 and, like any value other than 200, leaves errorItems
			// empty, so all four counts stay 0.
			int status = response.optInt("status", 0);
			
			if (status == 200) {
				JSONArray array = response.optJSONArray("data");
				CheckItem item;
				JSONObject obj;
				for (int i = 0; i < array.length(); i++) {
					obj = array.optJSONObject(i);
					item = new CheckItem();
					item.setCode(obj.optString("errorCode"));
					item.setName(obj.optString("feedback"));
					// optInt gives 0 when subsystem is missing.
					item.setSubsystem(obj.optInt("subsystem"));
					// Only codes present in Errcodes are kept, so the counts refer to codes
					// the list shows.
					if (Errcodes.Codes().containsKey(item.getCode())) {
						errorItems.add(item);
					}
				}
			}
		}

	}

	private class AddCheckJifenCallback extends ResponseCallback {

		public AddCheckJifenCallback(Context context, boolean showDialog) {
			super(context, showDialog);
		}

		final public void onSuccess(JSONObject response) {
			int status = response.optInt("status", 0);
			if (status == 200) {
				JSONObject data = response.optJSONObject("data");
				// The toast shows the points read from data.addJifen, which is 0 if absent.
				int addedJifen = data.optInt("addJifen");
				ToastUtil.show(MyCarCheckActivity.this, "体检！加积分啦~~" + addedJifen, Toast.LENGTH_SHORT);
			}
		}

	}

	final void resetProgress() {
		// Returns the bar to initialProgress, empties the item list and swaps visibility back, so
		// the item list shows and the results stay hidden until the next tally.
		progressBar.setProgress(initialProgress);
		checkItemAdapter.clear();
		checkItemAdapter.notifyDataSetChanged();
		checkItems.clear();
		checkItemList.setVisibility(View.VISIBLE);
		resultList.setVisibility(View.GONE);
	}

	final void showDemoDialog() {
		if (getApplicationContext() != null) {
			demoDialog.show();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the tapped result from resultItems, the list handed to resultAdapter; only a
		// result with errors opens a dialog, so tapping a clean subsystem does nothing.
		CheckResult result = resultItems.get(position);
		if (result != null && result.getErrorCount() > 0) {
			showErrorDialog(result.getName(), result.getErrorCount());
		}
	}

	private void showErrorDialog(String name, int errorCount) {

		// For example, the body result with 3 errors gives "车身系统3个错误代码!". The second text appends
		// the "ztel" preference, which is empty if unset.
		String message = name + errorCount + "个错误代码!";
		String serviceMes = "请及时联系客服咨询车况\n" + preferences.getString("ztel", "");
		ErrorDialog dialog = new ErrorDialog(this, message, serviceMes);
		dialog.show();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

}
