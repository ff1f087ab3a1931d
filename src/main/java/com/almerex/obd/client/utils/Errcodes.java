/*
 * Builds one unmodifiable, insertion-ordered map from a two-column table when the class loads, and
 * both Codes and CodesTest return that same map. GetCodesType decides a code's system from its
 * first letter alone, whether or not the code is in the table.
 */
package com.almerex.obd.client.utils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * OBD-II 故障码表（故障码 → 描述），按系统分组：P 动力总成、B 车身、C 底盘悬挂、U 网络通讯，
 * 每组条数相同、按此顺序排列。
 */
public class Errcodes {

	/**
	 * Each row is a code followed by its description. There are six rows per system in P, B, C, U
	 * order, 24 rows in all, so each system takes exactly a quarter.
	 */
	private static final String[][] TABLE = {
		{ "P0101", "空气流量计电路范围/性能故障" },
		{ "P0115", "发动机冷却液温度传感器电路故障" },
		{ "P0130", "氧传感器电路故障（缸组1传感器1）" },
		{ "P0171", "系统过稀（缸组1）" },
		{ "P0300", "检测到随机/多缸失火" },
		{ "P0420", "催化转化器效率低于阈值（缸组1）" },
		{ "B0001", "驾驶员正面气囊展开控制电路故障" },
		{ "B0010", "乘客正面气囊展开控制电路故障" },
		{ "B0020", "左侧气囊展开控制电路故障" },
		{ "B0028", "右侧气囊展开控制电路故障" },
		{ "B0050", "驾驶员安全带传感器电路故障" },
		{ "B0081", "乘员识别系统故障" },
		{ "C0035", "左前轮速传感器电路故障" },
		{ "C0040", "右前轮速传感器电路故障" },
		{ "C0045", "左后轮速传感器电路故障" },
		{ "C0050", "右后轮速传感器电路故障" },
		{ "C0110", "ABS泵电机电路故障" },
		{ "C0121", "ABS阀继电器电路故障" },
		{ "U0001", "高速CAN通讯总线故障" },
		{ "U0100", "与发动机控制模块失去通讯" },
		{ "U0101", "与变速箱控制模块失去通讯" },
		{ "U0121", "与ABS控制模块失去通讯" },
		{ "U0140", "与车身控制模块失去通讯" },
		{ "U0155", "与仪表控制模块失去通讯" },
	};

	private static final Map<String, String> CODES;

	static {
		Map<String, String> codes = new LinkedHashMap<String, String>();
		for (String[] row : TABLE) {
			// If a code appears twice, it keeps its first position but takes the later
			// description.
			codes.put(row[0], row[1]);
		}
		// This is a read-only view, so callers iterating the shared table cannot change it.
		CODES = Collections.unmodifiableMap(codes);
	}

	private Errcodes() {
	}

	/** 全部故障码，顺序固定。 */
	public static Map<String, String> Codes() {
		return CODES;
	}

	/** 体检时逐项检测的故障码，四个系统依次各占四分之一。 */
	public static Map<String, String> CodesTest() {
		return CODES;
	}

	/** 故障码所属系统，由首字母决定；不认识的码返回 null。 */
	public static String GetCodesType(String code) {
		if (code == null || code.length() == 0) {
			return null;
		}
		// The first letter is matched case-insensitively, so "p0300" and "P9999" both give 动力总成系统.
		// Empty or null input returns null before this point.
		switch (Character.toUpperCase(code.charAt(0))) {
		case 'P':
			return "动力总成系统";
		case 'B':
			return "车身系统";
		case 'C':
			return "底盘悬挂系统";
		case 'U':
			return "网络通讯系统";
		default:
			return null;
		}
	}
}
