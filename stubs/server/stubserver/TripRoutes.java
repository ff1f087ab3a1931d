package stubserver;

import static stubserver.StubServer.obj;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer.Fail;

/**
 * Trips and their statistics, summed from the stored trips ("tripLog": each trip's day is given as
 * days before today, its cost is its fuel times "tripFuelPrice").
 */
final class TripRoutes {
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");

	private TripRoutes() {
	}

	static void register() {
		StubServer.code("tripList", r -> {
			JSONArray items = new JSONArray();
			for (JSONObject t : trips(r.owner(), time(r.need("startTime")), time(r.need("endTime")))) {
				LocalDateTime start = start(t);
				items.add(obj("rowKey", t.getString("rowKey"), "date", start.toLocalDate().toString(),
						"startTime", start.format(HM), "endTime", end(t).format(HM),
						"zongXingShiLiCheng", km(t) + "km", "YunXingPingJunSuDu", speed(km(t), min(t)) + "km/h",
						"haoYouLiang", fuel(t) + "L", "pingJunYouHao", per100(fuel(t), km(t)) + "L/100km"));
			}
			return items;
		});
		StubServer.code("tripDetail", r -> {
			JSONObject t = StubServer.find("tripLog", "rowKey", r.need("rowKey"));
			if (t == null || !t.getString("carId").equals(r.owner().getString("carId"))) {
				throw new Fail("行程不存在");
			}
			int drive = min(t) - t.getIntValue("idle");
			return obj("startTime", start(t).format(TIME), "endTime", end(t).format(TIME),
					"zongYuningShiChang", min(t) + "分钟", "daiSuShiChang", t.getIntValue("idle") + "分钟",
					"zaiTuShiChang", drive + "分钟", "zongXingShiLiCheng", km(t) + "km", "haoYouLiang", fuel(t) + "L",
					"pingJunYouHao", per100(fuel(t), km(t)) + "L/100km", "YunXingPingJunSuDu", speed(km(t), min(t)) + "km/h",
					"zaiTuPingJunSuDu", speed(km(t), drive) + "km/h", "zuiGaoShiSu", t.getIntValue("topSpeed") + "km/h",
					"jiJiaSuCishu", t.getIntValue("jiJiaSu"), "jiShaChaCishu", t.getIntValue("jiShaChe"),
					"jiZhuanWanCishu", t.getIntValue("jiZhuanWan"));
		});
		StubServer.code("tripStatistics", r -> {
			double[] s = sums(trips(r.owner(), time(r.need("start")), time(r.need("end"))));
			if (s[8] == 0) {
				return obj();
			}
			return obj("xingShiLiCheng", round(s[0]) + "km", "zongYouHao", round(s[1]) + "L",
					"pingJunYouHao", per100(s[1], s[0]) + "L/100km", "xingShiShiChang", (int) s[3] + "分钟",
					"pingJunSuDu", speed(s[0], (int) s[3]) + "km/h");
		});
		StubServer.status("tripStatisticsWith4j", r -> {
			JSONObject o = r.owner();
			String type = r.need("type");
			LocalDate day = day(r.need("day")), from = day, to = day;
			if ("1".equals(type)) {
				from = day.with(DayOfWeek.MONDAY);
				to = from.plusDays(6);
			} else if ("2".equals(type)) {
				from = day.withDayOfMonth(1);
				to = day.withDayOfMonth(day.lengthOfMonth());
			} else if (!"0".equals(type)) {
				throw new Fail("type错误");
			}
			double[] s = sums(trips(o, from.atStartOfDay(), to.atTime(LocalTime.MAX)));
			JSONArray data = new JSONArray();
			data.add(obj("kilometer", (int) s[0], "luChen", round(s[0]), "youHao", round(s[1]),
					"youFei", (int) Math.round(s[2]), "time", (int) s[3], "cheShu", (int) speed(s[0], (int) s[3]),
					"jiJiaShu", (int) s[4], "jiJiansu", (int) s[5], "jiZhuanWan", (int) s[6], "jiShaChe", (int) s[7]));
			return data;
		});
		StubServer.status("tripListForMonthWith4j", r -> {
			JSONObject o = r.owner();
			YearMonth month = YearMonth.from(day(r.need("mDate")));
			JSONArray days = new JSONArray();
			double[] total = new double[9];
			int driven = 0;
			for (int d = 1; d <= month.lengthOfMonth(); d++) {
				LocalDate date = month.atDay(d);
				double[] s = sums(trips(o, date.atStartOfDay(), date.atTime(LocalTime.MAX)));
				driven += s[8] > 0 ? 1 : 0;
				for (int i = 0; i < s.length; i++) {
					total[i] += s[i];
				}
				days.add(obj("licheng", round(s[0]), "youhao", round(s[1]), "youfei", round(s[2]),
						"avgyouhao", per100(s[1], s[0]), "jijiasu", (int) s[4], "jijiansu", (int) s[5],
						"jizhuanwan", (int) s[6], "jishache", (int) s[7]));
			}
			int n = Math.max(driven, 1);
			JSONObject data = obj("zongLiCheng", round(total[0]), "pingJunLiCheng", round(total[0] / n),
					"zongYouHao", round(total[1]), "pingJunYouHao", round(total[1] / n), "zongYouFei", round(total[2]),
					"baiGongLiYouHao", per100(total[1], total[0]), "trips", days);
			return StubServer.json(obj("status", 200, "msg", "成功", "trips", days,
					"mouthHaoYou", String.valueOf(round(total[1])), "data", data));
		});
	}

