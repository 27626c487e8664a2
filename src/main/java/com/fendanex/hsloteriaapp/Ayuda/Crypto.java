/*
 * Encrypts and decrypts strings with Triple DES in ECB mode with PKCS5 padding, using the key
 * string given at construction. The key becomes 24 bytes, optionally through an MD5 hash, and the
 * ciphertext travels as Base64 text with line breaks removed.
 */
package com.fendanex.hsloteriaapp.Ayuda;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class Crypto {

    private String keyStr;

    public Crypto(String key) {
        keyStr = key;
    }

    /**
     * Key bytes of any length other than 24 are repeated cyclically up to 24. A 16-byte MD5 digest
     * becomes bytes 0 to 15 followed by bytes 0 to 7 again, and longer input is cut to its first
     * 24 bytes.
     */
    private byte[] cleanKeyBytes(byte[] keybytes) {
        if (keybytes.length != 24) {
            byte[] tmp = new byte[24];
            for (int n = 0; n < tmp.length; n++) {
                tmp[n] = keybytes[n % keybytes.length];
            }
            keybytes = tmp;
        }
        return keybytes;
    }

    private SecretKey generateKey(String k, boolean hashKey) throws Exception {
        byte[] keyAsBytes;
        if (hashKey) {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(k.getBytes("UTF8"));
            keyAsBytes = m.digest();
        } else {
            keyAsBytes = k.getBytes("UTF8");
        }
        keyAsBytes = cleanKeyBytes(keyAsBytes);
        DESedeKeySpec keySpec = new DESedeKeySpec(keyAsBytes);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
        return keyFactory.generateSecret(keySpec);
    }

    /**
     * hashKey chooses between the MD5 digest of the key and its raw UTF-8 bytes.
     */
    public String Encriptar(String stringToEncrypt, boolean hashKey) throws Exception {
        byte[] stringBytes = stringToEncrypt.getBytes("UTF8");
        SecretKey key = generateKey(keyStr, hashKey);
        Cipher encryptCipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        encryptCipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(encryptCipher.doFinal(stringBytes), Base64.DEFAULT).replace("\n", "");
    }

    /**
     * The key always goes through the MD5 path, matching Encriptar called with hashKey true. Any
     * failure, such as bad Base64 or bad padding, returns the input unchanged instead of throwing.
     */
    public String Desencriptar(String textoEncriptado) throws Exception {
        try {
            byte[] message = Base64.decode(textoEncriptado.getBytes("UTF-8"), Base64.NO_PADDING);
            Cipher decipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            SecretKey key = generateKey(keyStr, true);
            decipher.init(Cipher.DECRYPT_MODE, key);

            return new String(decipher.doFinal(message), "UTF-8");
        } catch (Exception e) {
            return textoEncriptado;
        }
    }
}
