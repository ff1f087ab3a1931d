// Stand-in for the app's backend, which cannot be had here (part of the replacement server): booking, store, payment and invoice endpoints.
package stubserver;

import static stubserver.StubServer.obj;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import stubserver.StubServer.Fail;

/**
 * Stores (paged 4S dealers, their detail and map pages), bookings and their states
 * (created, cancelled, finished, rated), feedback, maintenance order fee, prepay (the order stays
 * unpaid: nothing here confirms a payment), pay status and invoices with courier data.
 */
final class BookingRoutes {
	static final int PAGE = 5;
	static final String[] RATING = { "非常满意", "满意", "一般", "不满意", "非常不满意" };

	private BookingRoutes() {
	}

	static void register() {
		StubServer.code("mainterance", r -> r.param("type") == null ? feedback(r) : book(r));
		StubServer.code("mainteranceList", r -> "POST".equals(r.method) ? cancel(r) : bookings(r));
		StubServer.code("mainteranceDetail", BookingRoutes::detail);
		StubServer.code("mainteranceEvaluate", BookingRoutes::rate);
		StubServer.status("serveDealer", BookingRoutes::dealers);
		StubServer.status("dealerDetail4MaintainPage", r -> page(r, false));
		StubServer.status("dealerMapPage", r -> page(r, true));
		StubServer.status("maintain/operation", r -> {
			JSONObject b = booking(r, "maintainNo");
			boolean paid = b.getBooleanValue("paid");
			return obj("maintainNo", b.getString("id"), "maintainFeeAmount", fee(r, b),
					"payStatus", paid ? 1 : 0, "payStatusName", paid ? "已支付" : "未支付");
		});
		StubServer.status("maintain/prepay", BookingRoutes::prepay);
		StubServer.status("maintain/invoice", r -> "POST".equals(r.method) ? invoice(r) : invoiceOf(r));
	}

