/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying the ciphertext
 * as Base64 text. Both directions derive a 128-bit key from the password string by seeding a
 * SHA1PRNG generator and drawing a key from KeyGenerator. Decryption therefore depends on
 * deriveKey yielding the same key it gave when encrypting. Empty input is returned unchanged, and
 * any failure is printed and becomes null.
 */
package shawn.xiafei.core.crypto;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 对称加密，这里使用的是AES加密
 */
public class AesCrypto {
    /**
     * 由密码派生AES密钥, 根据系统版本指定SHA1PRNG算法的Provider
     */
    private static byte[] deriveKey(byte[] password) throws NoSuchAlgorithmException,
            NoSuchProviderException {

        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        final int sdkInt = Build.VERSION.SDK_INT;
        final SecureRandom secureRandom;
        // The provider is picked by API level. From M it is a PrngProvider instance, from
        // JELLY_BEAN_MR1 it is the provider registered as "Crypto", and before that it is the
        // platform default.
        if (sdkInt >= Build.VERSION_CODES.M) {
            secureRandom = SecureRandom.getInstance("SHA1PRNG", new PrngProvider());
        } else if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            secureRandom = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        } else {
            secureRandom = SecureRandom.getInstance("SHA1PRNG");
        }
        // The seed is set before any output is drawn, which ties the generator, and so the key, to
        // the password. init then asks for a 128-bit key from it.
        secureRandom.setSeed(password);
        kgen.init(128, secureRandom);

        SecretKey secretKey = kgen.generateKey();
        return secretKey.getEncoded();
    }

    public static String encrypt(String key, String cleartext) {
        if (TextUtils.isEmpty(cleartext))
            return cleartext;

        String result = null;
        try {
            // Text becomes bytes in the platform default charset, and decrypt rebuilds the string
            // the same way, so both ends must share that charset.
            result = Base64.encodeToString(encryptBytes(key, cleartext.getBytes()), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static byte[] encryptBytes(String key, byte[] cleartext) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] rawKey = deriveKey(key.getBytes());
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV is a fixed array one block long, built the same way in decryptBytes, so the two
        // sides agree without an IV in the output.
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
        return cipher.doFinal(cleartext);
    }

    public static String decrypt(String key, String encrypted) {
        if (TextUtils.isEmpty(encrypted))
            return encrypted;

        String result = null;
        try {
            // Malformed Base64 or a padding error from doFinal lands in the catch below, so the
            // result is null.
            byte[] enc = Base64.decode(encrypted, Base64.DEFAULT);
            byte[] cleartextBytes = decryptBytes(key, enc);
            result = new String(cleartextBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static byte[] decryptBytes(String key, byte[] encrypted) throws NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException, NoSuchProviderException {
        byte[] rawKey = deriveKey(key.getBytes());
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
        return cipher.doFinal(encrypted);
    }
}
