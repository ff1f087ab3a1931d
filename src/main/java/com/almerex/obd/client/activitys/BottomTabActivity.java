/*
 * Hosts the app's main screen: a four-tab pager (home, maintenance, query, mine) plus public
 * View-taking handlers that open feature screens. Most handlers are gated on the "isUser" flag in
 * the "System" preferences. onCreate builds the tabs, reads the customer-service id and name,
 * starts a chat login when needed, starts an update check and can jump to a tab named in the
 * intent. onStart refreshes maintenance info and unread notices for logged-in users. The header
 * photo flow returns through onActivityResult under codes 1 (camera), 2 (gallery) and 3 (crop),
 * and a successful crop is compressed and uploaded; the preferences object and one reused Intent
 * are shared across these methods.
 */
package com.almerex.obd.client.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.almerex.obd.R;
import com.almerex.obd.client.ApiConfig;
import com.almerex.obd.client.ObdApplication;
import com.almerex.obd.client.activitys.fragment.BaseFragment;
import com.almerex.obd.client.activitys.fragment.DemandFragment;
import com.almerex.obd.client.activitys.fragment.MaintenanceFragment;
import com.almerex.obd.client.activitys.fragment.MenuFragment;
import com.almerex.obd.client.activitys.fragment.MyCarFragment;
import com.almerex.obd.client.activitys.fragment.SelectPicPopFrament;
import com.almerex.obd.client.activitys.tabview.BottomTabView;
import com.almerex.obd.client.domain.LoginGuard;
import com.almerex.obd.client.http.HttpClient2;
import com.almerex.obd.client.http.RequestParams;
import com.almerex.obd.client.utils.ImagePathUtil;
import com.almerex.obd.client.utils.LogUtil;
import com.almerex.obd.client.utils.ToastUtil;
import com.almerex.obd.client.utils.UriPathUtil;
import com.almerex.obd.client.view.ConfirmDialog;
import com.easemob.chat.EMChatManager;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BottomTabActivity extends FragmentActivity implements
		SelectPicPopFrament.BackHandlerInterface {
	static final String TAG = BottomTabActivity.class.getSimpleName();

	private BottomTabView tabView;

	UpdateResponse updateResponse;

	/**
	 * Eight drawables, two per tab in tab order, normal first and selected second.
	 */
	private List<Drawable> tabIcons = null;

	/**
	 * One Intent is reused by most navigation handlers. Each handler resets its target with
	 * setClass, but extras added by airlines3 ("userId", "kefuName") stay on it for later
	 * launches.
	 */
	private Intent intent = new Intent();

	/**
	 * Set through setSelectedFragment so that onBackPressed can offer the back key to the picture
	 * popup first.
	 */
	private SelectPicPopFrament picPopFragment;

	public HttpClient2 httpClient = HttpClient2.getInstance();

	SharedPreferences sharedPreferences;

	int initialTab = 1;

	/**
	 * Tab to open on start, read from the "choseFramIndex" extra; the default -1 leaves the pager
	 * on its initial tab.
	 */
	private int chosenTabIndex = -1;

	/**
	 * Customer-service chat id and display name, loaded from preferences in onCreate with defaults
	 * "0" and the stock name.
	 */
	private String kefuId;
	private String kefuName;

	private ArrayList<String> tabTitles;

	long dayMillis = 24 * 60 * 60 * 1000l;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_bottom_tab);

		chosenTabIndex = getIntent().getIntExtra("choseFramIndex", -1);

		tabView = (BottomTabView) findViewById(R.id.mBottomTabView);
		// A limit of five pages on each side is more than four tabs need, so every tab fragment
		// stays alive while switching.
		tabView.getViewPager().setOffscreenPageLimit(5);
		MenuFragment homeFragment = new MenuFragment();
		MaintenanceFragment maintenanceFragment = new MaintenanceFragment();
		DemandFragment demandFragment = new DemandFragment();
		MyCarFragment myCarFragment = new MyCarFragment();

		ArrayList<BaseFragment> pages = new ArrayList<BaseFragment>();
		pages.add(homeFragment);
		pages.add(maintenanceFragment);
		pages.add(demandFragment);
		pages.add(myCarFragment);

		tabTitles = new ArrayList<String>();
		tabTitles.add("首页");
		tabTitles.add("养修");
		tabTitles.add("查询");
		tabTitles.add("我的");

		tabView.setUnselectedColor(Color.WHITE);
		tabView.setSelectedColor(getResources().getColor(R.color.all_blue_text));

		tabIcons = new ArrayList<Drawable>();
		tabIcons.add(getResources().getDrawable(R.drawable.tab_menu_nomal));
		tabIcons.add(getResources().getDrawable(R.drawable.tab_menu_select));
		tabIcons.add(getResources().getDrawable(
				R.drawable.tab_maintenance_nomal));
		tabIcons.add(getResources().getDrawable(
				R.drawable.tab_maintenance_select));
		tabIcons.add(getResources().getDrawable(R.drawable.tab_demand_nomal));
		tabIcons.add(getResources().getDrawable(R.drawable.tab_demand_select));
		tabIcons.add(getResources().getDrawable(R.drawable.tab_mycar_nomal));
		tabIcons.add(getResources().getDrawable(R.drawable.tab_mycar_select));

		// Titles, pages and icons are given in the same tab order, with icons holding two entries
		// per tab.
		tabView.addPagesWithIcons(tabTitles, pages, tabIcons);

		tabView.setTabPadding(5, 5, 5, 5);

		// The same "System" preferences back every gated handler and every request builder below.
		sharedPreferences = getSharedPreferences("System", Context.MODE_PRIVATE);

		kefuId = sharedPreferences.getString("kefuId", "0");
		kefuName = sharedPreferences.getString("kefuName", "客服代表");
		// 主动登录一次Easemob即时聊天
		startChatLoginIfNeeded();
		setupUmengUpdate();
		// Runs after the pages are added so the index refers to a built tab; a missing or negative
		// extra skips it.
		if (chosenTabIndex >= 0) {
			tabView.selectTab(chosenTabIndex);
		}
	}

	/**
	 * 友盟自动升级
	 */
	private void setupUmengUpdate() {
		// Turns off the WiFi-only limit, the automatic popup and the config check, then routes the
		// result to UmengUpdateResultListener instead of the library dialog. Any exception is
		// swallowed, so a failed check does not stop onCreate.
		try {
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateCheckConfig(false);
			UmengUpdateAgent.update(this);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateResultListener(this));

		} catch (Exception e) {

		}
	}

	/**
	 * 检测是否强制更新
	 */
	final void checkForceUpdate() {
		// Posts the version name, the stored passport (empty when none) and appType "1" to
		// BASE_URL plus the short version plus "/forceUpdate". ForceUpdateResponseHandler handles
		// the reply.
		SharedPreferences sp = getSharedPreferences("System",
				Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.put("version",
				((ObdApplication) getApplication()).getVersionName());
		params.put("passport",
				sp.getString("passport", ""));
		params.put("appType", "1");

		httpClient.post(ApiConfig.BASE_URL
				+ ((ObdApplication) getApplication()).getShortVersion()
				+ "/forceUpdate", params,
				new ForceUpdateResponseHandler(this, this, false));
	}

	public void examination(View v) {
		intent.setClass(this.getApplicationContext(), MyCarCheckActivity.class);
		startActivity(intent);
	}

	public void journey2(View v) {
		intent.setClass(this.getApplicationContext(), MyStrokeActivity1.class);
		startActivity(intent);
	}

	public void airlines3(View v) {
		// Logged-out users get the login prompt. Otherwise chat opens with the stored service id
		// run through toAdminId, so id "12" becomes "admin12".
		boolean isUser = sharedPreferences.getBoolean(
				"isUser", false);
		if (!isUser) {
			LoginGuard.promptLogin(this);
		} else {
			String kefuId = toAdminId(this.kefuId);
			intent.setClass(this.getApplicationContext(), ChatActivity.class);
			intent.putExtra("userId", kefuId);
			intent.putExtra("kefuName", kefuName);
			startActivity(intent);
		}
	}

	public void condition4(View v) {
		intent.setClass(this.getApplicationContext(), LiveActivity.class);
		startActivity(intent);
	}

	/** 优惠套餐 */
	public void onDiscountClick(View view) {
		// hasCarType must equal 1; any other value, including the default 0 when the key is
		// missing, shows the car-info dialog instead.
		if (sharedPreferences.getInt("hasCarType", 0) != 1) {
			showCarInfoTip();
		} else {
			intent.setClass(this.getApplicationContext(),
					DiscountPackagesActivity.class);
			startActivity(intent);
		}
	}

	public void message6(View v) {
		boolean isUser = sharedPreferences.getBoolean(
				"isUser", false);
		if (!isUser) {
			LoginGuard.promptLogin(this);
		} else {
			intent.setClass(this.getApplicationContext(),
					MessagesActivity.class);
			startActivity(intent);
		}
	}

	public void call7(View v) {
		boolean isUser = sharedPreferences.getBoolean(
				"isUser", false);
		if (!isUser) {
			LoginGuard.promptLogin(this);
		} else {
			intent.setClass(this.getApplicationContext(), CallActivity.class);
			startActivity(intent);
		}
	}

	public void secretary8(View v) {
		intent.setClass(this.getApplicationContext(), SecretaryActivity.class);
		startActivity(intent);
	}

	public void youhuijuan9(View v) {
		intent.setClass(this.getApplicationContext(), MyCouponsActivity.class);
		startActivity(intent);
	}

	public void yuyue10(View v) {
		boolean isUser = sharedPreferences.getBoolean(
				"isUser", false);
		// Login is checked before car type, so a logged-out user sees the login prompt and never
		// the car dialog.
		if (!isUser) {
			LoginGuard.promptLogin(this);
		} else {
			if (sharedPreferences.getInt("hasCarType", 0) != 1) {
				showCarInfoTip();
			} else {
				intent.setClass(this.getApplicationContext(),
						StoreListActivity.class);
				startActivity(intent);
			}
		}
	}

	public void more9(View v) {
		ToastUtil.showRes(this.getApplicationContext(), R.string.bottom_soon, Toast.LENGTH_SHORT);
	}

	public void violation2(View v) {
		boolean isUser = sharedPreferences.getBoolean(
				"isUser", false);
		if (!isUser) {
			LoginGuard.promptLogin(this);
		} else {
			intent.setClass(this.getApplicationContext(),
					ViolationActivity.class);
			startActivity(intent);
		}
	}

	public void insurance1(View v) {
		boolean isUser = sharedPreferences.getBoolean(
				"isUser", false);
		if (!isUser) {
			LoginGuard.promptLogin(this);
		} else {
			// This handler builds a fresh Intent, so it carries none of the extras left on the
			// shared one.
			Intent intent = new Intent();
			intent.setClass(this.getApplicationContext(),
					SafetyActivity.class);
			startActivity(intent);
		}
	}

	public void modifyHeader(View view) {
		boolean isUser = sharedPreferences.getBoolean(
				"isUser", false);
		if (!isUser) {
			LoginGuard.promptLogin(this);
		} else {
			// The chooser is added as a back-stack fragment; setSelectedFragment is how it gets
			// first claim on the back key.
			showFragment(new SelectPicPopFrament(), "selectPicPopFrament");
		}
	}

	private void showCarInfoTip() {
		final ConfirmDialog confirmDialog = new ConfirmDialog(this, "温馨提示",
				"老板，请您完善车辆信息，以便我们给您提供更精准的服务。");
		confirmDialog.setListener(new CarInfoTipDialogListener(this, confirmDialog));
		// The dialog is shown only when an application context is available.
		if (getApplicationContext() != null) {
			confirmDialog.show();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs every time the screen becomes visible again, so logged-in users get fresh
		// data on each return.
		boolean isUser = sharedPreferences.getBoolean(
				"isUser", false);
		if (isUser) {
			refreshData();
		}
	}

	private void refreshData() {
		// Both requests share one try block: if the first throws, the notice fetch is skipped and
		// only the message is logged.
		try {
			requestMaintenanceInfo();
			fetchUnreadNotices();
		} catch (Exception e) {
			LogUtil.error(TAG, e.getMessage());
		}
	}

	private void fetchUnreadNotices() {
		RequestParams params = new RequestParams();
		// Asks "/noticeUnRead" for the stored car id and passport, and NoticeUnreadResponseHandler
		// consumes the reply.
		params.put("carId",
				sharedPreferences.getString("carid", ""));
		params.put("passport",
				sharedPreferences.getString("passport", ""));
		HttpClient2
				.getInstance()
				.get(ApiConfig.BASE_URL
						+ ((ObdApplication) getApplication()).getShortVersion()
						+ "/noticeUnRead", params,
						new NoticeUnreadResponseHandler(this, this, false));
	}

	private void fetchUnreadCount() {
		SharedPreferences sp = getSharedPreferences("System",
				Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.put("carId",
				sp.getString("carid", ""));
		params.put("passport",
				sp.getString("passport", ""));

		HttpClient2
				.getInstance()
				.get(ApiConfig.BASE_URL
						+ ((ObdApplication) getApplication()).getShortVersion()
						+ "/noticeUnRead", params,
						new UnreadCountResponseHandler(this, this, false));
	}

	private void requestMaintenanceInfo() {
		RequestParams params = new RequestParams();
		params.put("carId",
				sharedPreferences.getString("carid", ""));
		params.put("passport",
				sharedPreferences.getString("passport", ""));
		LogUtil.debug(TAG, "carId =" + sharedPreferences.getString("carid", ""));
		// Logs "***" or an empty string in place of the passport, so its value never reaches the
		// log.
		LogUtil.debug(TAG,
				"passport ="
						+ (TextUtils.isEmpty(sharedPreferences
								.getString("passport", "")) ? "" : "***"));
		HttpClient2
				.getInstance()
				.get(ApiConfig.BASE_URL
						+ ((ObdApplication) getApplication()).getShortVersion()
						+ "/mainteranceInfo", params,
						new MaintenanceInfoResponseHandler(this, this, false));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.info(TAG, "requestCode=" + requestCode + ",resultCode="
				+ resultCode);
		// A cancelled camera, pick or crop changes nothing.
		if (resultCode == RESULT_OK) {
			handleActivityResult(requestCode, data);
		}
	}

	private void handleActivityResult(int requestCode, Intent data) {
		// Request codes: 1 is a camera shot, 2 is a gallery pick and 3 is the finished crop.
		switch (requestCode) {
		case 1:
			// 拍照的照片路径由参数传入
			Uri photoUri = Uri.fromFile(new File(
					ImagePathUtil.getPhotoPath(sharedPreferences.getString(
							"carid", ""))));
			// The camera image is read back from the path ImagePathUtil builds from the car id,
			// not from data, so this case works even when data is null.
			cropImage(photoUri);
			break;
		case 2:
			// 相册选择图片,返回的照片路径在data里
			if (data != null) {
				cropImage(data.getData()); // 剪切图片
			}
			break;
		case 3:
			LogUtil.info(TAG, "data++data++++++++++++" + data);
			if (data != null) {
				try {
					// processCropResult reads the cropped file from disk; any exception there is
					// printed and no upload happens.
					processCropResult(data);
				} catch (Exception e) {
					LogUtil.info(TAG, "++++++++++++++++++++");
					e.printStackTrace();
				}
			} else {
				LogUtil.info(TAG, "data++++++++++++++" + data);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 剪切图片
	 * 
	 * @param uri
	 */
	public void cropImage(Uri uri) {
		int sdkVersion = Build.VERSION.SDK_INT;

		final boolean isKitKat = sdkVersion >= 19;

		LogUtil.debug(TAG, "isKitKat=" + isKitKat);

		try {
			// The crop source is the file behind the given URI, and the output goes under external
			// storage at the crop path, the same place processCropResult later decodes.
			String corpPath = ImagePathUtil.getCropPath(getApplicationContext(),
					sharedPreferences.getString("carid", ""));
			LogUtil.debug(TAG, "corpPath=" + corpPath);
			String path = UriPathUtil.getPath(this, uri);
			File f = new File(path);
			File file = new File(Environment.getExternalStorageDirectory(),
					corpPath);

			Intent intent = new Intent(this, CropImage.class);
			intent.putExtra("image-src", f.getPath()); // 传入图片资源地址
			intent.putExtra("image-path", file.getPath());
			// Asks for a square 1:1 crop scaled to 140 by 140 pixels; the result comes back under
			// request code 3.
			intent.putExtra("scale", true);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 140);
			intent.putExtra("outputY", 140);
			intent.putExtra("noFaceDetection", false);

			LogUtil.info(TAG, "CropImage");
			startActivityForResult(intent, 3);
		} catch (Exception e) {
			LogUtil.error(TAG, "Error while creating temp file", e.getMessage());
		}
	}

	private void processCropResult(Intent data) {
		// Non-null extras only gate this step; the image itself is decoded from the fixed crop
		// path on external storage.
		if (data.getExtras() != null) {
			String file = ImagePathUtil.getCropPath(getApplicationContext(),
					sharedPreferences.getString("carid", ""));
			LogUtil.debug(TAG, "old=" + file);

			LogUtil.debug(TAG, "new=" + Environment.getExternalStorageDirectory()
					+ "/" + file);
			Bitmap tempBitmap = BitmapFactory.decodeFile(Environment
					.getExternalStorageDirectory() + "/" + file);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Re-encodes at JPEG quality 60 before upload. decodeFile returns null for a missing
			// or unreadable file, which makes this line throw into the catch in case 3.
			tempBitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
			final byte[] photoBytes = baos.toByteArray();
			if (photoBytes != null && photoBytes.length > 0) {

				LogUtil.debug(TAG, "" + photoBytes.length);
				uploadHead(photoBytes);

			} else {
				LogUtil.info(TAG, "size is null");
			}
		} else {
			LogUtil.info(TAG, "no data");
		}
	}

	private void uploadHead(byte[] photoBytes) {
		RequestParams params = new RequestParams();
		params.put("carId",
				sharedPreferences.getString("carid", ""));
		params.put("passport",
				sharedPreferences.getString("passport", ""));
		// The photo bytes go as the multipart part "head" with file name "aa.png", next to the car
		// id and passport.
		params.put("head", new ByteArrayInputStream(photoBytes), "aa.png");

		httpClient.post(ApiConfig.BASE_URL
				+ ((ObdApplication) getApplication()).getShortVersion()
				+ "/upLoadHead", params,
				new UploadHeadResponseHandler(this, this, false));
	}

	@Override
	public void setSelectedFragment(SelectPicPopFrament selectedFragment) {
		this.picPopFragment = selectedFragment;
	}

	@Override
	public void onBackPressed() {
		// The popup gets the back key first; the default back runs only when no popup is set or it
		// returns false.
		if (picPopFragment == null || !picPopFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}

	private void showFragment(Fragment fragment, String tag) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Adding to fragment_container on the back stack under the tag lets Back remove the popup.
		ft.add(R.id.fragment_container, fragment, tag);
		ft.addToBackStack(tag);
		ft.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only shows a toast; nothing else is blocked while offline.
		if (!ImagePathUtil.isNetworkAvailable(this)) {
			ToastUtil.show(this,
					"网络不可用，请检查网络连接！",
					Toast.LENGTH_SHORT);
		}
	}

	private void startChatLoginIfNeeded() {
		// 调用sdk登陆方法登陆聊天服务器
		if (!ObdApplication.getInstance().getChatStatus().isLoggedIn()
				&& !TextUtils.isEmpty(kefuId)) {
			new ChatLoginTask().execute();
		}
	}

	/**
	 * Runs the chat login off the UI thread. doInBackground always returns true, and
	 * ChatLoginCallback receives the real outcome.
	 */
	class ChatLoginTask extends
			AsyncTask<Void, Object, Boolean> {
		private ChatLoginTask() {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The chat user name is "car" plus the stored car id, so id "57" gives "car57" and a
			// missing id gives "car0".
			String currentUsername = toCarId(sharedPreferences.getString(
					"carid", "0"));
			LogUtil.info(TAG, "username=" + currentUsername);
			EMChatManager.getInstance().login(currentUsername, "YOUR_CHAT_PASSWORD",
					new ChatLoginCallback(this, currentUsername));
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
		}

	}

	/**
	 * 将客服id转换为环信id
	 */
	public String toAdminId(String adminId) {
		// Prefixes the service id so it matches the chat account naming, for example "7" becomes
		// "admin7".
		return "admin" + adminId;
	}

	/**
	 * 将车id转换为环信id
	 */
	public String toCarId(String carId) {
		// The car-side counterpart of toAdminId: "57" becomes "car57".
		return "car" + carId;
	}
}
