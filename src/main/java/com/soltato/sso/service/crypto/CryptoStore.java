/*
 * Holds the key material and certificate-verification settings that SSOCrypto passes to
 * CryptoApi.init. init must run before getProperty or getHomeDirPath, since both read the config
 * it stores. It reads whether certificate verification is on and, only then, turns a
 * comma-separated list of method names into the VERIFY_* codes. The certificate bytes,
 * certificate, private key and root certificate are held as untyped objects and are filled in
 * through the setters.
 */
package com.soltato.sso.service.crypto;

import com.soltato.sso.config.SSOConfig;
import com.soltato.sso.util.StringUtil;

/**
 * The Class CryptoStore.
 */
public class CryptoStore {
    /**
     * verify with IVS
     */
    public static final int VERIFY_IVS = 0;
    /**
     * verify with CRL
     */
    public static final int VERIFY_CRL = 1;
    /**
     * verify with OCSP
     */
    public static final int VERIFY_OCSP = 2;

    private byte[] certBytes = null;
    private Object x509Certificate = null;
    private Object privateKey = null;
    private Object x509RootCertificate = null;
    private String encryptAlg = "SEED";
    private String hashAlg = "SHA1";

    private SSOCrypto crypto;

    protected SSOConfig config;

    boolean verifyCert = false;
    /**
     * Stays null when verification is off; otherwise holds one entry per listed name, in list
     * order.
     */
    int[] verifyCertMethod = null;

    /**
     * crypto configuration initialize
     *
     * @param config configuration file
     */
    public void init(SSOConfig config) {
        this.config = config;

        // The method list is parsed only when this is true, so on a fresh store verifyCertMethod
        // stays null otherwise.
        verifyCert = config.getBoolean("certificates.verify.use");

        if (verifyCert) {
            String[] verifyMethodArray = StringUtil.spiltWith(config.getString("certificates.verify.type"), ",");

            verifyCertMethod = new int[verifyMethodArray.length];
            for (int i = 0; i < verifyMethodArray.length; i++) {
                // Names match case-insensitively; an unrecognised name leaves its slot at the int
                // default 0, equal to VERIFY_IVS, so "crl,foo" yields {1, 0}.
                if (verifyMethodArray[i].toUpperCase().equals("IVS")) {
                    verifyCertMethod[i] = VERIFY_IVS;
                } else if (verifyMethodArray[i].toUpperCase().equals("CRL")) {
                    verifyCertMethod[i] = VERIFY_CRL;
                } else if (verifyMethodArray[i].toUpperCase().equals("OCSP")) {
                    verifyCertMethod[i] = VERIFY_OCSP;
                }
            }
        }
    }

    /**
     * Gets the certdata.
     *
     * @return the certdata
     */
    public byte[] getCertificateData() {
        return certBytes;
    }

    /**
     * Sets the certdata.
     *
     * @param certBytes the certdata
     */
    public void setCertificateData(byte[] certBytes) {
        this.certBytes = certBytes;
    }

    public Object getX509Certificate() {
        return x509Certificate;
    }

    public void setX509Certificate(Object x509Certificate) {
        this.x509Certificate = x509Certificate;
    }

    public Object getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(Object privateKey) {
        this.privateKey = privateKey;
    }

    public Object getX509RootCertificate() {
        return x509RootCertificate;
    }

    public void setX509RootCertificate(Object x509RootCertificate) {
        this.x509RootCertificate = x509RootCertificate;
    }

    public boolean isVerifyCert() {
        return verifyCert;
    }

    public void setVerifyCert(boolean verifyCert) {
        this.verifyCert = verifyCert;
    }

    public int[] getVerifyCertMethod() {
        return verifyCertMethod;
    }

    public void setVerifyCertMethod(int[] verifyCertMethod) {
        this.verifyCertMethod = verifyCertMethod;
    }

    public String getProperty(String key) {
        return config.getString(key);
    }

    public String getHomeDirPath(String path) {
        String dir = getProperty(path);
        // Uses the resolved home-dir path when config returns one, else the raw property value
        // unchanged.
        return (config.getHomeDir(dir) == null) ? dir : config.getHomeDir(dir);
    }
}
