package com.soltato.sso.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CherokyDate {

	/**
	 * The current time in a SimpleDateFormat pattern, e.g. "yyyyMMddHHmmss".
	 */
	public static String getFormatString(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
