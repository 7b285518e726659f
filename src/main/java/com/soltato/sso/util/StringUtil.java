package com.soltato.sso.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * Splits text at each occurrence of delimiter (literal text, not a regex) and trims the parts;
	 * empty parts are dropped. Null text gives an empty array. "a, b,,c" gives {"a", "b", "c"}.
	 */
	public static String[] spiltWith(String text, String delimiter) {
		List<String> parts = new ArrayList<String>();
		if (text != null) {
			for (String part : text.split(Pattern.quote(delimiter))) {
				if (part.trim().length() > 0)
					parts.add(part.trim());
			}
		}
		return parts.toArray(new String[0]);
	}
}