	/** The owner's trips that start within [from, to], in time order. */
	private static List<JSONObject> trips(JSONObject owner, LocalDateTime from, LocalDateTime to) {
		List<JSONObject> out = new ArrayList<>();
		for (Object x : StubServer.list("tripLog")) {
			JSONObject t = (JSONObject) x;
			if (t.getString("carId").equals(owner.getString("carId")) && !start(t).isBefore(from) && !start(t).isAfter(to)) {
				out.add(t);
			}
		}
		out.sort((a, b) -> start(a).compareTo(start(b)));
		return out;
	}

	/** km, fuel, cost, minutes, harsh acceleration, deceleration, turns, braking, trip count. */
	private static double[] sums(List<JSONObject> trips) {
		double[] s = new double[9];
		for (JSONObject t : trips) {
			s[0] += km(t);
			s[1] += fuel(t);
			s[2] += fuel(t) * StubServer.state().getDoubleValue("tripFuelPrice");
			s[3] += min(t);
			s[4] += t.getIntValue("jiJiaSu");
			s[5] += t.getIntValue("jiJianSu");
			s[6] += t.getIntValue("jiZhuanWan");
			s[7] += t.getIntValue("jiShaChe");
			s[8]++;
		}
		return s;
	}

	private static LocalDateTime start(JSONObject t) {
		return LocalDate.now().minusDays(t.getIntValue("daysAgo")).atTime(LocalTime.parse(t.getString("start")));
	}

	private static LocalDateTime end(JSONObject t) {
		return start(t).plusMinutes(min(t));
	}

	private static double km(JSONObject t) {
		return t.getDoubleValue("km");
	}

	private static double fuel(JSONObject t) {
		return t.getDoubleValue("fuel");
	}

	private static int min(JSONObject t) {
		return t.getIntValue("minutes");
	}

	private static LocalDateTime time(String s) {
		try {
			return LocalDateTime.parse(s, TIME);
		} catch (RuntimeException e) {
			throw new Fail("时间格式错误");
		}
	}

	/** A "yyyy-MM-dd" day, or the first day of a "yyyy-MM" month. */
	private static LocalDate day(String s) {
		try {
			return s.length() == 7 ? YearMonth.parse(s).atDay(1) : LocalDate.parse(s);
		} catch (RuntimeException e) {
			throw new Fail("日期格式错误");
		}
	}

	private static double round(double x) {
		return Math.round(x * 100) / 100.0;
	}

	private static double speed(double km, int minutes) {
		return minutes > 0 ? round(km * 60 / minutes) : 0;
	}

	private static double per100(double fuel, double km) {
		return km > 0 ? round(fuel * 100 / km) : 0;
	}
}
