package com.soltato.sso.service.crypto;

import com.soltato.sso.common.ErrCode;
import com.soltato.sso.common.SSOException;
import com.soltato.sso.config.SSOConfig;
import com.soltato.sso.crypto.util.Base64;
import com.soltato.sso.crypto.util.ByteUtil;
import com.soltato.sso.crypto.util.CryptoUtil;
import com.soltato.sso.log.Logger;
import com.soltato.sso.log.LoggerFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * The Class SSOCrypto.
 */
public class SSOCrypto {
    private static final Logger logger = LoggerFactory.getInstance().getLogger(SSOCrypto.class);
    private static SSOCrypto instance = null;

    /**
     * Gets SSOCrypto instance
     *
     * @return the instance
     * @throws SSOException
     */
    public static synchronized SSOCrypto getInstance() throws SSOException {
        if (instance == null)
            instance = new SSOCrypto();
        return instance;
    }

    private SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    private CipherParameter defaultCipherParameter = null;
    private CryptoApi crypto = null;
    private SSOConfig config = null;
    private CryptoStore store = null;

    /**
     * Instantiates a new SSO crypto.
     *
     * @throws SSOException the SSO exception
     */
    protected SSOCrypto() throws SSOException {
        this.defaultCipherParameter = new CipherParameter(SSOConfig.getInstance().getString("crypto.inner.key"));

        if (crypto == null)
            init(SSOConfig.getInstance());
    }

    /**
     * Init.
     *
     * @param config the config
     * @throws SSOException the SSO exception
     */
    public void init(SSOConfig config) throws SSOException {
        this.config = config;

        String cryptoType = config.getString("certificates.type");

        try {
            if (cryptoType.toLowerCase().equals("gpki")) {
                this.crypto = CryptoApiFactory.getInstance().getCryptoApi(CryptoApiFactory.LIB_GPKI);
            } else if (cryptoType.toLowerCase().equals("npki")) {
                this.crypto = CryptoApiFactory.getInstance().getCryptoApi(CryptoApiFactory.LIB_NPKI);
            } else if (cryptoType.toLowerCase().equals("jcaos")) {
                this.crypto = CryptoApiFactory.getInstance().getCryptoApi(CryptoApiFactory.LIB_JCAOS);
            } else {
                throw new SSOException("Illegal certificate type!! ,certificates.type = " + cryptoType);
            }

            this.store = new CryptoStore();
            this.store.init(config);

            this.crypto.init(this.store);


        } catch (CryptoApiException e) {
            throw new SSOException(e.getErrorCode(), e.getMessage(), e);
        }
    }

    /**
     * Gets the random value.
     *
     * @return the random value
     * @throws CryptoApiException the aas crypto api exception
     */
    public String getRandomValue() throws CryptoApiException {
        try {
            return encode64(this.crypto.getRandom(4));
        } catch (CryptoApiException cae) {
            throw cae;
        } catch (Exception e) {
            throw new CryptoApiException(e);
        }
    }

    /**
     * Gets the time stamp no.
     *
     * @return the time stamp no
     * @throws CryptoApiException the aas crypto api exception
     */
    public synchronized byte[] getTimeStampNo() throws CryptoApiException {
        return formatter.format(new Date()).getBytes();
    }

    /**
     * Encrypt.
     *
     * @param key       the key
     * @param plaintext the plaintext
     * @return the byte[]
     * @throws CryptoApiException the aas crypto api exception
     */
    public byte[] encrypt(String key, String plaintext) throws CryptoApiException {
        return encrypt(key, plaintext.getBytes());
    }

    /**
     * Encrypt.
     *
     * @param key       the key
     * @param plaintext the plaintext
     * @return the byte[]
     * @throws CryptoApiException the aas crypto api exception
     */
    public byte[] encrypt(String key, byte[] plaintext) throws CryptoApiException {
        try {
            CipherParameter param = new CipherParameter(key);

            return this.crypto.encrypt(param.getKey(), param.getIv(), makeHashedPlainData(plaintext));
        } catch (CryptoApiException cae) {
            throw cae;
        } catch (Exception e) {
            throw new CryptoApiException(e);
        }
    }

    /**
     * Decrypt.
     *
     * @param key        the key
     * @param ciphertext the ciphertext
     * @param stampdata  the stampdata
     * @return the byte[]
     * @throws CryptoApiException the aas crypto api exception
     */
    public byte[] decrypt(String key, String ciphertext, String stampdata) throws CryptoApiException {

        byte[] decryptedBytes = decrypt(key, ciphertext);

        logger.debug(" ##### decrypt end   #####");
        logger.debug(" decryptedBytes : " + new String(decryptedBytes));

        byte[] timeStampB = new byte[17];
        if (decryptedBytes.length >= timeStampB.length) {
            System.arraycopy(decryptedBytes, decryptedBytes.length - timeStampB.length, timeStampB, 0, timeStampB.length);
            logger.debug(" ## timeStampB : " + new String(timeStampB));
        }

        return extractTimeStamp(decryptedBytes, stampdata.getBytes());
    }

