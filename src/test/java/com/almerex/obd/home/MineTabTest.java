/*
 * Robolectric tests for the mine tab and the screens it leads to: header and points, daily
 * sign-in, login-gated shortcuts, the points mall, avatar picking and cropping, settings, about
 * and the guide. The tests reuse HomeTabsTest's open, next and assertLoginPrompt, and change
 * StubServerRule's server state before building screens. MediaScanner is a content provider
 * registered under the MediaStore authority. It records which file the camera flow asked it to
 * scan and answers with a content uri.
 */
package com.almerex.obd.home;

import static com.almerex.obd.home.HomeTabsTest.assertLoginPrompt;
import static com.almerex.obd.home.HomeTabsTest.next;
import static com.almerex.obd.home.HomeTabsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.almerex.obd.R;
import com.almerex.obd.client.activitys.AboutActivity;
import com.almerex.obd.client.activitys.AgreementActivity;
import com.almerex.obd.client.activitys.BottomTabActivity;
import com.almerex.obd.client.activitys.CreditActivity;
import com.almerex.obd.client.activitys.FunctionsActivity;
import com.almerex.obd.client.activitys.GetObdDeviceActivity;
import com.almerex.obd.client.activitys.MyObdDeviceActivity;
import com.almerex.obd.client.activitys.MySettingActivity;
import com.almerex.obd.client.activitys.PromiseHistoryActivity;
import com.almerex.obd.client.activitys.ShowHeaderActivity;
import com.almerex.obd.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import eu.janmuller.android.simplecropimage.CropImage;
import stubserver.StubServer;

