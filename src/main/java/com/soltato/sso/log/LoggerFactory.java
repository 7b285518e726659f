package com.soltato.sso.log;

import com.soltato.sso.log.format.FormatFactory;
import com.soltato.sso.log.format.Formater;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out one Logger per class. All loggers share the line layout parsed from PATTERN and the
 * debug switch, which is off until setDebug(true).
 */
public class LoggerFactory {

	/** Line layout: %x picks a formatter from FormatFactory, an optional {..} is its argument. */
	public static final String PATTERN = "%d{yyyy-MM-dd HH:mm:ss} [%p] %c{1}.%M(%L) - %m%n";

	private static final LoggerFactory instance = new LoggerFactory();

	private final List<Formater> formaters = parse(PATTERN);
	private final Map<String, Logger> loggers = new ConcurrentHashMap<String, Logger>();
	private volatile boolean debug = false;

	private LoggerFactory() {
	}

	public static LoggerFactory getInstance() {
		return instance;
	}

	public Logger getLogger(Class cls) {
		return loggers.computeIfAbsent(cls.getName(), name -> new Logger(formaters));
	}

	/**
	 * Turns debug lines on or off for every logger (SSOConfig: verbose.syscon.use).
	 */
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public boolean isDebug() {
		return debug;
	}

	/**
	 * Splits a pattern into formatters. Text between conversions becomes a SimpleFormat; a letter
	 * FormatFactory does not know is kept as literal text.
	 */
	static List<Formater> parse(String pattern) {
		FormatFactory factory = new FormatFactory();
		List<Formater> list = new ArrayList<Formater>();
		StringBuilder text = new StringBuilder();
		int i = 0;
		while (i < pattern.length()) {
			char ch = pattern.charAt(i++);
			if (ch != '%' || i >= pattern.length()) {
				text.append(ch);
				continue;
			}
			int start = i - 1;
			char type = pattern.charAt(i++);
			String arg = null;
			int close = pattern.indexOf('}', i);
			if (i < pattern.length() && pattern.charAt(i) == '{' && close > 0) {
				arg = pattern.substring(i + 1, close);
				i = close + 1;
			}
			Formater f = factory.getFormater(type, arg);
			if (f == null) {
				text.append(pattern, start, i);
				continue;
			}
			if (text.length() > 0) {
				list.add(factory.getStringFormater(text.toString()));
				text.setLength(0);
			}
			list.add(f);
		}
		if (text.length() > 0)
			list.add(factory.getStringFormater(text.toString()));
		return list;
	}
}
