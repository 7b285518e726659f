/*
 * Prints the calling thread's name and ignores the string argument.
 */
package com.soltato.sso.log.format;

class ThreadFormat implements StringFormater{

    public String format(String item)
    {
    	return Thread.currentThread().getName();
    }
}
