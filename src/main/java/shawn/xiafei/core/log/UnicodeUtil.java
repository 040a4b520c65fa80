/*
 * Replaces each backslash-u escape followed by four hex digits with the char it names and copies
 * all other text unchanged.
 */
package shawn.xiafei.core.log;

/**
 * 有关unicode转换的工具类<p/>
 */
public class UnicodeUtil {
    /**
     * 将Ascii字符串解码为包含中文字符的字符串。
     * @param ascii 包含中文转义Ascii字符串的字符串。为 null 则抛出 <code>{@link
     * NullPointerException}</code>。
     * @return 将ascii中的所有unicode字符串转换为对应的中文字符后的字符串。
     */
    public static String decode(String ascii) {
        StringBuilder result = new StringBuilder();

        // Each pass copies the text before the next backslash-u and then handles the escape at i.
        // A full escape is decoded and the scan jumps 6 ahead. For x, backslash-u, 0041, y, it
        // copies x, decodes A and then copies the tail y.
        int i = ascii.indexOf("\\u");
        int begin = 0;
        while (i != -1) {
            result.append(ascii.substring(begin, i));
            // Math.min keeps substring in range when the escape sits near the end of the text.
            String escaped = ascii.substring(i, Math.min(i + 6, ascii.length()));
            if (escaped.matches("\\\\u[0-9a-fA-F]{4}")) {
                result.append(unescapeChar(escaped));
                begin = i + 6;
            } else {
                // Without four hex digits after it, the \\u is kept as it is.
                result.append("\\u");
                begin = i + 2;
            }
            i = ascii.indexOf("\\u", begin);
        }
        result.append(ascii.substring(begin));
        return result.toString();
    }

    /**
     * 将unicode转换为中文字符串。
     * @param ascii Unicode表示的中文字符串。长度必须为 6位。为 null 则抛出 {@link NullPointerException}。
     * @return 中文字符串
     */
    private static char unescapeChar(String ascii) {
        if (ascii.length() != 6) {
            throw new IllegalArgumentException(
                    "Ascii string of a native character must be 6 character.");
        }
        if (!"\\u".equals(ascii.substring(0, 2))) {
            throw new IllegalArgumentException(
                    "Ascii string of a native character must start with \\u.");
        }
        // The high byte is shifted left 8 and the low byte added. For example, 00 and 41 give
        // 0x41, the char A.
        int code = (Integer.parseInt(ascii.substring(2, 4), 16) << 8)
                + Integer.parseInt(ascii.substring(4, 6), 16);
        return (char) code;
    }
}
