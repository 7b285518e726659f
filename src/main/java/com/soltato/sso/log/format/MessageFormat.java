/*
 * Returns the message argument unchanged as the log text.
 */
package com.soltato.sso.log.format;

//	메세지를 출력한다.
class MessageFormat implements StringFormater{

	String message = null;
	
    public String format(String message)
    {
    	return message;
    } 

    public MessageFormat(){}
}