    /**
     * Decrypt.
     *
     * @param key        the key
     * @param ciphertext the ciphertext
     * @return the byte[]
     * @throws CryptoApiException the aas crypto api exception
     */
    public byte[] decrypt(String key, String ciphertext) throws CryptoApiException {
        try {
            CipherParameter param = new CipherParameter(key);

            return extractHash(this.crypto.decrypt(param.getKey(), param.getIv(), decode64(ciphertext)));
        } catch (CryptoApiException cae) {
            throw cae;
        } catch (Exception e) {
            throw new CryptoApiException(e);
        }
    }

    /**
     * BASE64 encoding.
     *
     * @param source the source
     * @return the string
     * @throws CryptoApiException the aas crypto api exception
     */
    public String encode64(byte[] source) throws CryptoApiException {
        return new String(Base64.encode(source));
    }

    /**
     * BASE64 decoding
     *
     * @param encodedtext the encodedtext
     * @return the byte[]
     * @throws CryptoApiException the aas crypto api exception
     */
    public byte[] decode64(String encodedtext) throws CryptoApiException {
        return Base64.decode(encodedtext);
    }

    /**
     * Encrypt sym.
     *
     * @param source the source
     * @return the byte[]
     * @throws CryptoApiException the aas crypto api exception
     */
    public byte[] encryptSym(String source) throws CryptoApiException {
        int random = CryptoUtil.getRandomNumber();

        CipherParameter param = new CipherParameter();

        param.create(random);
        byte[] randomBytes = new byte[4];
        ByteUtil.intToBytes(randomBytes, 0, random);

        logger.debug(" ##### random : " + random);

        byte[] cipherBytes = this.crypto.encrypt(param.getKey(), param.getIv(), makeHashedPlainData(source.getBytes()));

        byte[] buffer = new byte[randomBytes.length + cipherBytes.length];
        System.arraycopy(randomBytes, 0, buffer, 0, randomBytes.length);
        System.arraycopy(cipherBytes, 0, buffer, randomBytes.length, cipherBytes.length);

        return buffer;
    }

    /**
     * Decrypt sym.
     *
     * @param ciphertext the ciphertext
     * @return the byte[]
     * @throws CryptoApiException the aas crypto api exception
     */
    public byte[] decryptSym(String ciphertext) throws CryptoApiException {
        byte[] tmp = decode64(ciphertext);

        byte[] randomBytes = new byte[4];
        if (tmp.length < randomBytes.length) {
            throw new CryptoApiException(ErrCode.ERR_API_HASH_DATA_MIN_LEN, "Invalid encrypted data");
        }
        byte[] cipherBytes = new byte[tmp.length - randomBytes.length];

        System.arraycopy(tmp, 0, randomBytes, 0, randomBytes.length);
        System.arraycopy(tmp, randomBytes.length, cipherBytes, 0, cipherBytes.length);

        int random = ByteUtil.bytesToInt(randomBytes, 0);
        // encryptSym takes the count from CryptoUtil.getRandomNumber(), 1 to 10
        if (random > 10) {
            throw new CryptoApiException(ErrCode.ERR_API_HASH_DATA_MIN_LEN, "Invalid encrypted data");
        }

        CipherParameter param = new CipherParameter();
        param.create(random);
        logger.debug("cipherBytes : " + new String(Base64.encode(cipherBytes)));

        return extractHash(this.crypto.decrypt(param.getKey(), param.getIv(), cipherBytes));
    }

    /**
     * Encrypt.
     *
     * @param plaintext the plaintext
     * @return the byte[]
     * @throws CryptoApiException the aas crypto api exception
     */
    public byte[] encrypt(String plaintext) throws CryptoApiException {
        return encrypt(plaintext.getBytes());
    }

    /**
     * Encrypt.
     *
     * @param plaintext the plaintext
     * @return the byte[]
     * @throws CryptoApiException the aas crypto api exception
     */
    public byte[] encrypt(byte[] plaintext) throws CryptoApiException {
        return this.crypto.encrypt(this.defaultCipherParameter.getKey(), this.defaultCipherParameter.getIv(), plaintext);
    }

