package stubserver;

import static stubserver.StubServer.obj;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Main screen: unread counts for the home badges and the owner's next maintenance. */
final class HomeRoutes {
	private HomeRoutes() {
	}

	static void register() {
		StubServer.status("noticeUnRead", r -> {
			JSONObject o = r.owner();
			return obj("noticeNum", unread("notices", o), "messageNum", unread("messages", o));
		});
		StubServer.status("mainteranceInfo", r -> {
			JSONObject car = r.owner().getJSONObject("car");
			int mile = car == null ? 0 : (int) Double.parseDouble(text(car, "curMile", text(car, "afirst", "0")));
			JSONObject plan = StubServer.state().getJSONObject("maintenancePlan");
			int interval = plan.getIntValue("interval");
			int next = (mile / interval + 1) * interval;
			StringBuilder items = new StringBuilder();
			for (Object x : plan.getJSONArray("items")) {
				JSONObject item = (JSONObject) x;
				if (next % item.getIntValue("every") == 0) {
					items.append(items.length() == 0 ? "" : "、").append(item.getString("name"));
				}
			}
			JSONArray data = new JSONArray();
			data.add(obj("daoqilicheng", String.valueOf(next - mile), "licheng", String.valueOf(mile),
					"baoxiangxiangmu", items.toString()));
			return data;
		});
	}

	/** Items of the list addressed to the owner (or to everyone) and not yet read (read 2 = read). */
	private static int unread(String key, JSONObject owner) {
		int n = 0;
		for (Object x : StubServer.list(key)) {
			JSONObject e = (JSONObject) x;
			String to = e.getString("carId");
			if ((to == null || to.equals(owner.getString("carId"))) && e.getIntValue("read") != 2) {
				n++;
			}
		}
		return n;
	}

	private static String text(JSONObject o, String key, String def) {
		String v = o.getString(key);
		return v == null || v.isEmpty() ? def : v;
	}
}
