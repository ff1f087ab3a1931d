// Stand-in for the app's backend, which cannot be had here (part of the replacement server): account, login, points, avatar and crash report endpoints.
package stubserver;

import static stubserver.StubServer.obj;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import stubserver.StubServer.Fail;

/** Accounts, verify codes, login, avatar, crash reports, points, tasks and sign-in. */
final class CoreRoutes {
	private static final Random RANDOM = new Random();

	private CoreRoutes() {
	}

	static void register() {
		StubServer.code("login", CoreRoutes::login);
		StubServer.code("logout", r -> {
			r.owner().remove("passport");
			return obj();
		});
		StubServer.code("sendPassword", r -> issueCode(r.need("phoneNum"), false));
		StubServer.code("verifyCode", r -> issueCode(r.need("phoneNum"), true));
		StubServer.code("addCar", CoreRoutes::addCar);
		StubServer.code("forgetPwd", r -> {
			JSONObject o = ownerByPhone(r.need("phoneNum"));
			String pwd = r.need("password");
			if (!pwd.equals(r.param("confirmpassword"))) {
				throw new Fail("两次输入的密码不一致");
			}
			takeCode(o.getString("phoneNum"), r.need("vcode"));
			o.put("pwd", pwd);
			return obj();
		});
		StubServer.code("changePwd", r -> {
			JSONObject o = r.owner();
			if (!o.getString("pwd").equals(r.need("oldPwd"))) {
				throw new Fail("原密码错误");
			}
			o.put("pwd", r.need("pwd"));
			return obj();
		});
		StubServer.status("upLoadHead", r -> {
			JSONObject o = r.owner();
			byte[] head = r.files.get("head");
			if (head == null || head.length == 0) {
				throw new Fail("缺少参数head");
			}
			StubServer.files.put("head/" + o.getString("carId"), head);
			o.put("headVersion", o.getIntValue("headVersion") + 1);
			return obj("headUrl", headUrl(o.getString("carId")));
		});
		StubServer.status("/pics", CoreRoutes::image);
		StubServer.status("uploadTrack", r -> {
			byte[] track = r.files.get("track");
			if (track == null) {
				throw new Fail("缺少参数track");
			}
			JSONArray tracks = StubServer.list("tracks");
			StubServer.files.put("track/" + tracks.size(), track);
			tracks.add(obj("userId", r.param("userId"), "version", r.param("version"), "size", track.length));
			return obj();
		});
		StubServer.status("forceUpdate", r -> {
			JSONObject app = StubServer.state().getJSONObject("app");
			String v = r.need("version");
			return obj("version", app.getString("version"),
					"force", older(v, app.getString("forceBelow")) ? 1 : 0);
		});
		StubServer.status("getJifen", r -> obj("jifen", r.owner().getIntValue("jifen")));
		StubServer.status("addLoginSignJifen", r -> obj("addJifen", award(r.owner(), "sign"),
				"jifen", r.owner().getIntValue("jifen")));
		StubServer.status("addOtherJifen", r -> obj("addJifen", award(r.owner(), r.need("type")),
				"jifen", r.owner().getIntValue("jifen")));
		StubServer.status("showJifenRenwu", r -> {
			JSONObject o = r.owner();
			JSONArray out = new JSONArray();
			for (Object t : StubServer.list("jifenTasks")) {
				JSONObject task = (JSONObject) t;
				out.add(obj("type", task.getString("type"), "name", task.getString("name"),
						"jifen", task.getIntValue("jifen"), "done", done(o, task) ? 1 : 0));
			}
			return out;
		});
		StubServer.status("showJifenDetail", r -> {
			JSONObject o = r.owner();
			long from = Long.parseLong(r.param("fromId") == null || r.param("fromId").isEmpty() ? "0" : r.param("fromId"));
			JSONArray log = StubServer.list("jifenLog");
			JSONArray out = new JSONArray();
			for (int i = log.size() - 1; i >= 0 && out.size() < 10; i--) {
				JSONObject e = log.getJSONObject(i);
				if (e.getString("carId").equals(o.getString("carId")) && (from == 0 || e.getLongValue("id") < from)) {
					out.add(obj("id", e.getString("id"), "name", e.getString("name"), "jifen", e.getIntValue("jifen"),
							"time", e.getString("time")));
				}
			}
			return out;
		});
		StubServer.status("goJifenMall", r -> {
			JSONObject o = r.owner();
			StringBuilder b = new StringBuilder("<html><body><h3>积分商城</h3><p id=\"jifen\">")
					.append(o.getString("nickName")).append(" 当前积分：").append(o.getIntValue("jifen")).append("</p><ul>");
			for (Object g : StubServer.list("mallGoods")) {
				JSONObject good = (JSONObject) g;
				b.append("<li>").append(good.getString("name")).append(" ").append(good.getIntValue("jifen")).append("积分</li>");
			}
			return StubServer.html(b.append("</ul></body></html>").toString());
		});
		StubServer.status("showJifenRule", r -> {
			StringBuilder b = new StringBuilder("<html><body><h3>积分规则</h3><ul>");
			for (Object t : StubServer.list("jifenTasks")) {
				JSONObject task = (JSONObject) t;
				b.append("<li>").append(task.getString("name")).append("：").append(task.getIntValue("jifen"))
						.append(task.getBooleanValue("daily") ? "积分/天" : "积分（一次）").append("</li>");
			}
			return StubServer.html(b.append("</ul></body></html>").toString());
		});
	}

