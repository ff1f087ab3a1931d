// Stand-in for the app's backend, which cannot be had here (part of the replacement server): secretary news, notice, car type and OBD device endpoints.
package stubserver;

import static stubserver.StubServer.both;
import static stubserver.StubServer.obj;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer.Fail;

/**
 * Secretary news (per tab, paged, read state), notices (paged, detail, unread counts), car brands,
 * series and types, the car-type form, the OBD device (state, bind, request) and the article page.
 */
final class SecretaryRoutes {
	static final int PAGE = 10;

	private SecretaryRoutes() {
	}

	static void register() {
		// also read by an older screen that checks code == 0: both result keys are sent
		StubServer.status("messageList", r -> both(() -> messageList(r)));
		StubServer.status("messageDetailPage", SecretaryRoutes::messageDetailPage);
		StubServer.code("noticeList", SecretaryRoutes::noticeList);
		StubServer.code("noticeDetail", r -> {
			JSONObject o = r.owner();
			JSONObject n = notice(o, r.need("nid"));
			markRead(n, o);
			return obj("title", n.getString("title"), "content", n.getString("content"), "telType",
					n.getIntValue("telType"));
		});
		StubServer.status("noticeUnRead", r -> {
			JSONObject o = r.owner();
			int notices = 0, news = 0;
			for (Object x : StubServer.list("notices")) {
				notices += visible((JSONObject) x, o) && !isRead((JSONObject) x, o) ? 1 : 0;
			}
			for (Object x : StubServer.list("secretaryNews")) {
				news += isRead((JSONObject) x, o) ? 0 : 1;
			}
			return obj("noticeNum", notices, "messageNum", news);
		});
		StubServer.status("brandList", r -> {
			JSONArray out = new JSONArray();
			for (Object x : StubServer.list("carBrands")) {
				out.add(obj("id", ((JSONObject) x).getIntValue("id"), "name", ((JSONObject) x).getString("name")));
			}
			return out;
		});
		StubServer.status("carModelList", r -> {
			JSONArray out = new JSONArray();
			for (Object x : brand(r.need("brandId")).getJSONArray("series")) {
				JSONObject s = (JSONObject) x;
				out.add(obj("id", s.getIntValue("id"), "name", s.getString("name"), "factoryId", s.getIntValue("factoryId")));
			}
			return out;
		});
		StubServer.status("carTypeList", r -> {
			JSONArray out = new JSONArray();
			for (Object x : series(brand(r.need("brandId")), r.need("modelId")).getJSONArray("types")) {
				out.add(obj("id", ((JSONObject) x).getIntValue("id"), "name", ((JSONObject) x).getString("name")));
			}
			return out;
		});
		StubServer.status("updateCarInfo", SecretaryRoutes::updateCarInfo);
		StubServer.status("checkActive", r -> device(r.owner()));
		StubServer.status("bindObdNum", r -> {
			JSONObject o = r.owner();
			String num = r.need("obdNum").trim();
			if (StubServer.find("obdDevices", "obdNum", num) == null) {
				throw new Fail("OBD设备编号不存在");
			}
			JSONObject holder = StubServer.find("owners", "obdNum", num);
			if (holder != null && holder != o) {
				throw new Fail("该OBD设备已被其他车辆绑定");
			}
			o.put("obdNum", num);
			o.put("hasOBD", 1);
			JSONObject d = device(o);
			d.put("hasOBD", 1);
			return d;
		});
		StubServer.status("contact", r -> {
			JSONObject o = r.owner();
			String mobile = r.need("mobile");
			if (!mobile.trim().matches("1\\d{10}")) {
				throw new Fail("联系电话格式不正确");
			}
			JSONArray all = StubServer.list("obdRequests");
			JSONObject q = obj("id", all.size() + 1, "carId", o.getString("carId"), "contact", r.need("contact"),
					"mobile", mobile.trim(), "carType", r.need("carType"), "address", r.need("address"));
			all.add(q);
			return obj("id", q.getIntValue("id"));
		});
		StubServer.status("/journal", r -> {
			JSONObject a = StubServer.state().getJSONObject("articles")
					.getJSONObject(r.path.replaceAll("^/+|\\.html$", ""));
			return a == null ? StubServer.notFound()
					: StubServer.html("<html><body><h3>" + a.getString("title") + "</h3><p>" + a.getString("body")
							+ "</p></body></html>");
		});
	}

	private static Object messageList(Req r) {
		String t = r.param("type") == null || r.param("type").isEmpty() ? "0" : r.param("type");
		if (!t.matches("[0-3]")) {
			throw new Fail("未知的资讯类型");
		}
		int type = Integer.parseInt(t);
		long from = fromId(r.param("fromId"));
		List<JSONObject> news = newestFirst(StubServer.list("secretaryNews"), "messageId");
		JSONArray out = new JSONArray();
		for (JSONObject n : news) {
			if ((type == 0 || n.getIntValue("type") == type) && (from == 0 || n.getLongValue("messageId") < from)
					&& out.size() < PAGE) {
				JSONArray pics = n.getJSONArray("picUrls");
				out.add(obj("messageId", n.getString("messageId"), "title", n.getString("title"), "time",
						n.getString("time"), "picNum", pics.size(), "picUrls", pics, "type", n.getIntValue("type"),
						"pubName", n.getString("pubName"), "pubId", n.getString("pubId")));
			}
		}
		return out;
	}

