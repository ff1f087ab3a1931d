/*
 * App-wide constants: the dialog theme, the loading and error messages, the photo crop size and
 * file names, the fling thresholds, the list page size, the server base address used to build
 * request URLs, the chat password and the special usernames for the group and new-friends list
 * items.
 */
package com.almerex.obd.client;

import android.app.AlertDialog;

/**
 * 常用的常量
 */
public class Constant {
	/**
	 * 全局
	 */
	public final static int TipsTheme = AlertDialog.THEME_HOLO_LIGHT;
	/**
	 * http请求提示内容
	 */
	public final static String Tips = "正在努力加载...";
	/**
	 * 失败或者异常提示
	 */
	public final static String ERRMSG = "当前服务异常，请稍后再试 ^_^";
	/**
	 * 程序分类
	 */
	public final static String APP_TYPE = "1";

	/**
	 * Width and height are equal, so crops come out square (640 x 640).
	 */
	public final static int CORP_W = 640;
	public final static int CORP_H = 640;
	/**
	 * File names for the cropped photo and the uncropped photo.
	 */
	public final static String PHOTO_H_CORP_NAME = "photo_h_corp.jpg";
	public final static String PHOTO_H_NAME = "photo_h.jpg";

	/*
	 * 滚动列表滑动最小距离
	 */
	public final static int FLING_MIN_DISTANCE = 250;
	/*
	 * 滚动列表滑动最小速度
	 */
	public final static int FLING_MIN_VELOCITY = 200;

	/**
	 * 首页个个分类列表显示个数
	 */
	public final static  int XLISTSIZE = 10;
	/**
	 * 服务端地址
	 */
	public final static String HOST = "http://app.obd.example/";

	// 环信密码
	public final static String HXPWD = "YOUR_HX_PASSWORD";

	// group username
	public static final String GROUP_USERNAME = "item_groups";
	// new friends username
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";

}
