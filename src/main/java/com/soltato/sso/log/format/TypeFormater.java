/*
 * Formatters that render an integer item, such as a log level.
 */
package com.soltato.sso.log.format;

public interface TypeFormater extends Formater{
	public String format(int item);
}
