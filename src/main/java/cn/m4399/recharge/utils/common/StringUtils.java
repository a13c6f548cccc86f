/*
 * String helpers for emptiness checks, URL encoding, MD5 signing, keyword tests, substring
 * extraction and parsing with a default value.
 */
package cn.m4399.recharge.utils.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static String URLEncode(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 were unsupported, the text would come back unencoded rather than failing.
            return str;
        }
    }

    /**
     * @return the MD5 (lower-case hex) of mark, extra, time stamp and game key
     */
    public static String generateSign(String mark, String extra, String timeStamp, String gameKey) {
        try {
            // The four parts are joined in this fixed order with no separator, so callers must
            // pass them in the same order to reproduce a signature.
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((mark + extra + timeStamp + gameKey).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask makes each byte unsigned and "%02x" pads it, so -1 gives "ff" and 10
                // gives "0a". The result is always 32 hex characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean hasKeyword(String src, String keyword) {
        return src != null && src.contains(keyword);
    }

    /**
     * @return the text of src between start and the next end (or the end of
     *         src), "" when start is absent
     */
    public static String extractSubstring(String src, String start, String end) {
        // A null src is treated like a missing start and yields "".
        int from = src == null ? -1 : src.indexOf(start);
        if (from < 0) {
            return "";
        }
        from += start.length();
        int to = src.indexOf(end, from);
        // Given "a=1&b=2", "b=" and "&", from becomes 6 and no "&" follows, so the result is "2".
        // An empty end matches at from and yields "".
        return to < 0 ? src.substring(from) : src.substring(from, to);
    }

    public static double str2Double(String str, double defaultValue) {
        try {
            return Double.parseDouble(str);
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }
}
