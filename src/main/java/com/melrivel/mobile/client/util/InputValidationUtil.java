/*
 * Static checks for user input: each validate method rejects null or empty text, then requires the
 * whole string to match one precompiled pattern. Phone numbers are first normalized by
 * getStandardPhoneNum, which strips spaces and dashes and then one known dialing prefix. The
 * remaining helpers test numeric syntax and null or blank text.
 */
package com.melrivel.mobile.client.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class InputValidationUtil {
	
	public static final int VALIDATION_LEGAL = -1;

	public static final Pattern PATTERN_PWD_TRADE = Pattern
			.compile("\\d{6}");// 交易密码正则

	public static final Pattern PATTERN_AUTH_CODE = Pattern
			.compile("\\d{4}");// 验证码正则

	public static final Pattern PATTERN_PWD_LOGIN = Pattern.compile("\\w{4,}");// 用户登录密码，长度为4及以上，可包含数字字母下划线

	public static final Pattern PATTERN_PHONE_NUM = Pattern
			.compile("\\d{11}");// 国内11位手机号码,不考虑任何坚线空格填写的数字

	/**
	 * Accepts 15 digits, 18 digits, or 17 digits followed by a digit, X or x.
	 */
	public static final Pattern PATTERN_IDENTITY = Pattern
			.compile("^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$"); // 身份证号码
																	// 15-18位,最后一位可能是数字或者x

	public static Boolean validateAuthCode(String input) {
		if (TextUtils.isEmpty(input)) {
			return false;
		}
		// matches() needs the whole input to fit, so "\d{4}" accepts exactly four digits, not four
		// digits inside longer text.
		if (!PATTERN_AUTH_CODE.matcher(input).matches()) {
			return false;
		} else {
			return true;
		}
	}

	public static Boolean validateLoginPWD(String input) {
		if (TextUtils.isEmpty(input)) {
			return false;
		}
		if (!PATTERN_PWD_LOGIN.matcher(input).matches()) {
			return false;
		} else {
			return true;
		}
	}

	public static Boolean validateTradePWD(String input) {
		if (TextUtils.isEmpty(input)) {
			return false;
		}
		if (!PATTERN_PWD_TRADE.matcher(input).matches()) {
			return false;
		} else {
			return true;
		}
	}

	public static Boolean validateIdentity(String input) {
		if (TextUtils.isEmpty(input)) {
			return false;
		}
		if (!PATTERN_IDENTITY.matcher(input).matches()) {
			return false;
		} else {
			return true;
		}
	}

	public static Boolean validatePhoneNum(String input) {
		if (TextUtils.isEmpty(input)) {
			return false;
		}
		// Example: "+86 139-0000-0000" loses its spaces and dashes to become "+8613900000000",
		// then loses the "+86" prefix, leaving 11 digits that match.
		if (!PATTERN_PHONE_NUM.matcher(getStandardPhoneNum(input)).matches()) {
			return false;
		} else {
			return true;
		}
	}

	public static String getStandardPhoneNum(String phoneNum) {
		String s = phoneNum.replaceAll("\\s", "").replaceAll("-", "")
				.replaceAll("–", "");
		StringBuffer s1 = new StringBuffer(s);
		// Only the first matching prefix is removed, checked in this order; a number with none of
		// these prefixes comes back with only its separators stripped.
		if (s.startsWith("17951")) {
			s1.delete(0, 5);
		} else if (s.startsWith("0086")) {
			s1.delete(0, 4);
		} else if (s.startsWith("+86")) {
			s1.delete(0, 3);
		} else if (s.startsWith("19389")) {
			s1.delete(0, 5);
		} else if (s.startsWith("12593")) {
			s1.delete(0, 5);
		} else if (s.startsWith("17911")) {
			s1.delete(0, 5);
		} else if (s.startsWith("17901")) {
			s1.delete(0, 5);
		} else if (s.startsWith("10193")) {
			s1.delete(0, 5);
		}
		return s1.toString();
	}

	public static boolean isNum(String str) {
		// Accepts an optional sign followed by digits with an optional fractional part, or a bare
		// fraction such as ".5"; exponents and thousands separators are rejected.
		return str.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$");
	}

	/**
	 * 检查字符串为null或blank
	 */
	public static boolean isNullOrBlank(String param) {
		return isNull(param) || param.trim().length() == 0;
	}

	private static boolean isNull(String str) {
		return str == null;
	}

	public static boolean isNotEmpty(String s) {
		return null != s && !"".equals(s.trim());
	}

	public static boolean isEmpty(String s) {
		return null == s || "".equals(s.trim());
	}
}
