/*
 * Hashes bytes, or a string encoded with the platform default charset, with MD5 and returns the
 * digest as lowercase hexadecimal.
 */
package shawn.xiafei.core.crypto;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * md5转换工具类<p/>
 */
public class Md5Util {
    /**
     *对指定的字节数组进行md5转换。
     * @param source 待转换的源数据。不能为null。
     * @return md5转换后的16进制字符串表示。极端情况下:转换失败时返回null。
     */
    public static String md5(byte[] source) {
        // Null is rejected up front rather than left to fail inside update.
        if (source == null) throw new IllegalArgumentException("source can not be null.");
        try {
            //定义一个字节摘要对象
            MessageDigest md = MessageDigest.getInstance("MD5");
            //将数据放进md摘要对象中
            md.update(source);
            //执行哈希算法 计算数据的摘要(hash)值 哈希值 存放在了digest中
            byte digest[] = md.digest();
            //用 16 进制形式 来展示摘要数据 更可读一些
            BigInteger bigInt = new BigInteger(1,digest);
            // Signum 1 reads the 16 digest bytes as a non-negative number, so toString(16) gives
            // hex digits with no minus sign.
            return bigInt.toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     *字符串md5转换，转换时使用平台默认的字符编码。
     * @param source 待转换的源数据。不能为null。
     * @return md5转换后的16进制字符串表示。极端情况下:转换失败时返回null。
     */
    public static String md5(String source) {
        if (source == null) throw new IllegalArgumentException("source can not be null.");
        return md5(source.getBytes());
    }
}
