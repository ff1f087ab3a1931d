// Stand-in for the app's backend, which cannot be had here (part of the replacement server): package, order and coupon endpoints.
package stubserver;

import static stubserver.StubServer.obj;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubserver.StubServer.Fail;

/** Offers: packages (list, detail, buy, prepay, mine, refund) and coupons (per status, valid ones). */
final class OfferRoutes {
	private static final int PAGE = 10;

	private OfferRoutes() {
	}

	static void register() {
		StubServer.status("goods/list", r -> {
			r.owner();
			JSONArray out = new JSONArray();
			for (Object x : StubServer.list("packages")) {
				out.add(pack((JSONObject) x));
			}
			return out;
		});
		StubServer.status("goods/detail", r -> {
			JSONObject p = goods(r.need("goodsId"));
			r.owner();
			JSONObject d = pack(p);
			d.put("stores", p.getJSONArray("stores"));
			return d;
		});
		StubServer.status("goods/buy", r -> {
			JSONObject o = r.owner();
			JSONObject p = goods(r.need("goodsId"));
			JSONArray orders = StubServer.list("packageOrders");
			String no = "TC" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", orders.size() + 1);
			orders.add(obj("orderNo", no, "goodsId", p.getLongValue("id"), "carId", o.getString("carId"), "price",
					p.getIntValue("price"), "status", "unpaid"));
			return obj("orderNo", no, "price", p.getIntValue("price"));
		});
		StubServer.status("goods/prepay", r -> {
			JSONObject order = order(r);
			String method = r.need("payMethod");
			if (!"unpaid".equals(order.getString("status"))) {
				throw new Fail("订单不是待支付状态");
			}
			if (!method.equals("1") && !method.equals("2")) {
				throw new Fail("不支持的支付方式");
			}
			order.put("payMethod", method);
			JSONObject d = obj("orderNo", order.getString("orderNo"), "payMethod", method, "status", "unpaid");
			if (method.equals("2")) {
				String prepay = "wx" + order.getString("orderNo");
				order.put("prepayId", prepay);
				JSONObject m = StubServer.state().getJSONObject("wxMerchant");
				// The prepayid is made from the order number instead of coming from WeChat Pay.
				// The noncestr and sign are Java string hashes, not the MD5 over the fields in key
				// order plus the merchant key that WeChat Pay checks; BookingRoutes.prepay builds
				// that kind.
				d.put("payInfo", obj("appid", m.getString("appid"), "partnerid", m.getString("partnerid"), "prepayid", prepay,
						"package", "Sign=WXPay", "noncestr", Integer.toHexString(prepay.hashCode()), "timestamp",
						String.valueOf(System.currentTimeMillis() / 1000), "sign", Integer.toHexString((prepay + method).hashCode())));
			}
			return d;
		});
		StubServer.status("goods/my/valid", r -> {
			JSONObject o = r.owner();
			JSONArray out = new JSONArray();
			for (Object x : StubServer.list("packageOrders")) {
				JSONObject order = (JSONObject) x;
				if (order.getString("carId").equals(o.getString("carId")) && "paid".equals(order.getString("status"))) {
					JSONObject d = pack(goods(order.getString("goodsId")));
					d.put("orderNo", order.getString("orderNo"));
					out.add(d);
				}
			}
			return out;
		});
		StubServer.status("goods/applyRefund", r -> {
			JSONObject order = order(r);
			if (!"paid".equals(order.getString("status"))) {
				throw new Fail("该订单不能申请退款");
			}
			order.put("status", "refunding");
			return obj("orderNo", order.getString("orderNo"), "status", "refunding", "statusName", "退款中");
		});
		StubServer.status("coupons/all", r -> {
			String tab = r.need("status");
			return coupons(r, st -> tab.equals("0") || tab.equals("1") && st < 3 || tab.equals("2") && st == 3
					|| tab.equals("3") && st == 4);
		});
		StubServer.status("coupons/valid", r -> coupons(r, st -> st < 3));
	}

	private static JSONObject goods(String id) {
		JSONObject p = StubServer.find("packages", "id", id);
		if (p == null) {
			throw new Fail("套餐不存在");
		}
		return p;
	}

	private static JSONObject pack(JSONObject p) {
		return obj("id", p.getLongValue("id"), "name", p.getString("name"), "price", p.getIntValue("price"),
				"content", p.getString("content"));
	}

	/** The sender's own order named by orderNo. */
	private static JSONObject order(Req r) {
		JSONObject o = r.owner();
		JSONObject order = StubServer.find("packageOrders", "orderNo", r.need("orderNo"));
		if (order == null || !order.getString("carId").equals(o.getString("carId"))) {
			throw new Fail("订单不存在");
		}
		return order;
	}

	private interface Match {
		boolean test(int status);
	}

	/**
	 * The sender's coupons whose status matches (and whose type, when one is asked), page pageNo
	 * (from 1) of 10. Status: 1 and 2 unused (as the app reads them), 3 used, 4 expired (an unused
	 * one past its endDate).
	 */
	private static JSONArray coupons(Req r, Match match) {
		JSONObject o = r.owner();
		int page = Integer.parseInt(r.need("pageNo"));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		JSONArray out = new JSONArray();
		int skip = (page - 1) * PAGE;
		for (Object x : StubServer.list("coupons")) {
			JSONObject c = (JSONObject) x;
			int st = c.getIntValue("status") < 3 && c.getString("endDate").compareTo(today) < 0 ? 4 : c.getIntValue("status");
			boolean typed = r.param("type") == null || r.param("type").equals(c.getString("type"));
			if (c.getString("carId").equals(o.getString("carId")) && typed && match.test(st) && skip-- <= 0 && out.size() < PAGE) {
				out.add(obj("id", c.getLongValue("id"), "code", c.getString("code"), "rule", c.getString("rule"),
						"endDate", c.getString("endDate"), "status", st, "type",
						c.getIntValue("type"), "discount", c.getIntValue("discount")));
			}
		}
		return out;
	}
}