	private static Object login(Req r) {
		JSONObject o = StubServer.find("owners", "phoneNum", r.need("phoneNum"));
		if (o == null || !o.getString("pwd").equals(r.need("pwd"))) {
			throw new Fail("手机号或密码错误");
		}
		if (o.getString("passport") == null) {
			o.put("passport", "pass" + o.getString("carId") + "x" + Math.abs(RANDOM.nextInt()));
		}
		JSONObject d = obj("carId", o.getString("carId"), "passport", o.getString("passport"));
		for (String k : new String[] { "adminId", "adminName", "adminPhone", "nickName", "phoneNum", "jyTel", "zxTel",
				"bxTel", "logo", "obdNum" }) {
			d.put(k, o.getString(k));
		}
		d.put("hasOBD", o.getIntValue("hasOBD"));
		d.put("hasCarType", o.getIntValue("hasCarType"));
		d.put("needUpdateHead", o.getIntValue("headVersion") > 0 ? "0" : "1");
		return d;
	}

	private static Object addCar(Req r) {
		String phone = r.need("phoneNum");
		String name = r.need("userName");
		if (StubServer.find("owners", "phoneNum", phone) != null) {
			throw new Fail("该手机号已注册");
		}
		String code = r.need("vcode");
		takeCode(phone, code);
		int id = 1001;
		for (Object x : StubServer.list("owners")) {
			id = Math.max(id, ((JSONObject) x).getIntValue("carId") + 1);
		}
		JSONObject o = obj("carId", String.valueOf(id), "phoneNum", phone, "pwd", code, "nickName", name,
				"inviteCode", r.param("inviteCode"), "adminId", "7", "adminName", "客服小李", "adminPhone", "4008000007",
				"jyTel", "4008001001", "zxTel", "4008002001", "bxTel", "4008003001", "logo", "", "hasOBD", 0,
				"hasCarType", 0, "obdNum", "", "car", obj(), "jifen", 0);
		StubServer.list("owners").add(o);
		return obj("carId", o.getString("carId"));
	}

	/** Issues a 6-digit code for the phone (kept in state "verifyCodes"); a reset code needs a known phone. */
	private static Object issueCode(String phone, boolean known) {
		if (!phone.matches("1\\d{10}")) {
			throw new Fail("手机号码格式不正确");
		}
		if (known) {
			ownerByPhone(phone);
		}
		// The new code is only stored in "verifyCodes" and is neither sent to the phone nor
		// returned in the reply. A real verify-code endpoint delivers it by SMS, so a client of
		// this stub must read the code from the server state.
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		JSONObject c = StubServer.find("verifyCodes", "phoneNum", phone);
		if (c == null) {
			StubServer.list("verifyCodes").add(obj("phoneNum", phone, "code", code));
		} else {
			c.put("code", code);
		}
		return obj();
	}

	private static void takeCode(String phone, String code) {
		JSONObject c = StubServer.find("verifyCodes", "phoneNum", phone);
		if (c == null || !code.equals(c.getString("code"))) {
			throw new Fail("验证码错误");
		}
		StubServer.list("verifyCodes").remove(c);
	}

	private static JSONObject ownerByPhone(String phone) {
		JSONObject o = StubServer.find("owners", "phoneNum", phone);
		if (o == null) {
			throw new Fail("该手机号未注册");
		}
		return o;
	}

	static String headUrl(String carId) {
		int id = Integer.parseInt(carId);
		return "http://img.cdn-host.example/pics/obdcar/head/" + id % 1000 + "/" + id + "/" + id + "head.jpg";
	}

	/** /pics/obdcar/head/{id%1000}/{id}/{id}head[_m|_s].jpg: the uploaded avatar. */
	private static Object image(Req r) {
		String[] seg = r.path.split("/");
		byte[] img = seg.length == 7 && r.path.startsWith("/pics/obdcar/head/")
				? StubServer.files.get("head/" + seg[5]) : null;
		return img == null ? StubServer.notFound() : new StubServer.Reply(200, "image/jpeg", img);
	}

	private static boolean done(JSONObject owner, JSONObject task) {
		String today = day(new Date());
		for (Object x : StubServer.list("jifenLog")) {
			JSONObject e = (JSONObject) x;
			if (e.getString("carId").equals(owner.getString("carId")) && e.getString("type").equals(task.getString("type"))
					&& (!task.getBooleanValue("daily") || e.getString("time").startsWith(today))) {
				return true;
			}
		}
		return false;
	}

	/** Adds the task's points once (once a day for daily tasks) and logs them; returns the points added. */
	static int award(JSONObject owner, String type) {
		JSONObject task = StubServer.find("jifenTasks", "type", type);
		if (task == null) {
			throw new Fail("未知的积分任务");
		}
		if (done(owner, task)) {
			throw new Fail(task.getBooleanValue("daily") ? "今天已经完成过了" : "已经领取过了");
		}
		int n = task.getIntValue("jifen");
		owner.put("jifen", owner.getIntValue("jifen") + n);
		JSONArray log = StubServer.list("jifenLog");
		long id = log.isEmpty() ? 1 : log.getJSONObject(log.size() - 1).getLongValue("id") + 1;
		log.add(obj("id", String.valueOf(id), "carId", owner.getString("carId"), "type", type, "name",
				task.getString("name"), "jifen", n,
				"time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		return n;
	}

	private static String day(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd").format(d);
	}

	private static boolean older(String v, String than) {
		String[] a = v.split("\\."), b = than.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i].replaceAll("\\D", "0")) : 0;
			int y = i < b.length ? Integer.parseInt(b[i].replaceAll("\\D", "0")) : 0;
			if (x != y) {
				return x < y;
			}
		}
		return false;
	}
}