    /**
     * Decrypt.
     *
     * @param ciphertext the ciphertext
     * @return the byte[]
     * @throws CryptoApiException the aas crypto api exception
     */
    public byte[] decrypt(String ciphertext) throws CryptoApiException {
        return this.crypto.decrypt(this.defaultCipherParameter.getKey(), this.defaultCipherParameter.getIv(), decode64(ciphertext));
    }

    /**
     * Gets the server cert.
     *
     * @return the server cert
     * @throws CryptoApiException the aas crypto api exception
     */
    public String getServerCert() throws CryptoApiException {
        return encode64(this.store.getCertificateData());
    }

    /**
     * Verify signed data.
     *
     * @param strSignedData the str signed data
     * @param param         the param
     * @return the byte[]
     * @throws CryptoApiException the aas crypto api exception
     */
    public byte[] verifySignedData(String strSignedData, Map param) throws CryptoApiException {
        return this.crypto.processSignedData(decode64(strSignedData), param);
    }

    /**
     * Verify Client Cert.
     *
     * @param certStr  client cert str
     * @throws CryptoApiException the aas crypto api exception
     */
    public void verifyCert(String certStr) throws CryptoApiException {
        this.crypto.verifyCert(decode64(certStr));
    }

    /**
     * Verify VID.
     *
     * @param certStr  client sign nonce cert str
     * @param random   base64 str client sign nonce
     * @param ssn      citizen resident no
     * @throws CryptoApiException the aas crypto api exception
     */
    public void verifyVid(String certStr, String random, String ssn) throws CryptoApiException {
        this.crypto.verifyVid(decode64(certStr), decode64(random), ssn);
    }

    /**
     * Decrypt enveloped data.
     *
     * @param envelopedData the enveloped data
     * @return the byte[]
     * @throws CryptoApiException the aas crypto api exception
     */
    public byte[] DecryptEnvelopedData(String envelopedData) throws CryptoApiException {
        return this.crypto.processEnvelopedData(decode64(envelopedData));
    }

    /**
     * Make hashed plain data.
     *
     * @param plaintext the plaintext
     * @return the byte[]
     * @throws CryptoApiException the aas crypto api exception
     */
    private byte[] makeHashedPlainData(byte[] plaintext) throws CryptoApiException {
        byte[] hashBytes = this.crypto.digest(plaintext);
        byte[] plainBytes = new byte[plaintext.length + hashBytes.length];

        System.arraycopy(hashBytes, 0, plainBytes, 0, hashBytes.length);
        System.arraycopy(plaintext, 0, plainBytes, hashBytes.length, plaintext.length);

        return plainBytes;
    }

    /**
     * Extract hash.
     *
     * @param decryptedBytes the decrypted bytes
     * @return the byte[]
     * @throws CryptoApiException the aas crypto api exception
     */
    public byte[] extractHash(byte[] decryptedBytes) throws CryptoApiException {
        int HASH_SIZE = 20;

        if (decryptedBytes.length <= HASH_SIZE) {
            throw new CryptoApiException(ErrCode.ERR_API_HASH_DATA_MIN_LEN, "Invalid encrypted data");
        }

        byte[] hashBytes = new byte[HASH_SIZE];
        byte[] plainBytes = new byte[decryptedBytes.length - HASH_SIZE];

        System.arraycopy(decryptedBytes, 0, hashBytes, 0, HASH_SIZE);
        System.arraycopy(decryptedBytes, HASH_SIZE, plainBytes, 0, plainBytes.length);

        byte[] createdHashBytes = this.crypto.digest(plainBytes);

        if (!ByteUtil.equals(hashBytes, createdHashBytes)) {
            throw new CryptoApiException(ErrCode.ERR_API_HASH_VALUE_COMPARE, "hash compare failure!!");
        }

        return plainBytes;
    }

    /**
     * byte to hex str.
     *
     * @param ba      the byte[]
     * @param argName debug name
     * @return the String
     */
    public static String byteArrayToHex(byte[] ba, String argName) {
        if (ba == null || ba.length == 0) {
            return null;
        }
        StringBuffer sb = new StringBuffer(ba.length * 2);
        for (int x = 0; x < ba.length; x++) {
            String hexNumber = "0" + Integer.toHexString(0xff & ba[x]);

            sb.append(hexNumber.substring(hexNumber.length() - 2));
            sb.append(" ");
            if (x != 0 && ((x + 1) % 20 == 0))
                sb.append("\n");
        }
        logger.debug(" ### " + argName + " :\n" + sb.toString());
        return sb.toString();
    }

