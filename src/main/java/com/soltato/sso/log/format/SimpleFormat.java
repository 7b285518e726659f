package com.soltato.sso.log.format;

/**
 * Ignores the argument and prints fixed text, such as the literal parts of a pattern.
 */
public class SimpleFormat implements StringFormater{

	private final String text;

	public String format(String item)
	{
		return text;
	}

	public SimpleFormat(String text){
		this.text = text;
	}
}
