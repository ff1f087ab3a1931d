package com.almerex.obd.car;

import static com.almerex.obd.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.almerex.obd.R;
import com.almerex.obd.client.activitys.CityActivity;
import com.almerex.obd.client.activitys.fragment.CityFragment;
import com.almerex.obd.client.domain.City;
import com.almerex.obd.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older city list: nothing hosts it, so a bare screen does. */
@RunWith(RobolectricTestRunner.class)
public class CityFragmentTest {
	@Rule
	public final StubServerRule server = new StubServerRule();

	@Test
	public void fetchesCachesAndReturnsTheTappedCity() throws Exception {
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CityFragment()).commitNow();
		ListView list = (ListView) host.findViewById(R.id.cityListView);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals(true, host.getSharedPreferences("city", Context.MODE_PRIVATE).getString("mapCitys", "").contains("GD_SZ"));
		list.performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
		City c = shadowOf(host).getResultIntent().getParcelableExtra(CityActivity.SELECT_CITY_KEY);
		assertEquals("GD_GZ", c.getCity_code());
	}
}
