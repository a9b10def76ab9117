/*
 * Encrypts and decrypts strings with DES in CBC mode and PKCS5 padding, using the same fixed IV on
 * both sides and a key built from the key string's bytes. Encryption output and decryption input
 * are Base64 text. Each failure, from a short key to a wrong key or damaged data, returns null
 * rather than throwing, so callers must check for null.
 */
package cn.elrario.bambooslip.fingerprint;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

//des加密
public class DesCipher {

    /**
     * des加密
     *
     * @param key
     * @param plainText
     * @return
     */
    public static String encrypt(String key, String plainText) {
        // Uses the platform default charset, which decryptBytes also uses to rebuild the text.
        return encryptBytes(key, plainText.getBytes());
    }

    /**
     * des加密
     *
     * @param key
     * @param data
     * @return
     */
    public static String encryptBytes(String key, byte[] data) {
        String result = null;
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec("01020304".getBytes());
            Key desKey = createKey(key);
            cipher.init(Cipher.ENCRYPT_MODE, desKey, iv);

            byte[] results = cipher.doFinal(data);

            // Base64.DEFAULT inserts line breaks, which Base64.decode accepts.
            result = Base64.encodeToString(results, Base64.DEFAULT);
        } catch (Exception e) {
            //失败时返回null
        }
        return result;
    }

    /**
     * 创建秘钥Key
     *
     * @param sKey
     * @return
     * @throws java.security.InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     */
    private static Key createKey(String sKey)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException {
        // DESKeySpec reads only the first eight bytes and throws InvalidKeyException when there
        // are fewer, so both entry points then return null.
        DESKeySpec dks = new DESKeySpec(sKey.getBytes());
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        return keyFactory.generateSecret(dks);
    }

    /**
     * des解密
     *
     * @param key
     * @param encryptedText
     * @return
     */
    public static String decrypt(String key, String encryptedText) {
        byte[] data;
        try {
            data = Base64.decode(encryptedText, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            //不是base64数据时同样返回null
            return null;
        }
        return decryptBytes(key, data);
    }

    /**
     * des解密
     *
     * @param key
     * @param data
     * @return
     */
    public static String decryptBytes(String key, byte[] data) {
        String result = null;
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            IvParameterSpec decIv = new IvParameterSpec("01020304".getBytes());
            Key desKey = createKey(key);
            cipher.init(Cipher.DECRYPT_MODE, desKey, decIv);

            // A padding failure, as a wrong key often causes, throws here and yields null.
            byte[] results = cipher.doFinal(data);
            result = new String(results);
        } catch (Exception e) {
            //失败时返回null
        }
        return result;
    }
}
