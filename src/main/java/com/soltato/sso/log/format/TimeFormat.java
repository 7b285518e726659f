package com.soltato.sso.log.format;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Ignores the argument and prints the current time in a SimpleDateFormat pattern.
 */
public class TimeFormat implements StringFormater{

	private final SimpleDateFormat dateFormat;

	// SimpleDateFormat is not thread-safe, so calls are serialized.
	public synchronized String format(String item)
	{
		return dateFormat.format(new Date());
	}

	public TimeFormat(String pattern){
		dateFormat = new SimpleDateFormat(pattern);
	}
}
