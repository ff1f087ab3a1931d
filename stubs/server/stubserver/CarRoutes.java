// Stand-in for the app's backend, which cannot be had here (part of the replacement server): car check, car status, maintenance and violation endpoints.
package stubserver;

import static stubserver.StubServer.both;
import static stubserver.StubServer.obj;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import stubserver.StubServer.Fail;

/** Car health (fault codes, readings, car info, maintenance, reminders) and violations with their city list. */
final class CarRoutes {
	private static final String SUBSYSTEMS = "PBCU";

	private CarRoutes() {
	}

	static void register() {
		// One answer for both readers: the old screen tests code == 0, the new one status == 200.
		StubServer.status("carRealTimeError", r -> both(() -> {
			JSONObject faults = StubServer.state().getJSONObject("faultCodes");
			JSONArray out = new JSONArray();
			for (Object c : health(r.owner()).getJSONArray("faults")) {
				String code = (String) c;
				out.add(obj("guZhangMa", code, "errorCode", code, "feedback", faults.getString(code),
						"subsystem", SUBSYSTEMS.indexOf(code.charAt(0)) + 1));
			}
			return out;
		}));
		StubServer.code("carRealTimeExtData", r -> ext(health(r.owner()).getJSONArray("readings")));
		StubServer.code("carInfo", r -> {
			JSONObject o = r.owner();
			JSONObject car = o.getJSONObject("car") == null ? new JSONObject() : o.getJSONObject("car");
			String[] type = (car.getString("aTname") == null ? "" : car.getString("aTname")).split(" ");
			JSONObject all = obj("name", o.getString("nickName"), "tel", o.getString("phoneNum"),
					"brand", type[0], "model", type.length > 1 ? type[1] : "", "cartype", car.getString("aTname"),
					"createdate", health(o).getString("createdate"), "license", car.getString("al"),
					"obdNum", o.getString("obdNum"));
			all.putAll(car);
			JSONObject data = new JSONObject(true);
			for (String k : all.keySet()) {
				if (all.get(k) != null) {
					data.put(k, all.getString(k));
				}
			}
			return data;
		});
		StubServer.status("mainteranceInfo", r -> {
			JSONObject h = health(r.owner());
			if (h.get("mileage") == null) {
				throw new Fail("暂无保养信息");
			}
			int due = h.getIntValue("lastMaintainMile") + h.getIntValue("maintainInterval") - h.getIntValue("mileage");
			JSONArray out = new JSONArray();
			out.add(obj("daoqilicheng", String.valueOf(due), "licheng", h.getString("mileage"),
					"baoxiangxiangmu", h.getString("maintainItems")));
			return out;
		});
		StubServer.code("alertSetup", r -> {
			JSONObject alerts = new JSONObject(true);
			for (String k : new String[] { "maintenance", "safety", "fault", "obdservice" }) {
				alerts.put(k, "1".equals(r.need(k)) ? 1 : 0);
			}
			health(r.owner()).put("alerts", alerts);
			return alerts;
		});
		StubServer.status("violation", r -> violations(health(r.owner()), r));
		StubServer.status("wz/citys", r -> {
			JSONObject all = StubServer.state().getJSONObject("violationCitys");
			JSONObject result = new JSONObject(true);
			for (String k : all.keySet()) {
				if (r.param("province") == null || r.param("province").isEmpty() || r.param("province").equals(k)) {
					result.put(k, all.get(k));
				}
			}
			// Any non-empty key passes. The key's value is never checked, unlike the real
			// violation query service, which answers 101/10001 for a key it does not know.
			boolean ok = r.param("key") != null && !r.param("key").isEmpty();
			return StubServer.json(obj("resultcode", ok ? "200" : "101", "reason", ok ? "查询成功" : "错误的请求KEY",
					"error_code", ok ? 0 : 10001, "result", ok ? result : null));
		});
	}

	/** The owner's car-health record (made empty if the seed has none). */
	private static JSONObject health(JSONObject owner) {
		JSONObject h = StubServer.find("carHealth", "carId", owner.getString("carId"));
		if (h == null) {
			h = obj("carId", owner.getString("carId"), "faults", new JSONArray(), "readings", new JSONArray(),
					"violations", new JSONArray());
			StubServer.list("carHealth").add(h);
		}
		return h;
	}

	/** Latest water temperature and voltage, their averages over all readings, over the latest month, and maxima. */
	private static JSONObject ext(JSONArray readings) {
		if (readings.isEmpty()) {
			return new JSONObject();
		}
		String month = readings.getJSONObject(readings.size() - 1).getString("time").substring(0, 7);
		double[] sum = new double[4];
		double max = 0, monthMax = 0;
		int n = 0;
		for (Object x : readings) {
			JSONObject e = (JSONObject) x;
			double w = e.getDoubleValue("shuiwen"), v = e.getDoubleValue("dianya");
			sum[0] += w;
			sum[1] += v;
			max = Math.max(max, w);
			if (e.getString("time").startsWith(month)) {
				sum[2] += w;
				sum[3] += v;
				monthMax = Math.max(monthMax, w);
				n++;
			}
		}
		JSONObject last = readings.getJSONObject(readings.size() - 1);
		int all = readings.size();
		return obj("shuiwen", last.getString("shuiwen") + "℃", "dianya", last.getString("dianya") + "V",
				"dianyaAve", fmt(sum[1] / all) + "V", "dianyaMonthAve", fmt(sum[3] / n) + "V",
				"shuiwenAve", fmt(sum[0] / all) + "℃", "shuiwenMonthAve", fmt(sum[2] / n) + "℃",
				"shuiwenMax", fmt(max) + "℃", "shuiwenMonthMax", fmt(monthMax) + "℃");
	}

	private static String fmt(double d) {
		return String.format("%.1f", d);
	}

	/** The car's records in the city, once the engine and frame numbers pass the city's rules. */
	private static JSONArray violations(JSONObject h, Req r) {
		String code = r.need("cityCode");
		JSONObject city = null;
		for (Object p : StubServer.state().getJSONObject("violationCitys").values()) {
			for (Object c : ((JSONObject) p).getJSONArray("citys")) {
				if (code.equals(((JSONObject) c).getString("city_code"))) {
					city = (JSONObject) c;
				}
			}
		}
		if (city == null) {
			throw new Fail("暂不支持该城市的违章查询");
		}
		match(city.getString("engine"), city.getIntValue("engineno"), h.getString("engineNo"), r.param("engineNo"), "发动机号");
		match(city.getString("classa"), city.getIntValue("classno"), h.getString("classNo"), r.param("classNo"), "车架号");
		JSONArray out = new JSONArray();
		for (Object x : h.getJSONArray("violations")) {
			JSONObject v = (JSONObject) x;
			if (code.equals(v.getString("city"))) {
				out.add(obj("data", v.getString("date"), "area", v.getString("area"), "act", v.getString("act"),
						"code", v.getString("code"), "fen", v.getString("fen"), "money", v.getString("money"),
						"handled", v.getString("handled")));
			}
		}
		return out;
	}

	/** A needed number must be the car's whole number (digits 0) or end with its last digits. */
	private static void match(String need, int digits, String real, String sent, String name) {
		if (!"1".equals(need)) {
			return;
		}
		String s = sent == null ? "" : sent.trim().toUpperCase();
		boolean ok = real != null && !s.isEmpty() && (digits == 0 ? s.equals(real)
				: s.length() >= digits && real.endsWith(s.substring(s.length() - digits)));
		if (!ok) {
			throw new Fail(name + "不正确");
		}
	}
}