	/** The news page; a known reader's first read of the day earns the secretary points. */
	private static Object messageDetailPage(Req r) {
		JSONObject n = StubServer.find("secretaryNews", "messageId", r.param("msgId"));
		if (n == null) {
			return StubServer.html("<html><body><p>该资讯不存在</p></body></html>");
		}
		JSONObject o = r.ownerOrNull();
		if (o != null) {
			markRead(n, o);
			try {
				CoreRoutes.award(o, "secretary");
			} catch (Fail alreadyToday) {
				// once a day
			}
		}
		StringBuilder b = new StringBuilder("<html><body><h3>").append(n.getString("title")).append("</h3><p>")
				.append(n.getString("pubName")).append(" ").append(n.getString("time")).append("</p>");
		for (Object pic : n.getJSONArray("picUrls")) {
			b.append("<img src=\"").append(pic).append("\"/>");
		}
		return StubServer.html(b.append("<p>").append(n.getString("content")).append("</p></body></html>").toString());
	}

	/** fromId (or MessageFragment's pageNo) pages the owner's notices, newest first; type 0 or none is all. */
	private static Object noticeList(Req r) {
		JSONObject o = r.owner();
		long from = fromId(r.param("fromId"));
		int skip = r.param("fromId") == null && r.param("pageNo") != null ? PAGE * Integer.parseInt(r.param("pageNo")) : 0;
		int type = r.param("type") == null || r.param("type").isEmpty() ? 0 : Integer.parseInt(r.param("type"));
		JSONArray out = new JSONArray();
		for (JSONObject n : newestFirst(StubServer.list("notices"), "id")) {
			if (visible(n, o) && (type == 0 || n.getIntValue("type") == type)
					&& (from == 0 || n.getLongValue("id") < from) && skip-- <= 0 && out.size() < PAGE) {
				out.add(obj("id", n.getIntValue("id"), "time", n.getString("time"), "read", isRead(n, o) ? 2 : 1,
						"title", n.getString("title"), "type", n.getIntValue("type")));
			}
		}
		return out;
	}

	private static Object updateCarInfo(Req r) {
		JSONObject o = r.owner();
		JSONObject brand = brand(r.need("brandId"));
		JSONObject series = series(brand, r.need("modelId"));
		if (!String.valueOf(series.getIntValue("factoryId")).equals(r.param("factoryId"))) {
			throw new Fail("车系与厂商不符");
		}
		JSONObject type = null;
		for (Object x : series.getJSONArray("types")) {
			if (((JSONObject) x).getString("id").equals(r.need("carTypeId"))) {
				type = (JSONObject) x;
			}
		}
		if (type == null) {
			throw new Fail("车型不存在");
		}
		String cur = r.need("curMile").trim(), first = r.param("initMile") == null ? "" : r.param("initMile").trim();
		if (!cur.matches("\\d+") || !first.matches("\\d*")) {
			throw new Fail("行驶里程应为整数公里数");
		}
		String date = r.param("lastMainteranceTime") == null ? "" : r.param("lastMainteranceTime").trim();
		if (!date.isEmpty() && !date.matches("\\d{4}-\\d{2}-\\d{2}")) {
			throw new Fail("保养日期格式不正确");
		}
		String name = brand.getString("name") + " " + series.getString("name") + " " + type.getString("name");
		o.put("car", obj("aBid", brand.getIntValue("id"), "aFid", series.getIntValue("factoryId"), "aMid",
				series.getIntValue("id"), "aTid", type.getIntValue("id"), "aTname", name, "al",
				r.need("licenseNum").trim(), "afirst", first, "adate", date, "acur", cur));
		o.put("hasCarType", 1);
		return obj("hasCarType", 1);
	}

	private static JSONObject device(JSONObject o) {
		String num = o.getString("obdNum") == null ? "" : o.getString("obdNum");
		JSONObject d = StubServer.find("obdDevices", "obdNum", num);
		return obj("obdNum", num, "active", d == null ? 0 : d.getIntValue("active"), "activeTime",
				d == null ? "" : d.getString("activeTime"));
	}

	private static JSONObject brand(String id) {
		JSONObject b = StubServer.find("carBrands", "id", id);
		if (b == null) {
			throw new Fail("品牌不存在");
		}
		return b;
	}

	private static JSONObject series(JSONObject brand, String id) {
		for (Object x : brand.getJSONArray("series")) {
			if (((JSONObject) x).getString("id").equals(id)) {
				return (JSONObject) x;
			}
		}
		throw new Fail("车系不存在");
	}

	private static JSONObject notice(JSONObject o, String id) {
		JSONObject n = StubServer.find("notices", "id", id);
		if (n == null || !visible(n, o)) {
			throw new Fail("该消息不存在");
		}
		return n;
	}

	private static boolean visible(JSONObject notice, JSONObject o) {
		return notice.getString("carId") == null || notice.getString("carId").equals(o.getString("carId"));
	}

	private static boolean isRead(JSONObject item, JSONObject o) {
		return item.getJSONArray("readBy").contains(o.getString("carId"));
	}

	private static void markRead(JSONObject item, JSONObject o) {
		if (!isRead(item, o)) {
			item.getJSONArray("readBy").add(o.getString("carId"));
		}
	}

	private static long fromId(String v) {
		try {
			return v == null || v.isEmpty() ? 0 : Long.parseLong(v);
		} catch (NumberFormatException e) {
			throw new Fail("fromId无效");
		}
	}

	private static List<JSONObject> newestFirst(JSONArray all, String idKey) {
		List<JSONObject> out = new ArrayList<>();
		for (Object x : all) {
			out.add((JSONObject) x);
		}
		out.sort((a, b) -> Long.compare(b.getLongValue(idKey), a.getLongValue(idKey)));
		return out;
	}
}
