/*
 * Serializes an RPC request into the framed string the SSO server expects. Callers set a request,
 * call startDocument to create the body buffer, emit elements and characters into it, then call
 * endDocument, which wraps the body in command and size headers. toString returns that final
 * frame. A running index numbers each startElement call and is not reset by startDocument.
 */
package com.soltato.sso.rpc;

import java.text.DecimalFormat;

public class RpcContentHandler
{
	public static final DecimalFormat df = new DecimalFormat("00000000");
	
	String TAG_DELIMETER = ", ";
	
	private String comment = null;	
	private int index = 0;
	
	private StringBuffer buffer = null;
	private StringBuffer result = null;
	
	private SSORpcConfig config;
	private SSORpcRequest request = null;
	
	public RpcContentHandler( SSORpcConfig config )
	{
		this.config = config;
	}
	
	public void setRequest( SSORpcRequest request )
	{
		this.request = request;
	}
	
	/**
	 * Writes an opening tag as <name,comment,index>, e.g. <user,login,0>.
	 */
	public void startElement(String localName, String comment, int index)
	{
		this.buffer.append("<"+localName+","+comment+","+index+">");
	}

	public void startElement(String localName, String comment)
	{
		startElement(localName,comment,index++);
	}
	
	/**
	 * While the comment field is null, the request's method name takes its place.
	 */
	public void startElement(String localName)
	{
		startElement(localName,(comment==null? request.getMethodName() : comment),index++);
	}

	public void endElement(String localName)
	{
		this.buffer.append("</"+localName+">");
	}

	public void characters(char[] value, int offset, int length) 
	{
		this.buffer.append(value, offset, length);
	}

	public String toString()
	{
		return result.toString();
	}

	
	public void startDocument() 
	{	
		buffer = new StringBuffer();
	}
	
	public void endDocument() throws SSORpcException
	{
		// An explicit code on the request overrides the lookup in the config's command table.
		String code = (request.getCodeName()==null? config.getCommandCode(request.getMethodName()) : request.getCodeName() );
		
		if( code == null )
		{
			throw new SSORpcException("cannot find command code: methodname="+request.getMethodName());
		}
		
		String body = buffer.toString();
		
		// Inner frame: command code, the fixed string 00000001, the 8-digit byte length of the
		// body, then the body; a 20-byte body gives 00000020.
		StringBuffer temp = new StringBuffer();
		
		temp.append( code );
		temp.append("00000001");
		temp.append(getTotalSizeString(body));					
		temp.append(body);
		
		body = temp.toString();						
		
		// Outer frame: the 8-digit byte length of the inner frame, the four protocol fields from
		// config, then the inner frame; the length does not count those fields.
		result = new StringBuffer();
		result.append(getTotalSizeString(body));				
		result.append(config.getVersion()); // Version
		result.append(config.getPosition()); // Position
		result.append(config.getEncrypt());	// Encrypt
		result.append(config.getReserved()); // Reserved
		result.append(body);
	}
	
	/**
	 * Length is counted in bytes of the platform default charset, not in characters.
	 */
	private String getTotalSizeString( String str )
	{
		return getTotalSizeString(str.getBytes().length);
	}
	
	
	/**
	 * DecimalFormat is not thread-safe, so the shared static instance is locked; sizes above
	 * 99999999 produce more than 8 digits.
	 */
	private String getTotalSizeString( int size )
	{
		synchronized (df) {
			return df.format(size);
		}
	}
	
	
	
}
