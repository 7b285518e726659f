/*
 * Parses SSO server replies. parseHeader and parseHeaderStatus read a 24-character text header
 * made of three 8-digit fields (command code, status, data length). The first returns the text
 * after the header or throws when the status is not 1; the second only returns the status.
 * readResponse works on the raw stream instead: it reads a 12-byte prefix whose first 8 bytes are
 * the decimal size of what follows, then reads exactly that many bytes and decodes them as EUC_KR.
 * main runs the header checks on a fixed sample string.
 */
package com.soltato.sso.rpc;

import com.soltato.sso.log.Logger;
import com.soltato.sso.log.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RpcUtil
{
    private static final Logger logger = LoggerFactory.getInstance().getLogger(RpcUtil.class);   
    
    public static final int DEF_AUTH_CODE      = 8;	
	public static final int DEF_NORMAL_STATUS  = 1;

	/**
	 * SSO 서버로부터 response 중에서 헤더 파싱
	 * @param response 헤더(24bytes)를 포함한 response
	 * @return String data from success response
	 */
	public static String parseHeader( String response ) throws SSORpcException
	{	
		// Length is checked in characters, while the message reports the byte count of the same
		// string.
		if( response.length() < 24 ) 
		{
			throw new SSORpcException("cannot read header data: response size = " + response.getBytes().length);
		}
		
		String header = response.substring(0,24);
		
		
		
		String cmdCode = header.substring(0,8);	
		
		int status = 0;
		int length = 0;
		try {
			status = Integer.parseInt(header.substring(8,16)); // 상태 코드
			length = Integer.parseInt(header.substring(16,24)); // 데이터 길이
		} catch (NumberFormatException e) {
			throw new SSORpcException("cannot parse header data: headerdata = '"+header+"'");
		}
		
		// Any status other than 1 is passed to SSORpcException together with the text after the
		// header.
		if ( status != DEF_NORMAL_STATUS )
		{
			throw new SSORpcException( status, response.substring(24) );
		}
		
		return response.substring(24); // 헤더 제거한 response 
		
	}
	
	/**
	 * Same header checks as parseHeader, but the status is returned instead of tested, so callers
	 * decide what a status other than 1 means.
	 */
	public static int parseHeaderStatus( String response ) throws SSORpcException
	{
		if( response.length() < 24 ) 
		{
			throw new SSORpcException("cannot read header data: response size = " + response.getBytes().length);
		}
		
		String header = response.substring(0,24);
		
		
		
		String cmdCode = header.substring(0,8);		
		
		int status = 0;
		int length = 0;
		try 
		{
			status = Integer.parseInt(header.substring(8,16)); // 상태 코드
			length = Integer.parseInt(header.substring(16,24)); // 데이터 길이
		} catch (NumberFormatException e) {
			throw new SSORpcException("cannot parse header data: headerdata = '"+header+"'");
		}		
		
		return status;
	}
	
	
	
	
    public static Object readResponse(SSORpcConfig pConfig, InputStream pStream) throws SSORpcException, IOException 
    {    	
        // Only the first 8 bytes are interpreted; the remaining 4 are read to move the stream past
        // them.
        byte[] header = new byte[12];
        
        // Reads until the 12 bytes are in; fewer at end of stream are treated as failure.
        int c = pStream.readNBytes(header, 0, header.length);
        
        if( c < header.length ) throw new IOException("Failed to read servers respose: "
        		+ "cannot read header data(readedBytes = " + c );
        		
        int totalsize = 0;
        
        try 
        {
            totalsize = Integer.parseInt(new String(header,0,8));
        } 
        catch (NumberFormatException e) 
        {
            throw new IOException("Failed to read servers respose: "
            				+"invalid header data(SIZE["+new String(header,0,8)+"]");
        }
        
        // A size such as "-0000005" parses to a negative number and is rejected here rather than
        // reaching the read loop.
        if( totalsize < 0 )
        {
            throw new IOException("Failed to read servers respose: "
            				+"invalid header data(SIZE["+new String(header,0,8)+"]");
        }
        
        int readed = 0;
        
        // Initial capacity is capped at 8192 so a large declared size does not allocate up front.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(totalsize, 8192));
        byte[] buf = new byte[8192];
        
        while(readed < totalsize) 
        {
            // Each read asks for at most the bytes still owed, so nothing past the declared body
            // is consumed; e.g. size 20000 reads in chunks of up to 8192, 8192 and 3616.
            int n = pStream.read(buf, 0, Math.min(buf.length, totalsize - readed));
            // End of stream ends the loop early; the size check below then turns the short body
            // into an IOException.
            if( n < 0 ) break;
            out.write(buf, 0, n);
            readed += n;
        }    
        
        if(out.toByteArray().length != totalsize) 
        {
            throw new IOException("Failed to read servers respose: "
            		+ " readed size = " + out.toByteArray().length
            		+", headersize = " + totalsize );
        }
        
        logger.debug("RESPONSE: " + new String(out.toByteArray(),"EUC_KR") );
        
        return new String(out.toByteArray(),"EUC_KR");
    }
    
    
   
    public static void main(String[] args) throws SSORpcException 
    {
        // Sample header: USER1000 is the command code, "-0000001" the status and 00000028 the
        // length; the status parses as -1, so the run ends in SSORpcException.
        String response = "USER1000-000000100000028";
        
        if( response.length() < 24 ) 
        {
        	throw new SSORpcException("cannot read header data: response size = "+ response.getBytes().length);
        }
        
        String header = response.substring(0,24);
        
        
        String cmdCode = header.substring(0,8);
        
        logger.debug("header : "+header);
        logger.debug("cmdCode : "+cmdCode);
        logger.debug("status : "+header.substring(8,16));
        logger.debug("length : "+header.substring(16,24));
        
        int status = 0;
        int length = 0;
        try {
            status = Integer.parseInt(header.substring(8,16)); // 상태 코드
            length = Integer.parseInt(header.substring(16,24)); // 데이터 길이
        } catch (NumberFormatException e) {
            throw new SSORpcException("cannot parse header data: headerdata = '"+header+"'");
        }
        
        if ( status != DEF_NORMAL_STATUS )
        {
            throw new SSORpcException( status, response.substring(24) );
        }
        
    }
}
