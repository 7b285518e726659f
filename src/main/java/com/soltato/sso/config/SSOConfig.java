package com.soltato.sso.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;

import com.soltato.sso.common.SSOBase;
import com.soltato.sso.log.LoggerFactory;

/**
 * 환경설정을 취급하는 클래스.
 *
 * <pre>
 * The Environment Variable Handler Class
 * (dsagent-installed-directory)/config 디렉토리에 설치된 dsagent.properties 파일의 정보를
 * 읽어 환경설정 객체 및 RpcConfig 객체 오브젝트에 저장한다.
 *
 * 홈 디렉토리는 시스템 속성 soltato.home.path 로 지정하며,
 * 지정되지 않은 경우 ServletContext 기준 /WEB-INF/soltato/agent 를 사용한다.
 *
 * Environment Variable 의 정보는 싱글톤 인스턴스로 관리되며
 * getInstance() / getNewInstance() 메소드를 이용하여 읽어들인다.
 * </pre>
 */

public class SSOConfig implements Serializable {

    /**
     * <code>serialVersionUID</code> : 환경 설정 정보를 담고 있는 객체를 직렬화 하기
     * 위해서 사용되는 클래스 버전 ID
     */
    private static final long serialVersionUID = -1315502653604693849L;

    /**
     * <code>ssoservlettmp</code> : 이름별 ServletContext 를 보관하는 맵
     */
    public static Map ssoservlettmp = new HashMap();

    /**
     * <code>instance</code> : 싱글톤 인스턴스
     */
    private static SSOConfig instance = null;

    /**
     * <code>config</code> : 환경 설정 정보를 담고 있는 객체에 대한 환경설정 속성에 대한 오브젝트
     */
    private Config config = null;

    /**
     * <code>cryptoConfig</code> : SSO Rpc 에 대한 환경설정 속성에 대한 오브젝트
     */
    private RpcConfig cryptoConfig = null;

    /** The comp code. */
    private String compCode = null;

    /**
     * 환경 설정 정보를 담고 있는 객체를 가져온다.
     *
     * @return 환경 설정 정보를 담고 있는 객체 리턴, 인스턴스
     */
    public static synchronized SSOConfig getInstance() {

        // Builds and loads the singleton on the first call. Later calls return the same instance
        // without rereading the file.
        if (instance == null) {

            synchronized (SSOConfig.class) {

                if (instance == null) {
                    try {
                        instance = new SSOConfig();

                        // 환경설정파일을 읽어옴
                        String env_file = instance
                                .getHomeDir("config/dsagent.properties");

                        // 홈 경로가 없으면 클래스패스의 설정 파일을 사용
                        if (env_file == null) {
                            // A relative resource name resolves in the package of this class,
                            // so dsagent.properties must sit beside it on the classpath.
                            instance.loadConfigure(SSOConfig.class
                                    .getResourceAsStream("dsagent.properties"));
                        } else {
                            instance.loadConfigure(env_file);
                        }
                    } catch (Exception e) {
                        // Reset to null so the next call retries rather than returning a
                        // half-loaded instance. The cause is wrapped in an unchecked exception.
                        instance = null;
                        e.printStackTrace();
                        throw new RuntimeException(
                                "cannot read sso agent configuration!!", e);
                    }
                }
            }
        }
        return instance;
    }

    /**
     * getInstance()메서드를 통하여 인스턴스를 얻고, 설정이 로딩되지 않은 경우 지정 파일을 읽는다.
     *
     * @param filename
     *            환경설정 파일명
     * @return the new instance
     * @throws ConfigureException
     *             the configure exception
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public static synchronized SSOConfig getNewInstance(String filename)
            throws ConfigureException, IOException {
        // Once a config is loaded, a different filename here does not reload it.
        SSOConfig ins = (instance != null) ? instance : new SSOConfig();

        if (ins.config == null) { // 아직 로딩되지 않은 경우
            ins.loadConfigure(filename);
        }

        return instance = ins;
    }

    /**
     * 환경 설정 객체의 싱글톤 패턴을 구성하기 위해 Default 생성자를 감춘다.
     */
    private SSOConfig() { // singleton
        this.config = null;
        this.cryptoConfig = null;
    }

    /**
     * DSAgent의 홈 디렉토리 경로를 반환하기 위해 사용된다.
     *
     * @return the home dir
     */
    public String getHomeDir() {
        // When the system property soltato.home.path is set, it is used as given with no
        // servlet lookup.
        String homepath = System
                .getProperty(SSOBase.SSO_HOME_NAME);

        // 에이전트 홈이 지정되지 않은 경우
        if (homepath == null) {
            homepath = "/WEB-INF/soltato/agent";
            // Only a context registered under the name "ssoservlet" maps the path. getRealPath can
            // return null when the path cannot be mapped, as in an unexpanded WAR.
            if( ssoservlettmp.size() > 0 ) {
            	ServletContext srv = (ServletContext) ssoservlettmp.get(SSOBase.N_SSO_SERVLET);
                if (srv != null) homepath = srv.getRealPath(homepath);            	
            }
        }
        return homepath;
    }

