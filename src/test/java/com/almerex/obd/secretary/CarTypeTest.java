/*
 * Robolectric tests of UpdateCarTypeActivity and its picker SelectPinpaiActivity, plus the older
 * SelectChexingActivity. The picker shows brands in pinPaiList, then series and types in fragments
 * tagged FRAMENT_TAG_CM and FRAMENT_TAG_CT. pick waits for a list of the right size, taps a row
 * and idles the main looper so the next step appears. The form test walks through each validation
 * toast in turn and hands the picker's result back through receiveResult. It then checks the
 * server's owner record, the preferences and a fresh form.
 */
package com.almerex.obd.secretary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.almerex.obd.R;
import com.almerex.obd.client.activitys.SelectChexingActivity;
import com.almerex.obd.client.activitys.SelectPinpaiActivity;
import com.almerex.obd.client.activitys.UpdateCarTypeActivity;
import com.almerex.obd.client.activitys.ViolationActivity;
import com.almerex.obd.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubserver.StubServer;

/** The car-type form with the brand → series → type picker, and the older type picker. */
@RunWith(RobolectricTestRunner.class)
public class CarTypeTest {
	@Rule
	public final StubServerRule server = new StubServerRule();

	/**
	 * Waits until the list has count rows and is shown, which needs the activity to be visible.
	 * The click passes no view, only the position and id. Idling afterwards lets the next fragment
	 * or the result appear.
	 */
	private static void pick(ListView list, int count, int row) {
		StubServerRule.waitFor(() -> list.getAdapter().getCount() == count && list.isShown());
		list.performItemClick(null, row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView fragmentList(SelectPinpaiActivity p, String tag) {
		Fragment f = p.getSupportFragmentManager().findFragmentByTag(tag);
		// The fragment's root view is the ListView itself.
		return (ListView) f.getView();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Presses the title's right button to submit, then waits for exactly this toast.
	 */
	private static void submitExpecting(UpdateCarTypeActivity u, String toast) {
		u.findViewById(R.id.titleRightbtn).performClick();
		StubServerRule.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void pickedTypeIsSubmittedStoredAndEarnsPoints() throws Exception {
		// loginAs signs in the second user, the owner of car 1002, and returns the preferences
		// that are read later.
		SharedPreferences prefs = StubServerRule.loginAs("13800000002", "654321");
		UpdateCarTypeActivity u = Robolectric.buildActivity(UpdateCarTypeActivity.class).setup().visible().get();
		// An empty form is refused first, with the car-type toast.
		submitExpecting(u, "请选择品牌车型");

		u.findViewById(R.id.utc_form_cartype).performClick();
		// The picker was started for a result, and its intent is kept so the answer can be handed
		// back.
		Intent open = shadowOf(u).getNextStartedActivityForResult().intent;
		SelectPinpaiActivity p = Robolectric.buildActivity(SelectPinpaiActivity.class, open).setup().visible().get();
		// The picks are brand row 1 of three, then the only series, then type row 1 of two. The
		// picker then returns carTypeId 2112 with factoryId 21 and finishes.
		pick((ListView) p.findViewById(R.id.pinPaiList), 3, 1);
		pick(fragmentList(p, "SelectPinpaiActivity.FRAMENT_TAG_CM"), 1, 0);
		pick(fragmentList(p, "SelectPinpaiActivity.FRAMENT_TAG_CT"), 2, 1);
		assertTrue(p.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		Intent picked = shadowOf(p).getResultIntent();
		assertEquals(2112, picked.getIntExtra("carTypeId", 0));
		assertEquals(21, picked.getIntExtra("factoryId", 0));
		// receiveResult delivers the picker's answer to the form, which then shows the type name.
		shadowOf(u).receiveResult(open, Activity.RESULT_OK, picked);
		assertEquals("2014款 1.8L", ((TextView) u.findViewById(R.id.utc_form_cartype)).getText().toString());

		submitExpecting(u, "请输入车牌号");
		((EditText) u.findViewById(R.id.utc_form_licence)).setText("沪B12345");
		// Pressing OK in the date dialog keeps its initial date, today, formatted as yyyy-MM-dd.
		u.findViewById(R.id.utc_form_lastDate).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(today, text(u, R.id.utc_form_lastDate));
		submitExpecting(u, "请输入车辆行驶里程");
		((EditText) u.findViewById(R.id.utc_form_curMile)).setText("35km");
		// "35km" is refused as not a whole number of kilometres; "35000" is accepted.
		submitExpecting(u, "行驶里程应为整数公里数");
		((EditText) u.findViewById(R.id.utc_form_curMile)).setText("35000");
		submitExpecting(u, "车型信息更新成功");
		assertTrue(u.isFinishing());
		// A successful save sets hasCarType to 1, and the licence then shows up on
		// ViolationActivity.
		assertEquals(1, prefs.getInt("hasCarType", 0));
		assertEquals("沪B12345", text(Robolectric.setupActivity(ViolationActivity.class), R.id.licence));
		JSONObject owner = StubServer.find("owners", "carId", "1002");
		// The owner record of car 1002 reaches 20 points after the update. It stores brand, series
		// and type joined as aTname.
		StubServerRule.waitFor(() -> owner.getIntValue("jifen") == 20);
		assertEquals("丰田 卡罗拉 2014款 1.8L", owner.getJSONObject("car").getString("aTname"));
		// A new form loads the saved values back; the mileage is awaited last.
		UpdateCarTypeActivity again = Robolectric.buildActivity(UpdateCarTypeActivity.class).setup().get();
		StubServerRule.waitFor(() -> text(again, R.id.utc_form_curMile).equals("35000"));
		assertEquals("丰田 卡罗拉 2014款 1.8L", text(again, R.id.utc_form_cartype));
		assertEquals("沪B12345", text(again, R.id.utc_form_licence));
		assertEquals(today, text(again, R.id.utc_form_lastDate));
		// No carInfo call may appear in StubServer.plain.
		assertFalse("passport sent over plain http", StubServer.plain.contains("carInfo"));
	}

	@Test
	public void aRecreatedPickerStillListsSeriesAndTypes() throws Exception {
		StubServerRule.loginAs("13800000002", "654321");
		// recreate() rebuilds the picker before any pick, and the series and type fragments must
		// still appear afterwards.
		SelectPinpaiActivity p = Robolectric.buildActivity(SelectPinpaiActivity.class).setup().visible().recreate().get();
		pick((ListView) p.findViewById(R.id.pinPaiList), 3, 1);
		pick(fragmentList(p, "SelectPinpaiActivity.FRAMENT_TAG_CM"), 1, 0);
		pick(fragmentList(p, "SelectPinpaiActivity.FRAMENT_TAG_CT"), 2, 1);
		assertEquals(2112, shadowOf(p).getResultIntent().getIntExtra("carTypeId", 0));
	}

	@Test
	public void olderPickerNeedsATypeBeforeSubmit() {
		// The older picker starts from brand, factory and model ids passed as extras, and lists
		// that model's two types.
		Intent in = new Intent().putExtra("brandId", 1).putExtra("factoryId", 11).putExtra("carModelId", 111);
		SelectChexingActivity c = Robolectric.buildActivity(SelectChexingActivity.class, in).setup().visible().get();
		ListView list = (ListView) c.findViewById(R.id.pinPaiList);
		StubServerRule.waitFor(() -> list.getAdapter().getCount() == 2);
		// Submitting before a pick only shows a toast. After row 0 is picked, submitting returns
		// carTypeId 1111 and the type name.
		c.findViewById(R.id.chexing_submit).performClick();
		assertEquals("请选择具体的车型", ShadowToast.getTextOfLatestToast());
		pick(list, 2, 0);
		c.findViewById(R.id.chexing_submit).performClick();
		assertEquals(1111, shadowOf(c).getResultIntent().getIntExtra("carTypeId", 0));
		assertEquals("2015款 1.4T", shadowOf(c).getResultIntent().getStringExtra("carTypeName"));
	}
}
