package com.soltato.sso.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Properties;

/**
 * The Class PropertiesConfig.
 */
public class PropertiesConfig extends Config implements Serializable {

	private static final long serialVersionUID = -6420997662405106537L;
	
	/** The props. */
	private Properties props = null;

	/** The filename. */
	String filename = null;
	
	/**
	 * Instantiates a new properties config.
	 * 
	 * @param filename
	 *            the filename
	 * @throws ConfigureException
	 *             the configure exception
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public PropertiesConfig(String filename) throws ConfigureException, IOException {
		
		this.filename = filename;
		this.load(filename);
	}
	
	/**
	 * Instantiates a new properties config.
	 * 
	 * @param is
	 *            the is
	 * @throws ConfigureException
	 *             the conf exception
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public PropertiesConfig(InputStream is) throws ConfigureException, IOException {
		
		this.filename = null;
		// With a stream, filename stays null and lastModified stays 0, so change detection by file
		// timestamp does not apply.
		this.load(is);	
	}

	/**
	 * 환경설정정보 오브젝트 리턴.
	 * 	
	 * @return the properties
	 * @see com.soltato.sso.config.Config#getProperties()
	 */
	public Properties getProperties() {
		// Guarded by lock so a reader never gets props while a load is swapping it.
		synchronized(lock) {
			return props;
		}
	}
	 
	/**
	 * 환경설정 파일이 변경되었는지 확인 .
	 * 
	 * @return <code>true</code> - 설정파일이 변경되었음</br>
	 * 		   <code>false</code> - 설정파일이 변경되지 않았음
	 */
	private boolean checkUpdate() {
		
		File fd = new File(filename);
		// True on the first load, when props is null, or when the file timestamp differs in either
		// direction from the one recorded.
		if( props == null || lastModified() != fd.lastModified() ) {
			return true;
		} 
			
		return false;
	}
	
	/**
	 * 환경설정정보파일을 로드한다.
	 * 
	 * @param filename
	 *            파일명
	 * @throws ConfigureException
	 *             the configure exception
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	@SuppressWarnings("resource")
	private void load(String filename) throws ConfigureException, IOException {
		
		synchronized(lock) {
			FileInputStream is = null;
			try {
				if( filename == null ) {
					throw new ConfigureException(getClass().getName()+" - 환경 설정 파일이 설정되지 않았습니다. 시작 옵션을 참고하십시오.");
				}
				
				System.out.println(" [V]  -  : " +filename);
				File fd = new File(filename);
				if( fd.isFile() && fd.canRead()  ) {
					System.out.println(" [V]  -  : " +checkUpdate());
					if( checkUpdate() ) {
						is = new FileInputStream(fd);
						// The lock is reentrant, so calling load(is) while holding it is allowed.
						// lastModified is recorded only after the parse returns, so a failed parse
						// is retried on the next call.
						load(is);
						lastModified = fd.lastModified();					
					}
				} else {
					throw new ConfigureException("환경 설정 파일을 읽을 수 없습니다 : "+filename);
				}
			} catch( Exception e ) {
				e.printStackTrace();
				throw e;
			} finally {
				if( is != null )
					try { is.close(); } catch (IOException e) {}
			}
		}
	}
	
	/**
	 * 지정된 스트림으로 부터 환경 설정 정보를 읽어들인다.
	 * 
	 * @param is
	 *            the is
	 * @throws ConfigureException
	 *             the configure exception
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	private void load(InputStream is) throws ConfigureException, IOException {
		synchronized(lock) {
			// A new Properties replaces the old one, so keys removed from the file disappear
			// instead of lingering.
			props = new Properties();
			props.load(is);			
		}
	}	
		
}
