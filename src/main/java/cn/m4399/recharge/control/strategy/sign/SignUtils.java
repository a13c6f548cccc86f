/*
 * Joins the strings with no separator, then encodes them as UTF-8 and Base64 without line breaks;
 * e.g. {"ab","c"} becomes "abc", then "YWJj". nativeDecode returns the joined text, not the
 * separate strings.
 */
package cn.m4399.recharge.control.strategy.sign;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 与支付服务端交换的签名：参数依次连接后的 Base64 编码
 */
public class SignUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String nativeEncode(String[] params) {
        StringBuilder joined = new StringBuilder();
        for (String param : params) {
            joined.append(param);
        }
        return Base64.encodeToString(joined.toString().getBytes(UTF8), Base64.NO_WRAP);
    }

    public static String nativeDecode(String sign) {
        return new String(Base64.decode(sign, Base64.NO_WRAP), UTF8);
    }
}
