/*
 * Validates form input with anchored regexes: exactly 11 digits for a mobile number, 6 to 20
 * letters, digits or underscores for a password, and exactly 6 digits for a message code; null or
 * empty input fails each check.
 */
package com.tallanor.helpeach.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class InputCheckUtils {

	public static boolean isMobile(String mobile) {
		if (TextUtils.isEmpty(mobile)) {
			return false;
		}
		return Pattern.matches("^[0-9]{11}$", mobile);
	}

	public static boolean checkPassword(String password) {
		if (TextUtils.isEmpty(password)) {
			return false;
		}
		return Pattern.matches("^[A-Za-z0-9_]{6,20}$", password);
	}

	public static boolean checkMsgCode(String msg_code) {
		if (TextUtils.isEmpty(msg_code)) {
			return false;
		}
		return Pattern.matches("^[0-9]{6}$", msg_code);
	}
}
