package com.almerex.obd.client.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Rules the registration, package payment and car-check jobs rest on. */
public class SharedRulesTest {

	@Test
	public void phoneNumberCheck() {
		assertTrue(FormUtil.isPhoneNumber("13800138000"));
		assertTrue(FormUtil.isPhoneNumber("19912345678"));
		assertFalse(FormUtil.isPhoneNumber(""));
		assertFalse(FormUtil.isPhoneNumber(null));
		assertFalse(FormUtil.isPhoneNumber("1380013800"));
		assertFalse(FormUtil.isPhoneNumber("138001380001"));
		assertFalse(FormUtil.isPhoneNumber("12800138000"));
		assertFalse(FormUtil.isPhoneNumber("1380013800a"));
	}

	@Test
	public void priceInFenShownInYuan() {
		assertEquals("￥12.50", PriceFormat.format(1250));
		assertEquals("￥0.05", PriceFormat.format(5));
		assertEquals("￥0.00", PriceFormat.format(0));
		assertEquals("-￥1.99", PriceFormat.format(-199));
	}

	@Test
	public void faultCodesLookupAndGrouping() {
		assertEquals("检测到随机/多缸失火", Errcodes.Codes().get("P0300"));
		assertTrue(Errcodes.Codes().containsKey("U0100"));
		assertFalse(Errcodes.Codes().containsKey("P9999"));
		assertEquals("动力总成系统", Errcodes.GetCodesType("P0420"));
		assertEquals("车身系统", Errcodes.GetCodesType("B0001"));
		assertEquals("底盘悬挂系统", Errcodes.GetCodesType("c0035"));
		assertEquals("网络通讯系统", Errcodes.GetCodesType("U0121"));
		assertNull(Errcodes.GetCodesType("X1234"));
		// The animated check marks one system done at each quarter of the walk, in P, B, C, U order.
		List<String> walk = new ArrayList<String>(Errcodes.CodesTest().keySet());
		int quarter = walk.size() / 4;
		assertEquals(0, walk.size() % 4);
		String[] order = { "动力总成系统", "车身系统", "底盘悬挂系统", "网络通讯系统" };
		for (int i = 0; i < walk.size(); i++) {
			assertEquals(walk.get(i), order[i / quarter], Errcodes.GetCodesType(walk.get(i)));
		}
	}
}
