package com.soltato.sso.service.crypto;

/**
 * The Class CryptoApiFactory.
 */
public class CryptoApiFactory {

    public static int LIB_GPKI = 0;
    public static int LIB_NPKI = 1;
    public static int LIB_JCAOS = 2;

    private static CryptoApiFactory factory = null;

    /**
     * get singleton instance
     *
     * @return crypto api factory
     */
    public static synchronized CryptoApiFactory getInstance() {
        if (factory == null)
            factory = new CryptoApiFactory();
        return factory;
    }

    /**
     * constructor
     */
    private CryptoApiFactory() {
    }

    /**
     * get security provider
     *
     * @param libType security provider ([0] GPKI, [1] NPKI, [2] JCAOS)
     * @return crypto api object, or null for an unknown type
     */
    public CryptoApi getCryptoApi(int libType) throws CryptoApiException {
        CryptoApi cryptoApi = null;
        try {
            if (libType == LIB_GPKI) {
                Class c = Class.forName("com.soltato.sso.crypto.gpki.GpkiCryptoApi");
                cryptoApi = (CryptoApi) c.newInstance();
            } else if (libType == LIB_NPKI) {
                Class c = Class.forName("com.soltato.sso.crypto.dstk.DstkCryptoApi");
                cryptoApi = (CryptoApi) c.newInstance();
            } else if (libType == LIB_JCAOS) {
                Class c = Class.forName("com.soltato.sso.crypto.jcaos.JCAOSCryptoApi");
                cryptoApi = (CryptoApi) c.newInstance();
            }
        } catch (Exception e) {
            throw new CryptoApiException(e);
        }
        return cryptoApi;
    }
}
