/*
 * Validates phone input and marks an EditText with an error message and an icon sized for display.
 */
package com.almerex.obd.client.utils;

import java.util.regex.Pattern;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.EditText;

import com.almerex.obd.R;

/**
 * 表单校验：手机号格式、在输入框上标出错误。
 */
public class FormUtil {

	/** 中国大陆手机号：1 开头，第二位 3-9，共 11 位数字。 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	private FormUtil() {
	}

	public static boolean isPhoneNumber(String text) {
		// The text is trimmed first, so surrounding spaces are ignored. Null, 12-digit strings and
		// strings starting with 12 never match.
		return text != null && PHONE.matcher(text.trim()).matches();
	}

	public static Drawable getErrorDrawable(Context context) {
		Drawable icon = context.getResources().getDrawable(R.drawable.form_error);
		// setError needs a Drawable that already has bounds, so the icon's intrinsic size is
		// applied here.
		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		return icon;
	}

	public static void showError(EditText field, String msg, Drawable icon) {
		// Focus comes first so the error popup appears on this field.
		field.requestFocus();
		field.setError(msg, icon);
	}
}