	static String now(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	static String statusName(JSONObject b) {
		switch (b.getString("state")) {
		case "cancelled":
			return "取消预约";
		case "finished":
			return "已完成";
		case "rated":
			return "已评价";
		default:
			return "待受理";
		}
	}

	static Object book(Req r) throws Exception {
		JSONObject o = r.owner();
		String tel = r.need("phoneNumber");
		String type = r.need("type");
		if (!type.equals("1") && !type.equals("2")) {
			throw new Fail("请选择预约类型");
		}
		if (!tel.matches("1\\d{10}")) {
			throw new Fail("联系电话格式不正确");
		}
		Date time;
		try {
			time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(r.need("bookTime"));
		} catch (java.text.ParseException e) {
			throw new Fail("到店时间格式不正确");
		}
		if (time.before(new Date())) {
			throw new Fail("请选择未来的日期/时间");
		}
		JSONArray all = StubServer.list("bookings");
		int id = 1;
		for (Object b : all) {
			id = Math.max(id, ((JSONObject) b).getIntValue("id") + 1);
		}
		all.add(obj("id", String.valueOf(id), "carId", o.getString("carId"), "type", type,
				"bookTime", r.param("bookTime"), "tel", tel, "info", r.param("info") == null ? "" : r.param("info"),
				"dealerId", r.param("dealerId"), "state", "created", "fee", 0, "paid", false));
		return obj("id", String.valueOf(id));
	}

	static Object feedback(Req r) {
		JSONObject o = r.owner();
		JSONArray all = StubServer.list("feedback");
		all.add(obj("carId", o.getString("carId"), "info", r.need("info"), "time", now("yyyy-MM-dd HH:mm:ss")));
		return obj("id", all.size());
	}

	/** status is the mine tab's shortcut: 0 all, 1 waiting, 2 to pay, 3 to rate, 4 rated. */
	static Object bookings(Req r) {
		JSONObject o = r.owner();
		String status = r.need("status");
		if (!status.matches("[0-4]")) {
			throw new Fail("参数status错误");
		}
		JSONArray rows = new JSONArray();
		for (Object x : StubServer.list("bookings")) {
			JSONObject b = (JSONObject) x;
			String s = b.getString("state");
			boolean in = status.equals("0") || status.equals("1") && s.equals("created")
					|| status.equals("2") && s.equals("finished") && b.getIntValue("fee") > 0 && !b.getBooleanValue("paid")
					|| status.equals("3") && s.equals("finished") || status.equals("4") && s.equals("rated");
			if (in && b.getString("carId").equals(o.getString("carId"))) {
				rows.add(obj("id", b.getString("id"), "time", b.getString("bookTime").substring(0, 16),
						"status", statusName(b)));
			}
		}
		rows.sort((a, b) -> ((JSONObject) b).getString("time").compareTo(((JSONObject) a).getString("time")));
		return rows;
	}

	static JSONObject booking(Req r, String key) {
		JSONObject o = r.owner();
		JSONObject b = StubServer.find("bookings", "id", r.need(key));
		if (b == null || !b.getString("carId").equals(o.getString("carId"))) {
			throw new Fail("预约不存在");
		}
		return b;
	}

	static Object detail(Req r) {
		JSONObject b = booking(r, "mainteranceRecordId");
		String t = b.getString("bookTime");
		JSONObject d = obj("status", statusName(b), "type", b.getString("type").equals("1") ? "保养" : "维修",
				"riqi", t.substring(0, 10), "shijian", t.substring(11, 16), "tel", b.getString("tel"),
				"info", b.getString("info"));
		for (String k : new String[] { "cancelInfo", "evaluate", "evaluateInfo" }) {
			if (b.containsKey(k)) {
				d.put(k, b.getString(k));
			}
		}
		return d;
	}

	static Object cancel(Req r) {
		JSONObject b = booking(r, "mainteranceRecordId");
		if (!b.getString("state").equals("created")) {
			throw new Fail("该预约" + statusName(b) + "，不能取消");
		}
		String info = r.param("info");
		b.put("state", "cancelled");
		b.put("cancelInfo", info == null || info.isEmpty() ? "用户取消" : info);
		return obj();
	}

	static Object rate(Req r) {
		JSONObject b = booking(r, "mainteranceRecordId");
		String e = r.need("evaluation");
		if (!e.matches("[1-5]")) {
			throw new Fail("请选择评价类型");
		}
		if (!b.getString("state").equals("finished")) {
			throw new Fail("该预约" + statusName(b) + "，不能评价");
		}
		b.put("state", "rated");
		b.put("evaluate", RATING[Integer.parseInt(e) - 1]);
		b.put("evaluateInfo", r.param("info") == null ? "" : r.param("info"));
		return obj();
	}

	/** The order's fee after the owner's valid coupon: type 1 is a rate (85 = 8.5折), others take off fen. */
	static int fee(Req r, JSONObject b) {
		int fee = b.getIntValue("fee");
		String couponId = r.param("couponId");
		if (couponId == null || couponId.isEmpty() || couponId.equals("0")) {
			return fee;
		}
		JSONObject c = StubServer.find("coupons", "id", couponId);
		if (c == null || !b.getString("carId").equals(c.getString("carId"))
				|| c.getIntValue("status") != 1 && c.getIntValue("status") != 2
				|| c.getString("endDate").compareTo(now("yyyy-MM-dd")) < 0) {
			throw new Fail("优惠券不可用");
		}
		int off = c.getIntValue("discount");
		return Math.max(0, c.getIntValue("type") == 1 ? fee * off / 100 : fee - off / 100);
	}

	static Object prepay(Req r) throws Exception {
		JSONObject b = booking(r, "maintainNo");
		String method = r.need("payMethod");
		if (!method.matches("[123]")) {
			throw new Fail("请选择支付方式");
		}
		if (b.getBooleanValue("paid")) {
			throw new Fail("订单已支付");
		}
		int amount = fee(r, b);
		if (!b.getString("state").matches("finished|rated") || amount <= 0) {
			throw new Fail("该订单无需支付");
		}
		JSONArray flows = StubServer.list("payFlows");
		String flowNo = "PF" + now("yyyyMMdd") + String.format("%04d", flows.size() + 1);
		String payNo = b.getString("id") + "-" + (flows.size() + 1);
		flows.add(obj("payFlowNo", flowNo, "payMaintainNo", payNo, "maintainNo", b.getString("id"),
				"payMethod", method, "amount", amount, "paid", false));
		JSONObject out = obj("payMaintainNo", payNo, "payFlowNo", flowNo, "amount", amount);
		if (method.equals("2")) {
			JSONObject m = StubServer.state().getJSONObject("wxMerchant");
			Map<String, String> p = new TreeMap<>();
			p.put("appid", m.getString("appid"));
			p.put("partnerid", m.getString("partnerid"));
			// No payment provider is asked here: the prepayid is formed from the local flow number
			// instead of being obtained from WeChat Pay's unified order call, as a real prepay
			// does. The sign, though, is built the way WeChat Pay's app payment expects, as an MD5
			// of the fields in key order plus the merchant key, in upper case.
			p.put("prepayid", "wx" + flowNo);
			p.put("package", "Sign=WXPay");
			p.put("noncestr", md5(flowNo + System.nanoTime()).substring(0, 16));
			p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			StringBuilder s = new StringBuilder();
			for (Map.Entry<String, String> e : p.entrySet()) {
				s.append(e.getKey()).append('=').append(e.getValue()).append('&');
			}
			JSONObject info = new JSONObject(true);
			info.putAll(p);
			info.put("sign", md5(s + "key=" + m.getString("key")).toUpperCase());
			out.put("payInfo", info);
		}
		return out;
	}

	static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, d));
	}

	static Object invoice(Req r) {
		JSONObject b = booking(r, "maintainNo");
		if (!b.getString("state").matches("finished|rated")) {
			throw new Fail("订单未完成，不能开具发票");
		}
		if (StubServer.find("invoices", "maintainNo", b.getString("id")) != null) {
			throw new Fail("该订单已申请发票");
		}
		JSONArray all = StubServer.list("invoices");
		JSONObject i = obj("maintainNo", b.getString("id"), "invoiceTitle", r.need("invoiceTitle"),
				"contact", r.need("contact"), "mobile", r.need("mobile"), "address", r.need("address"),
				"expressNo", String.format("SF%010d", 3100000000L + all.size() + 1), "expressName", "顺丰速运");
		all.add(i);
		return obj("maintainNo", b.getString("id"));
	}

	static Object invoiceOf(Req r) {
		JSONObject b = booking(r, "maintainNo");
		JSONObject i = StubServer.find("invoices", "maintainNo", b.getString("id"));
		if (i == null) {
			throw new Fail("该订单尚未申请发票");
		}
		return i;
	}

	static Object dealers(Req r) {
		JSONObject o = r.owner();
		int page;
		try {
			page = Integer.parseInt(r.need("pageNum"));
		} catch (NumberFormatException e) {
			throw new Fail("参数pageNum错误");
		}
		JSONObject car = o.getJSONObject("car");
		String brand = car == null ? null : car.getString("aBid");
		if (brand == null) {
			throw new Fail("请先完善车型信息");
		}
		JSONArray rows = new JSONArray();
		int n = 0;
		for (Object x : StubServer.list("dealers")) {
			JSONObject d = (JSONObject) x;
			if (brand.equals(d.getString("brandId")) && n++ >= (page - 1) * PAGE && rows.size() < PAGE) {
				rows.add(obj("dealerId", d.getLongValue("dealerId"), "dealerName", d.getString("dealerName")));
			}
		}
		return rows;
	}

	static Object page(Req r, boolean map) {
		JSONObject d = StubServer.find("dealers", "dealerId", r.param("dealerId"));
		String body;
		if (r.ownerOrNull() == null) {
			body = "<p>登录已失效，请重新登录</p>";
		} else if (d == null) {
			body = "<p>门店不存在</p>";
		} else if (map) {
			body = "<h3>" + d.getString("dealerName") + "</h3><p>" + d.getString("address") + "</p><p>经度 "
					+ d.getString("longitude") + "，纬度 " + d.getString("latitude") + "</p>";
		} else {
			body = "<h3>" + d.getString("dealerName") + "</h3><p>地址：" + d.getString("address") + "</p><p>电话："
					+ d.getString("tel") + "</p><p>营业时间：" + d.getString("hours") + "</p>";
		}
		return StubServer.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
				+ (map ? "4S店地址" : "4S店详情") + "</title></head><body>" + body + "</body></html>");
	}
}
