package com.soltato.sso.log;

import com.soltato.sso.log.format.Formater;
import com.soltato.sso.log.format.InstanceFormater;
import com.soltato.sso.log.format.StringFormater;
import com.soltato.sso.log.format.TypeFormater;

import java.util.List;

/**
 * Writes lines to System.out, laid out by LoggerFactory.PATTERN. Debug lines are written only
 * while LoggerFactory's debug switch is on.
 */
public class Logger {

	// levels as PriorityFormat numbers them
	private static final int DEBUG = 2;
	private static final int INFO = 3;
	private static final int ERROR = 5;

	private final List<Formater> formaters;

	Logger(List<Formater> formaters) {
		this.formaters = formaters;
	}

	public boolean isDebugEnabled() {
		return LoggerFactory.getInstance().isDebug();
	}

	public void debug(Object message) {
		if (isDebugEnabled())
			log(DEBUG, message, null);
	}

	public void info(Object message) {
		log(INFO, message, null);
	}

	public void error(Object message) {
		log(ERROR, message, null);
	}

	/**
	 * Writes the message line, then the stack trace of t.
	 */
	public void error(String message, Throwable t) {
		log(ERROR, message, t);
	}

	/**
	 * Level formatters get the level, frame formatters the caller's frame, string formatters the
	 * message.
	 */
	private void log(int level, Object message, Throwable t) {
		StackTraceElement frame = caller();
		String text = String.valueOf(message);
		StringBuilder line = new StringBuilder();
		for (Formater f : formaters) {
			if (f instanceof TypeFormater)
				line.append(((TypeFormater) f).format(level));
			else if (f instanceof InstanceFormater)
				line.append(((InstanceFormater) f).format(frame));
			else
				line.append(((StringFormater) f).format(text));
		}
		synchronized (System.out) {
			System.out.print(line);
			if (t != null)
				t.printStackTrace(System.out);
			System.out.flush();
		}
	}

	/**
	 * The first frame outside this class: the code that called debug, info or error.
	 */
	private static StackTraceElement caller() {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		for (StackTraceElement st : stack) {
			if (!st.getClassName().equals(Logger.class.getName()))
				return st;
		}
		return stack[stack.length - 1];
	}
}