    /**
     * DSAgent의 홈 디렉토리 경로를 반환하기 홈디렉토리 경로에 지정 path를 결합하여 반환한다.
     *
     * @param path
     *            the path
     * @return the home dir
     */
    public String getHomeDir(String path) {

    	String tmp = getHomeDir();
    	if (tmp == null) {
            return null;
        } else {
            // For example, home "/opt/agent" and path "config/dsagent.properties" give
            // "/opt/agent/config/dsagent.properties" with a Unix separator.
            return tmp + File.separator + path;
        }
    }

    /**
     * 환경 설정 파일을 읽어서 설정정보를 로드 한다.
     *
     * @param filename
     *            the filename
     * @throws ConfigureException
     *             the configure exception
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public void loadConfigure(String filename) throws ConfigureException,
            IOException {
        // A null filename falls back to the system property config.file.
        this.config = new PropertiesConfig(
                (filename != null ? filename
                        : System.getProperty("config.file")));
        // config must be assigned before initConfigure, which reads the rpc keys and
        // repository.compcode from it. A missing key throws IllegalArgumentException.
        this.initLogging();
        this.initConfigure(true);
    }

    /**
     * 환경 설정 스트림을 읽어서 설정정보를 로드 한다.
     *
     * @param is
     *            the is
     * @throws ConfigureException
     *             the conf exception
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public void loadConfigure(InputStream is) throws ConfigureException,
            IOException {
        this.config = new PropertiesConfig(is);
        this.initLogging();
        this.initConfigure(true);
    }

    /**
     * Inits the logging.
     */
    private void initLogging() {
        LoggerFactory.getInstance().setDebug(Boolean.parseBoolean(config.get("verbose.syscon.use")));
    }

    /**
     * 로드된 설정으로 RPC 설정과 회사 코드를 초기화한다.
     *
     * @param debug
     *            the debug
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws ConfigureException
     *             the configure exception
     */
    private void initConfigure(boolean debug) throws IOException,
            ConfigureException {
        this.cryptoConfig = new RpcConfig(this.config);

        if (debug) {
            this.cryptoConfig.debug();
        }

        // Read with getString, so the company code is trimmed and re-decoded as EUC-KR.
        this.compCode = config.getString("repository.compcode");
    }

    /**
     * Gets the properties.
     *
     * @return the properties
     */
    public Properties getProperties() {
        return this.config.getProperties();
    }

    /**
     * Gets the string.
     *
     * @param key
     *            the key
     * @return the string
     */
    public String getString(String key) {
        return this.config.getString(key);
    }

    /**
     * Gets the property.
     *
     * @param key
     *            the key
     * @return the property
     */
    public String getProperty(String key) {
        return this.config.getProperty(key);
    }

    /**
     * Gets the integer.
     *
     * @param key
     *            the key
     * @return the integer
     */
    public int getInteger(String key) {
        return this.config.getInt(key);
    }

    /**
     * Gets the boolean.
     *
     * @param key
     *            the key
     * @return the boolean
     */
    public boolean getBoolean(String key) {
        return this.config.getBoolean(key);
    }

    /**
     * Gets the config.
     *
     * @return the config
     */
    public Config getConfig() {
        return this.config;
    }

    /**
     * Gets the crypto config.
     *
     * @return the crypto config
     */
    public RpcConfig getCryptoConfig() {
        return this.cryptoConfig;
    }

    /**
     * Gets the comp code.
     *
     * @return the comp code
     */
    public String getCompCode() {
        return this.compCode;
    }

    /**
     * Gets the home file path.
     *
     * @param path
     *            the path
     * @return the home file path
     */
    public String getHomeFilePath(String path) {

        // Gives the same result as getHomeDir(path), and is null only when the home directory
        // resolves to null.
        String tmp = getHomeDir();
        if (tmp == null) {
            return null;
        } else {
            return tmp + File.separator + path;
        }
    }

    /**
     * Checks if is verbose.
     *
     * @return true, if is verbose
     */
    public boolean isVerbose() {
        // Throws when verbose.syscon.use is absent; only "true" enables it.
        return config.getBoolean("verbose.syscon.use");
    }

    /**
     * ./SSOhomeInit.properties 에서 SSO Root 경로를 읽어 시스템 속성에 설정하고 반환한다.
     *
     * @return the sSO root
     */
    public String getSSORoot() {

        Properties prop = new Properties();
        String homepath = "";
        String jlibpath = "";
        String jlibpath_old = "";
        try {
            // The relative path resolves against the JVM working directory. If the file is
            // missing, the exception is printed, "" is returned and the system property is left
            // unchanged.
            try (FileInputStream in = new FileInputStream(new File("./SSOhomeInit.properties"))) {
                prop.load(in);
            }
            homepath = prop
                    .getProperty(SSOBase.SSO_HOME_NAME);
            jlibpath = prop.getProperty("java.library.path");
            // This changes what getHomeDir returns from now on. If the file lacks the key,
            // homepath is null, setProperty throws NullPointerException, and null is returned.
            System.setProperty(SSOBase.SSO_HOME_NAME,
                    homepath);
            jlibpath_old = System.getProperty("java.library.path");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return homepath;
    }

    public static void put(String name, ServletContext serv) {
    	// A context stored under SSOBase.N_SSO_SERVLET is what getHomeDir uses to map the default
    	// home path.
    	ssoservlettmp.put(name, serv);       
    }
}