/** The mine tab: owner header, points, sign-in, shortcuts, points mall, avatar and settings. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
	@Rule
	public final StubServerRule server = new StubServerRule();

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void headerShowsOwnerOrGuestAndPointsFromTheServer() throws Exception {
		// A guest sees a default name and phone number instead of an owner's.
		BottomTabActivity guest = open();
		assertEquals("汽车秘书", text(guest, R.id.myname));
		assertEquals("13000000000", text(guest, R.id.myphone));
		// The sign-in button's grandparent is the mine page's root, which holds its own titleText.
		android.view.View mine = (android.view.View) guest.findViewById(R.id.yaoqiandao).getParent().getParent();
		assertEquals("我的账户", ((TextView) mine.findViewById(R.id.titleText)).getText().toString());

		// The points are set before login, and the header shows them once the asynchronous refresh
		// lands.
		StubServerRule.state().getJSONArray("owners").getJSONObject(0).put("jifen", 345);
		StubServerRule.loginAsOwner();
		BottomTabActivity a = open();
		assertEquals("张先生", text(a, R.id.myname));
		assertEquals("13800000001", text(a, R.id.myphone));
		StubServerRule.waitFor(() -> "345".equals(text(a, R.id.myjifen)));
	}

	@Test
	public void signInOnceADay() throws Exception {
		StubServerRule.loginAsOwner();
		BottomTabActivity a = open();
		// The owner starts with 120 points, and signing in adds 5: 120 + 5 = 125. A second tap is
		// refused and the server total stays at 125.
		StubServerRule.waitFor(() -> "120".equals(text(a, R.id.myjifen)));
		assertEquals("签到", text(a, R.id.yaoqiandao));
		a.findViewById(R.id.yaoqiandao).performClick();
		StubServerRule.waitFor(() -> "125".equals(text(a, R.id.myjifen)) && "已签到".equals(text(a, R.id.yaoqiandao)));
		assertEquals("签到成功，积分+5", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.yaoqiandao).performClick();
		StubServerRule.waitFor(() -> "今天已经完成过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(125, StubServerRule.state().getJSONArray("owners").getJSONObject(0).getIntValue("jifen"));

		// A freshly opened screen shows the signed-in state, so it is read back rather than kept
		// only in the first activity.
		BottomTabActivity again = open();
		StubServerRule.waitFor(() -> "已签到".equals(text(again, R.id.yaoqiandao)));
	}

	@Test
	public void guestSignInShowsTheServersRefusal() {
		BottomTabActivity a = open();
		a.findViewById(R.id.yaoqiandao).performClick();
		StubServerRule.waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		// The server's refusal leaves the guest's points at 0.
		assertEquals("0", text(a, R.id.myjifen));
	}

	@Test
	public void shortcutsAndEntriesCheckLogin() throws Exception {
		BottomTabActivity a = open();
		a.findViewById(R.id.daifukuan).performClick();
		assertLoginPrompt(a);
		a.findViewById(R.id.myjifenShop).performClick();
		assertLoginPrompt(a);
		a.findViewById(R.id.mySetting).performClick();
		assertEquals(MySettingActivity.class.getName(), next(a).getComponent().getClassName());

		StubServerRule.loginAsOwner();
		a = open();
		a.findViewById(R.id.daipingjia).performClick();
		Intent orders = next(a);
		assertEquals(PromiseHistoryActivity.class.getName(), orders.getComponent().getClassName());
		// The daipingjia shortcut opens the order history with flag 3.
		assertEquals(3, orders.getIntExtra("flag", -1));
		a.findViewById(R.id.myOBD).performClick();
		assertEquals(MyObdDeviceActivity.class.getName(), next(a).getComponent().getClassName());

		// The account logged in here is sent to GetObdDeviceActivity instead of
		// MyObdDeviceActivity.
		StubServerRule.loginAs("13800000002", "654321");
		a = open();
		a.findViewById(R.id.myOBD).performClick();
		assertEquals(GetObdDeviceActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void pointsMallOpensTheOwnersPageAndShares() throws Exception {
		StubServerRule.loginAsOwner();
		BottomTabActivity a = open();
		a.findViewById(R.id.myjifenShop).performClick();
		Intent i = next(a);
		String url = i.getStringExtra("url");
		// The mall URL carries the owner's carId and passport as query parameters.
		assertTrue(url, url.endsWith("/V10/goJifenMall?carId=1001&passport=pass1001"));
		CreditActivity mall = Robolectric.buildActivity(CreditActivity.class, i).setup().get();
		assertEquals(Color.parseColor("#0acbc1"),
				((ColorDrawable) mall.findViewById(R.id.credit_nav).getBackground()).getColor());
		assertEquals(Color.WHITE, ((TextView) mall.findViewById(R.id.credit_title)).getCurrentTextColor());
		assertEquals(url, shadowOf((WebView) mall.findViewById(R.id.credit_web)).getLastLoadedUrl());
		// The page is fetched directly to check that it shows the owner's current 120 points.
		String page = new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8");
		assertTrue(page, page.contains("张先生 当前积分：120"));

		mall.findViewById(R.id.credit_share).performClick();
		// Sharing configures the share service with the mall page as its target and opens it at
		// least once.
		com.umeng.socialize.controller.UMSocialService share = com.umeng.socialize.controller.UMServiceFactory
				.getUMSocialService("com.umeng.share");
		assertEquals(url, share.getTargetUrl());
		assertTrue(share.getOpenCount() > 0);
	}

	@Test
	public void avatarIsPickedCroppedUploadedAndShown() throws Exception {
		StubServerRule.loginAsOwner();
		BottomTabActivity a = open();
		a.findViewById(R.id.myhead_imgbtn).performClick();
		// The photo chooser appears asynchronously after the tap and closes once a choice is made.
		StubServerRule.waitFor(() -> a.findViewById(R.id.btn_pick_photo) != null);
		a.findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		StubServerRule.waitFor(() -> a.findViewById(R.id.btn_pick_photo) == null);

		// A 300 by 200 red JPEG is written to external storage to act as the picked photo.
		File photo = new File(Environment.getExternalStorageDirectory(), "pick.jpg");
		Bitmap bmp = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// A picked photo leads straight to a crop request. The cropper is run and its result is
		// fed back to trigger the upload.
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		Activity cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		shadowOf(a).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		StubServerRule.waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// The upload is stored on the server under head/1001.
		assertTrue(StubServer.files.containsKey("head/1001"));
		ImageView head = (ImageView) open().findViewById(R.id.myhead_imgbtn);
		// The shown avatar is 140 pixels wide, which matches the crop request's outputX of 140.
		assertEquals(140, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());

		ShowHeaderActivity show = Robolectric.buildActivity(ShowHeaderActivity.class).setup().get();
		ImageView img = (ImageView) show.findViewById(R.id.show_header_img);
		StubServerRule.waitFor(() -> img.getDrawable() instanceof BitmapDrawable);
		assertEquals(140, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void pickerTakesBackFirstAndTheCameraPhotoGoesToTheCropper() throws Exception {
		BottomTabActivity guest = open();
		guest.findViewById(R.id.myhead_imgbtn).performClick();
		assertLoginPrompt(guest);

		StubServerRule.loginAsOwner();
		BottomTabActivity a = open();
		a.findViewById(R.id.myhead_imgbtn).performClick();
		StubServerRule.waitFor(() -> a.findViewById(R.id.btn_take_photo) != null);
		// Back closes the chooser first and leaves the activity running.
		a.onBackPressed();
		StubServerRule.waitFor(() -> a.findViewById(R.id.btn_take_photo) == null);
		assertFalse(a.isFinishing());

		a.findViewById(R.id.myhead_imgbtn).performClick();
		StubServerRule.waitFor(() -> a.findViewById(R.id.btn_take_photo) != null);
		// Registering MediaScanner under the MediaStore authority lets the camera flow's provider
		// call reach it.
		Robolectric.buildContentProvider(MediaScanner.class).create(android.provider.MediaStore.AUTHORITY);
		a.findViewById(R.id.btn_take_photo).performClick();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera flow asks for FILE to be scanned before the capture starts.
		assertEquals(MediaScanner.FILE, MediaScanner.scanned);
		// Other queued for-result intents are drained, so the checks below only see what the
		// camera result starts.
		while (shadowOf(a).getNextStartedActivityForResult() != null) {
		}
		// A cancelled capture starts no crop.
		shadowOf(a).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertNull("a backed-out camera crops nothing", shadowOf(a).getNextStartedActivityForResult());
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		// A successful capture starts a crop of FILE with a 140 pixel output width.
		assertTrue(crop.getStringExtra("image-src").endsWith(MediaScanner.FILE));
		assertEquals(140, crop.getIntExtra("outputX", 0));
	}

	@Test
	public void settingsRowsCheckLoginAndAboutIsOpen() throws Exception {
		MySettingActivity s = Robolectric.buildActivity(MySettingActivity.class).setup().get();
		ListView list = (ListView) s.findViewById(R.id.mycarListView);
		// Five rows: row 1 needs login, while row 3 opens About for a guest.
		assertEquals(5, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		assertLoginPrompt(s);
		list.performItemClick(null, 3, 3);
		assertEquals(AboutActivity.class.getName(), next(s).getComponent().getClassName());
	}

	@Test
	public void aboutAgreementAndGuideReplay() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("www.obd-maker.example", text(about, R.id.textLink));
		AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
		assertTrue(text(agreement, R.id.agreement_desc).startsWith("用户协议"));
		FunctionsActivity guide = Robolectric.buildActivity(FunctionsActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		// The start button exists only on the last page, so the test waits for it after moving to
		// page 3.
		StubServerRule.waitFor(() -> guide.findViewById(R.id.button_login) != null);
		TextView start = (TextView) guide.findViewById(R.id.button_login);
		assertEquals("开始使用", start.getText().toString());
		start.performClick();
		assertTrue(guide.isFinishing());
	}

	/** The media scanner that turns the camera's file:// output into a content uri on a device. */
	public static class MediaScanner extends android.content.ContentProvider {
		/**
		 * The camera file name the tests expect; the call method compares against it.
		 */
		static final String FILE = "1001_photo_h.jpg";
		/**
		 * Static and set only by call, so its value outlives the provider instance and stays until
		 * the next call.
		 */
		static String scanned;

		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			// Only the file name of the given path is kept.
			scanned = new File(arg).getName();
			android.os.Bundle out = new android.os.Bundle();
			// The content uri is returned under EXTRA_STREAM, whatever file was passed.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		/**
		 * The remaining provider methods do nothing and return null or 0.
		 */
		public boolean onCreate() { return true; }
		public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, android.content.ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
	}
}
