/*
 * Pairs a symmetric key with its IV; both arrays are held by reference, and changeKey concatenates
 * key then IV.
 */
package com.soltato.sso.service.crypto;

/**
 * 대칭키와 IV.
 */
public class SSOSecretKey {
    private final byte[] key;
    private final byte[] iv;

    public SSOSecretKey(String algorithm, byte[] key, byte[] iv) {
        this.key = key;
        this.iv = iv;
    }

    public byte[] getKey() {
        return key;
    }

    public byte[] getIv() {
        return iv;
    }
}
