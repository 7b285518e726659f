package com.soltato.sso.service.crypto;

import java.util.Map;

/**
 * Security API for SSO
 */
public interface CryptoApi {

    /**
     * initialize crypto configuration
     *
     * @param store key store (cert/private)
     */
    public void init(CryptoStore store) throws CryptoApiException;

    /**
     * generate new secret key
     */
    public SSOSecretKey generateSecretKey(String algo) throws CryptoApiException;

    /**
     * encrypt data
     */
    public byte[] encrypt(byte[] key, byte[] iv, byte[] plaintext) throws CryptoApiException;

    /**
     * decrypt data
     */
    public byte[] decrypt(byte[] key, byte[] iv, byte[] ciphertext) throws CryptoApiException;

    /**
     * hash data
     */
    public byte[] digest(byte[] data) throws CryptoApiException;

    /**
     * encrypt with private key
     */
    public byte[] encryptPrivateKey(byte[] in) throws CryptoApiException;

    /**
     * decrypt with private key
     */
    public byte[] decryptPrivateKey(byte[] in) throws CryptoApiException;

    /**
     * encrypt with public key
     */
    public byte[] encryptPublicKey(byte[] in) throws CryptoApiException;

    /**
     * create envelopeData
     *
     * @param envelopeCert certificate to envelope for
     * @param in           (data to enveloped)
     */
    public byte[] generateEnvelopedData(byte[] envelopeCert, byte[] in) throws CryptoApiException;

    /**
     * desc : process envelopeData
     *
     * @param in (envelopeddata to process)
     */
    public byte[] processEnvelopedData(byte[] in) throws CryptoApiException;

    /**
     * create signed data
     *
     * @param in (data to sign)
     */
    public byte[] generateSignedData(byte[] in) throws CryptoApiException;

    /**
     * verify signed data
     *
     * @param in  (signed data to process)
     * @param opt parameter for opt
     */
    public byte[] processSignedData(byte[] in, Map opt) throws CryptoApiException;

    /**
     * define random value
     *
     * @param len random value length
     */
    public byte[] getRandom(int len) throws CryptoApiException;

    /**
     * verify certificate
     */
    public void verifyCert(byte[] certData) throws CryptoApiException;

    /**
     * verify VID of the signer
     */
    public void verifyVid(byte[] signedData, byte[] vidNonce, String ssn) throws CryptoApiException;

}
