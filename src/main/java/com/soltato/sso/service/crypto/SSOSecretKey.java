package com.soltato.sso.service.crypto;

/**
 * 대칭키 알고리즘, 키, IV.
 */
public class SSOSecretKey {
    private final String algorithm;
    private final byte[] key;
    private final byte[] iv;

    public SSOSecretKey(String algorithm, byte[] key, byte[] iv) {
        this.algorithm = algorithm;
        this.key = key;
        this.iv = iv;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public byte[] getKey() {
        return key;
    }

    public byte[] getIv() {
        return iv;
    }
}