    /**
     * Extract time stamp.
     *
     * @param source    the source
     * @param timestamp the timestamp
     * @return the byte[]
     * @throws CryptoApiException the aas crypto api exception
     */
    public byte[] extractTimeStamp(byte[] source, byte[] timestamp) throws CryptoApiException {
        int TIMESTAMP_LEN = 17;

        if (source.length <= TIMESTAMP_LEN) {
            throw new CryptoApiException(ErrCode.ERR_API_TIMESTAMP_DATA_MIN_LEN, "Invalid Encrypted Data!");
        }

        byte[] tmp = new byte[TIMESTAMP_LEN];
        byte[] result = new byte[source.length - TIMESTAMP_LEN];

        System.arraycopy(source, 0, result, 0, result.length);
        System.arraycopy(source, result.length, tmp, 0, tmp.length);

        logger.debug("client Timestamp : " + new String(tmp));

        if (!ByteUtil.equals(timestamp, tmp)) {
            throw new CryptoApiException(ErrCode.ERR_API_NO_MATCH_TIME_STAMP, "Invalid Encrypted Data!");
        }

        return result;
    }

    /**
     * Make secret key.
     *
     * @param algorithm the algorithm
     * @return the SSO secret key
     * @throws CryptoApiException the aas crypto api exception
     */
    public SSOSecretKey makeSecretKey(String algorithm) throws CryptoApiException {
        return this.crypto.generateSecretKey(algorithm);
    }

    /**
     * Cipher parameter
     */
    private class CipherParameter {
        private static final String MPS_SYMMETRICAL_KEY = "crypto.symmetrical.key";

        /**
         * The Constant KEY_SIZE.
         */
        final static int KEY_SIZE = 16;

        /**
         * The Constant BLOCK_SIZE.
         */
        final static int BLOCK_SIZE = 16;

        /**
         * The key.
         */
        private byte[] key = null;

        /**
         * The iv.
         */
        private byte[] iv = null;

        /**
         * default parameter (empty)
         */
        public CipherParameter() {
        }

        /**
         * Instantiates a new cipher parameter.
         *
         * @param keyString the key string
         */
        public CipherParameter(String keyString) {
            parse(keyString);
        }

        /**
         * Parses the keydata and parameter vector.
         *
         * @param cipherData the cipherdata
         * @throws IllegalArgumentException the illegal argument exception
         */
        public void parse(String cipherData) throws IllegalArgumentException {
            byte[] cipherBytes = Base64.decode(cipherData);

            if (cipherBytes.length != KEY_SIZE * 2) {
                throw new IllegalArgumentException("Illegal key and vector value: size= " + cipherBytes.length);
            }

            this.key = new byte[KEY_SIZE];
            this.iv = new byte[BLOCK_SIZE];

            System.arraycopy(cipherBytes, 0, this.key, 0, KEY_SIZE);
            System.arraycopy(cipherBytes, KEY_SIZE, this.iv, 0, BLOCK_SIZE);
        }

        /**
         * Creates a new object.
         * <p>
         * In creating a key and parameter vector, uses a hash result of the configured key and count.
         * The key is the first 16 bytes of the hash; the parameter vector is hash bytes 16-19
         * followed by the first 12 bytes of the hash.
         *
         * @param count Count of loop to calculate a hash
         * @throws CryptoApiException the aas crypto api exception
         */
        public void create(int count) throws CryptoApiException {
            byte[] tmp = SSOCrypto.this.config.getString(MPS_SYMMETRICAL_KEY).getBytes();
            logger.debug("=== RANDOM KEY LEN : " + tmp.length);

            for (int i = 0; i < count; i++) {
                tmp = SSOCrypto.this.crypto.digest(tmp);
            }
            this.key = new byte[KEY_SIZE];
            this.iv = new byte[BLOCK_SIZE];

            System.arraycopy(tmp, 0, this.key, 0, KEY_SIZE);
            System.arraycopy(tmp, KEY_SIZE, this.iv, 0, 4);
            System.arraycopy(tmp, 0, this.iv, 4, BLOCK_SIZE - 4);
        }

        /**
         * Gets the key.
         *
         * @return the key
         */
        public byte[] getKey() {
            return this.key;
        }

        /**
         * Gets the iv.
         *
         * @return the iv
         */
        public byte[] getIv() {
            return this.iv;
        }

        public String toString() {
            if (this.key == null || this.iv == null) {
                return null;
            }
            byte[] buffer = new byte[this.key.length + this.iv.length];
            System.arraycopy(this.key, 0, buffer, 0, this.key.length);
            System.arraycopy(this.iv, 0, buffer, this.key.length, this.iv.length);

            return String.valueOf(Base64.encode(buffer));
        }

    }

}
