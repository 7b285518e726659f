/*
 * Formatters that turn a string item into the text to print.
 */
package com.soltato.sso.log.format;

public interface StringFormater extends Formater{
	public String format(String item);
}
