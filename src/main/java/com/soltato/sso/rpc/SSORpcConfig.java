/*
 * Holds RPC settings: the buffer size, the four protocol header fields and a table mapping method
 * names to command codes. Both constructors fill the backing Properties, either from an SSOConfig
 * or from a properties file, then run initValue, which copies the rpc.* entries into fields and
 * loads the command table from the path named by rpc.code.path. RpcContentHandler reads the header
 * fields and command codes when framing a request.
 */
package com.soltato.sso.rpc;

import com.soltato.sso.config.SSOConfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SSORpcConfig
{
	private int bufferSize = 8192;
	
	private Properties prop = null;
	
	/**
	 * Protocol header defaults, used when the matching rpc.protocol.* entry is absent; each is
	 * appended as is, so its length shapes the frame.
	 */
	private String encrypt = "0";
	private String position = "1";
	private String reserved = "0";
	private String version = "0";
	
	private Properties cmds = null;
	
	
	/**
	 * Null when built from a file name, in which case getCodeStream skips the home-directory
	 * lookup and getSSOConfig returns null.
	 */
	SSOConfig config = null;
	
	public SSORpcConfig( SSOConfig config ) throws IOException
	{
		prop = config.getProperties();
		this.config = config;		
		initValue();		
	}
	
	/**
	 * Loads properties from the named file; a missing file throws FileNotFoundException from here.
	 */
	public SSORpcConfig( String filename ) throws IOException
	{		
		prop = new Properties();
			
		FileInputStream is = null;
		
		try
		{
			is = new  FileInputStream(filename);
			prop.load(is);
		}
		finally
		{
			if ( is != null )
			{
				try
				  {
					    is.close();
				   }
				   catch ( IOException e )
				   {
				   }
			}			
		}
		
		initValue();		
	}	
	
	public SSOConfig getSSOConfig()
	{
		return config;
	}
	
	private void initValue() throws IOException
	{
		// A missing rpc.buffer.size keeps the 8192 default; a non-numeric value throws
		// NumberFormatException.
		setBufferSize( toInteger(getProperty("rpc.buffer.size"), getBufferSize()) );
		
		// Absent entries keep the field defaults; present ones, even empty, replace them.
		String entry = getProperty("rpc.protocol.version");		
		if( entry != null ) setVersion(entry);
		
		entry = getProperty("rpc.protocol.position");		
		if( entry != null ) setPosition(entry);
		
		entry = getProperty("rpc.protocol.encrypt");		
		if( entry != null ) setEncrypt(entry);
		
		entry = getProperty("rpc.protocol.reserved");		
		if( entry != null ) setReserved(entry);
		
		cmds = new Properties();
		
		entry = getProperty("rpc.code.path");
		
		// The code table must load for construction to succeed; an IOException from opening or
		// reading it propagates out of the constructor.
		InputStream is = null;
		try {
			is = getCodeStream(entry);		
			cmds.load(is);
		} 
		finally
		{
			if ( is != null )
			{
				try
				  {
					    is.close();
				   }
				   catch ( IOException e )
				   {
				   }
			}			
		}
	}
	
	/**
	 * A file under the SSO home dir wins; otherwise the path is looked up as a resource of this
	 * class.
	 */
	private InputStream getCodeStream(String path) throws IOException 
	{						
		// getHomeDir is called twice, once to test for a path and once to open it.
		if(config!=null) {
			if( config.getHomeDir(path) != null ) {
				return new FileInputStream( config.getHomeDir(path) );				
			}
		}
		
		try {
			Class cls = SSORpcConfig.class;
			// Returns null when no resource matches, which makes the caller's Properties.load
			// throw NullPointerException.
			return cls.getResourceAsStream(path);					
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new IOException( e.getMessage() );
		}
	}
	
	private int toInteger(String value)
	{
		return toInteger(value,0);
	}	
	
	private int toInteger(String value, int defaultValue)
	{
		return (value != null) ? Integer.parseInt(value) : defaultValue ;
	}
	
	private long toLong( String value )
	{
		return toLong( value, 0L );
	}
	
	private long toLong( String value, long defaultValue )
	{
		return (value != null) ? Long.parseLong(value) : defaultValue ;
	}

	/**
	 * Returns the trimmed code, or null when the method is not listed; RpcContentHandler turns
	 * that null into an SSORpcException.
	 */
	public String getCommandCode( String methodName )
	{
		String cmd = cmds.getProperty(methodName);
		return (cmd==null? null : cmd.trim() );
	}
	
	public void setEncoding( String pEncoding )
	{
		prop.setProperty("rpc.encoding", pEncoding);
	}
	
	public String getEncoding()
	{		
		return prop.getProperty("rpc.encoding");
	}
	
	/**
	 * Only the exact string "true" enables it; "TRUE" or a missing entry yields false.
	 */
	public boolean isGzipCompressing()
	{
		String value = prop.getProperty("rpc.gzipcompressing");
		return (value==null? false : value.equals("true") ); 
	}
	
	public void setGzipCompressing( boolean value )
	{
		prop.setProperty("rpc.gzipcompressing", (value? "true" : "false" ) );
	}
	
	public String getProperty( String name )
	{
		return prop.getProperty(name);
	}
	
	public void setProperty( String name, String value )
	{
		prop.setProperty(name,value);
	}
	
	public int size()
	{
		return prop.size();
	}
	
	/**
	 * A copy is returned, so changes by the caller do not reach this config.
	 */
	public Properties getProperties()
	{
		return (Properties)prop.clone();
	}

	public int getBufferSize()
	{
		return bufferSize;
	}

	public void setBufferSize(int bufferSize)
	{
		this.bufferSize = bufferSize;
	}

	public String getEncrypt() {
		return encrypt;
	}

	public void setEncrypt(String encrypt) {
		this.encrypt = encrypt;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getReserved() {
		return reserved;
	}

	public void setReserved(String reserved) {
		this.reserved = reserved;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}	
}
