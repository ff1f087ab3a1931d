/*
 * Robolectric tests for the main tabbed screen, its badges, home entries, update check and service
 * chat. open builds BottomTabActivity and waits until the mine page's name view exists. next pops
 * the next started intent. assertLoginPrompt confirms the latest alert dialog and expects
 * LoginActivity to start. These three are package-visible statics that MineTabTest also uses.
 * Tests change StubServerRule's server state or log in before building activities, because the
 * screens read the session and server data when they start.
 */
package com.almerex.obd.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.almerex.obd.R;
import com.almerex.obd.client.activitys.BottomTabActivity;
import com.almerex.obd.client.activitys.ChatActivity;
import com.almerex.obd.client.activitys.ChatAllHistoryActivity;
import com.almerex.obd.client.activitys.LiveActivity;
import com.almerex.obd.client.activitys.LoginActivity;
import com.almerex.obd.client.activitys.SafetyActivity;
import com.almerex.obd.client.activitys.StoreListActivity;
import com.almerex.obd.client.activitys.UmengUpdateResultListener;
import com.almerex.obd.client.activitys.UpdateCarTypeActivity;
import com.almerex.obd.client.activitys.ViolationActivity;
import com.almerex.obd.client.activitys.tabview.BottomTabView;
import com.almerex.obd.client.activitys.tabview.TabItemView;
import com.almerex.obd.testing.StubServerRule;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's tabs, badges, home entries, update check and the service chat. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
	/**
	 * JUnit makes a new rule instance for every test method.
	 */
	@Rule
	public final StubServerRule server = new StubServerRule();

	/**
	 * The wait means callers can read the mine page's views as soon as this returns.
	 */
	static BottomTabActivity open(Intent intent) {
		BottomTabActivity a = Robolectric.buildActivity(BottomTabActivity.class, intent).setup().get();
		StubServerRule.waitFor(() -> a.findViewById(R.id.myname) != null);
		return a;
	}

	static BottomTabActivity open() {
		return open(new Intent(RuntimeEnvironment.getApplication(), BottomTabActivity.class));
	}

	private static int selectedTab(BottomTabActivity a) {
		return ((BottomTabView) a.findViewById(R.id.mBottomTabView)).getViewPager().getCurrentItem();
	}

	/**
	 * This consumes the intent, so a second call returns the following one, or null when none is
	 * queued.
	 */
	static Intent next(android.app.Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static void assertLoginPrompt(android.app.Activity a) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("login prompt", d);
		assertTrue(d.isShowing());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted, so the LoginActivity intent is
		// queued before it is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
		// The reset stops a later getLatestAlertDialog call from seeing this already-handled
		// prompt.
		ShadowAlertDialog.reset();
	}

	@Test
	public void tabsSwitchByTapSwipeAndExtra() {
		BottomTabActivity a = open();
		BottomTabView tabs = (BottomTabView) a.findViewById(R.id.mBottomTabView);
		ViewPager pager = tabs.getViewPager();
		// The tab row is BottomTabView's child 1, and index 3 in it is the mine tab, which matches
		// pager page 3.
		android.view.ViewGroup row = (android.view.ViewGroup) tabs.getChildAt(1);
		TabItemView mine = (TabItemView) row.getChildAt(3);
		assertEquals("我的", mine.getTextView().getText().toString());
		mine.performClick();
		assertEquals(3, pager.getCurrentItem());
		assertTrue(mine.isSelected());
		assertEquals(a.getResources().getColor(R.color.all_blue_text), mine.getTextView().getCurrentTextColor());
		// Moving the pager directly also moves the selection, so tab state follows the pager and
		// not only taps.
		pager.setCurrentItem(1);
		assertFalse(mine.isSelected());
		assertTrue(row.getChildAt(1).isSelected());

		// The choseFramIndex extra chooses the starting page: 2 here.
		Intent chosen = new Intent(a, BottomTabActivity.class).putExtra("choseFramIndex", 2);
		assertEquals(2, selectedTab(open(chosen)));
	}

	@Test
	public void badgesShowTheServersUnreadCountsAndMaintenanceInfoIsKept() throws Exception {
		// Both lists are cleared so the badges depend only on the single notice added next.
		com.alibaba.fastjson.JSONArray notices = stubserver.StubServer.list("notices");
		notices.clear();
		stubserver.StubServer.list("secretaryNews").clear();
		// An empty readBy array marks the notice as unread for car 1001, which shows the message
		// badge.
		notices.add(new JSONObject().fluentPut("carId", "1001").fluentPut("id", 990).fluentPut("title", "保养提醒")
				.fluentPut("readBy", new com.alibaba.fastjson.JSONArray()));
		StubServerRule.loginAsOwner();
		org.robolectric.android.controller.ActivityController<BottomTabActivity> c = Robolectric
				.buildActivity(BottomTabActivity.class).setup();
		BottomTabActivity a = c.get();
		StubServerRule.waitFor(() -> a.findViewById(R.id.menuMsgBg) != null);
		View msgBadge = a.findViewById(R.id.menuMsgBg);
		StubServerRule.waitFor(() -> msgBadge.getVisibility() == View.VISIBLE);
		// The maintenance answer is saved to the System preferences asynchronously, so the test
		// waits for it before comparing.
		StubServerRule.waitFor(() -> a.getSharedPreferences("System", 0).getString("mainteranceInfo", null) != null);
		// The same endpoint is called directly so three fields of the stored copy can be compared
		// with the server's answer.
		JSONObject info = StubServerRule.call("http://app.obd-service.example/V10/mainteranceInfo", "carId", "1001",
				"passport", "pass1001");
		org.json.JSONObject kept = new org.json.JSONObject(a.getSharedPreferences("System", 0)
				.getString("mainteranceInfo", null)).getJSONArray("data").getJSONObject(0);
		for (String k : new String[] { "licheng", "daoqilicheng", "baoxiangxiangmu" }) {
			assertEquals(info.getJSONArray("data").getJSONObject(0).getString(k), kept.getString(k));
		}

		// With the secretary list empty, that badge stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.menuSecretaryBg).getVisibility());
		// Once the notice is marked as read by 1001, cycling the activity through restart and
		// resume hides the badge, so the unread counts are fetched again.
		notices.getJSONObject(0).getJSONArray("readBy").add("1001");
		c.pause().stop().restart().start().resume();
		StubServerRule.waitFor(() -> msgBadge.getVisibility() == View.GONE);
	}

	@Test
	public void guestsGetNoRequestsAndTheOfflineToast() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the screen shows the offline toast, stores no maintenance info
		// and hides the badge.
		shadowOf(cm).setActiveNetworkInfo(null);
		BottomTabActivity a = open();
		assertEquals("网络不可用，请检查网络连接！", ShadowToast.getTextOfLatestToast());
		assertNull(a.getSharedPreferences("System", 0).getString("mainteranceInfo", null));
		assertEquals(View.GONE, a.findViewById(R.id.menuMsgBg).getVisibility());
	}

	@Test
	public void noUpdateShowsNothingAndAForcedUpdateCannotBeDismissed() throws Exception {
		BottomTabActivity a = open();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// These two version fields in the server state lead the update listener to the
		// non-cancelable dialog asserted below.
		StubServerRule.state().getJSONObject("app").fluentPut("version", "1.0.12").fluentPut("forceBelow", "1.0.11");
		// The listener is called directly with an empty response. The dialog appears
		// asynchronously, hence the wait.
		new UmengUpdateResultListener(a).onUpdateReturned(UpdateStatus.Yes, new UpdateResponse());
		StubServerRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前版本已停止使用，请更新后再使用。", shadowOf(d).getMessage().toString());
		assertFalse(shadowOf(d).isCancelable());
	}

	@Test
	public void homeEntriesCheckLoginAndCarInfo() throws Exception {
		BottomTabActivity a = open();
		// As a guest, the chat entry asks for login and the taochan5 entry asks the user to
		// complete the car information.
		a.findViewById(R.id.airlines3).performClick();
		assertLoginPrompt(a);
		a.findViewById(R.id.taochan5).performClick();
		Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals("老板，请您完善车辆信息，以便我们给您提供更精准的服务。",
				((TextView) tip.findViewById(R.id.dialog_message)).getText().toString());
		tip.findViewById(R.id.dialog_ok).performClick();
		assertEquals(UpdateCarTypeActivity.class.getName(), next(a).getComponent().getClassName());

		// The activity is reopened after login because the entries' behaviour depends on the
		// session the screen sees.
		StubServerRule.loginAsOwner();
		a = open();
		a.findViewById(R.id.airlines3).performClick();
		Intent chat = next(a);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat intent names the service account and the title to show.
		assertEquals("admin7", chat.getStringExtra("userId"));
		assertEquals("客服小李", chat.getStringExtra("kefuName"));
		a.findViewById(R.id.condition4).performClick();
		assertEquals(LiveActivity.class.getName(), next(a).getComponent().getClassName());
		a.findViewById(R.id.insurance1).performClick();
		Intent safety = next(a);
		assertEquals(SafetyActivity.class.getName(), safety.getComponent().getClassName());
		// The safety entry passes no userId.
		assertNull(safety.getStringExtra("userId"));
		a.findViewById(R.id.violation2).performClick();
		assertEquals(ViolationActivity.class.getName(), next(a).getComponent().getClassName());
		a.findViewById(R.id.yuyue10).performClick();
		assertEquals(StoreListActivity.class.getName(), next(a).getComponent().getClassName());
		a.findViewById(R.id.more9).performClick();
		// The more9 entry only shows the bottom_soon toast and starts nothing.
		assertEquals(a.getString(R.string.bottom_soon), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void safetyListsTheInsuranceLinesFromTheLoginAnswer() throws Exception {
		// bxTel is set on the owner before login, so the login answer carries it and the safety
		// table lists it.
		StubServerRule.state().getJSONArray("owners").getJSONObject(0).put("bxTel", "4008009999");
		StubServerRule.loginAsOwner();
		SafetyActivity s = Robolectric.buildActivity(SafetyActivity.class).setup().get();
		TableRow row = (TableRow) ((TableLayout) s.findViewById(R.id.safety_table)).getChildAt(0);
		assertEquals("4008009999", ((TextView) row.getChildAt(1)).getText().toString());
		row.performClick();
		// Tapping the row starts a tel: intent for that number.
		assertEquals("tel:4008009999", next(s).getData().toString());
	}

	@Test
	public void liveConditionListsTheServersReadings() throws Exception {
		StubServerRule.loginAsOwner();
		// The server's answer is fetched first, so the screen's value can be compared with it.
		JSONObject answer = StubServerRule.call("http://app.obd-service.example/V10/carRealTimeExtData",
				"carId", "1001", "passport", "pass1001");
		LiveActivity live = Robolectric.buildActivity(LiveActivity.class).setup().get();
		TableLayout table = (TableLayout) live.findViewById(R.id.live_table);
		// The table fills asynchronously. Eight rows is the complete set, and row 5 holds the
		// field compared below.
		StubServerRule.waitFor(() -> table.getChildCount() == 8);
		TableRow row = (TableRow) table.getChildAt(5);
		assertEquals("电压", ((TextView) row.getChildAt(0)).getText().toString());
		assertEquals(answer.getJSONObject("data").getString("dianya"), ((TextView) row.getChildAt(1)).getText().toString());
	}

	@Test
	public void serviceChatListsAndSendsMessages() throws Exception {
		StubServerRule.loginAsOwner();
		BottomTabActivity a = open();
		// Waiting for the chat session to belong to car1001 ensures sending goes out as the owner.
		StubServerRule.waitFor(() -> "car1001".equals(EMChatManager.getInstance().getCurrentUser()));
		a.findViewById(R.id.airlines3).performClick();
		ChatActivity c = Robolectric.buildActivity(ChatActivity.class, next(a)).setup().get();
		assertEquals("客服小李", c.getTitle().toString());
		EditText text = (EditText) c.findViewById(R.id.et_sendmessage);
		// An empty message is refused with a toast and nothing is added.
		c.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入消息内容", ShadowToast.getTextOfLatestToast());
		text.setText("我的车什么时候保养？");
		c.findViewById(R.id.btn_send).performClick();
		ListView list = (ListView) c.findViewById(R.id.list);
		// A sent message adds one list entry with the sender prefix, clears the input and reaches
		// SUCCESS in the admin7 conversation.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("我：我的车什么时候保养？", list.getAdapter().getItem(0));
		assertEquals("", text.getText().toString());
		assertEquals(EMMessage.Status.SUCCESS,
				EMChatManager.getInstance().getConversation("admin7").getLastMessage().status);
	}

	@Test
	public void conversationListIsNewestFirstAndRefusesChatWithYourself() throws Exception {
		EMChatManager chat = EMChatManager.getInstance();
		// Logs in directly, ignoring callbacks, so the messages below are sent as car1001.
		chat.login("car1001", "pw", new NoCallBack());
		chat.sendMessage(EMMessage.createTxtSendMessage("早", "admin7"));
		// The short sleeps give each message a distinct time, so newest-first order is fixed:
		// admin8 at 0, car1001 at 1, admin7 at 2.
		Thread.sleep(5);
		chat.sendMessage(EMMessage.createTxtSendMessage("在吗", "car1001"));
		Thread.sleep(5);
		chat.sendMessage(EMMessage.createTxtSendMessage("你好", "admin8"));
		ChatAllHistoryActivity h = Robolectric.buildActivity(ChatAllHistoryActivity.class).setup().get();
		ListView list = (ListView) h.findViewById(R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("admin8", ((com.easemob.chat.EMConversation) list.getAdapter().getItem(0)).getUserName());
		assertEquals("admin7", ((com.easemob.chat.EMConversation) list.getAdapter().getItem(2)).getUserName());
		// Row 1 is the conversation with car1001, the current user, so opening it is refused with
		// a toast.
		list.performItemClick(null, 1, 1);
		assertEquals(h.getString(R.string.Cant_chat_with_yourself), ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, 0, 0);
		assertEquals("admin8", next(h).getStringExtra("userId"));
	}

	/**
	 * A callback that ignores success, error and progress, for login calls whose outcome the test
	 * doesn't wait on.
	 */
	static class NoCallBack implements EMCallBack {
		public void onSuccess() {
		}

		public void onError(int code, String message) {
		}

		public void onProgress(int progress, String status) {
		}
	}
}
