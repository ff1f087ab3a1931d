/*
 * Holds the three server base URLs as constants. Each ends in a slash, so callers append path
 * segments directly.
 */
package com.almerex.obd.client;

/**
 * 服务端地址：BASE_URL + 短版本号 + "/接口"，BASE_API_URL + 密文段 + "/接口"；
 * 登录与车辆信息请求走 BASE_HTTPS_URL（BASE_URL 同一主机的 https）
 */
public class ApiConfig {
	public static final String BASE_URL = "http://app.obd-service.example/";
	public static final String BASE_HTTPS_URL = "https://app.obd-service.example/";
	public static final String BASE_API_URL = "http://api.obd-service.example/";
}
